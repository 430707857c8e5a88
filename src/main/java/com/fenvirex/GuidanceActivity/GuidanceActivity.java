/*
 * Shows a three-page swipeable introduction under a transparent status bar, with each page a fixed
 * fragment served by a pager adapter.
 */
package com.fenvirex.GuidanceActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tianyou.jindu.R;

import app.ui.statusbar.StatusBarConfig;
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
        StatusBarConfig statusBar = StatusBarConfig.with(this);
        statusBar.setTransparent(true);
        statusBar.init();


        // The pages are created once here and held by the adapter's closure, so getItem returns
        // the same instance for a position, and list order is page order.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GuidanceFirstFragment());
        fragments.add(new GuidanceSecondFragment());
        fragments.add(new GuidanceThirdFragment());


        // getCount and getItem both read the list above, so adding a fragment to it adds a page.
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();


            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        // Positions 0 to 2 map to the first, second and third fragment.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.myViewPager);
        mViewPager.setAdapter(mAdapter);
    }
}
