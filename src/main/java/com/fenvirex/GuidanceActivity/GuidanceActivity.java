package com.fenvirex.GuidanceActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import c.k.a.j_2;

import com.tianyou.jindu.R;

import e.e.a.f_2;
import app.common.guidance.GuidanceFirstFragment;
import app.common.guidance.GuidanceSecondFragment;
import app.common.guidance.GuidanceThirdFragment;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidance_activity);
        //沉浸
        f_2 statusBar = f_2.c(this);
        statusBar.u();
        statusBar.o();


        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GuidanceFirstFragment());
        fragments.add(new GuidanceSecondFragment());
        fragments.add(new GuidanceThirdFragment());


        j_2 mAdapter = new j_2(getSupportFragmentManager()) {
            @Override
            public int a() {
                return fragments.size();


            }

            @Override
            public Fragment c(int position) {
                return fragments.get(position);
            }
        };

        ViewPager mViewPager = (ViewPager) findViewById(R.id.myViewPager);
        mViewPager.setAdapter(mAdapter);
    }
}
