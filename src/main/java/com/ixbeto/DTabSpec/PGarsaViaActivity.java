/*
 * Shows two pages, a live list and an upload list, switched by a fixed tab bar linked to a
 * swipeable ViewPager. The title bar is tinted with the user's colour, and its back control closes
 * the screen.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.garsavia.ExpertLiveFragment;
import app.garsavia.ExpertUploadFragment;
import app.study.CoursePagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import java.util.ArrayList;
import java.util.List;

public class PGarsaViaActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcollect);
        initTitleView();
        initTabs();
    }

    public final void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // MODE_FIXED spreads the two tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        List<Fragment> fragments = new ArrayList<>();
        // Titles pair with fragments by index, so their order must match the order in which the
        // fragments are added below.
        String[] titles = {
                "我的直播",
                "我的上传"
        };
        fragments.add(new ExpertLiveFragment());
        fragments.add(new ExpertUploadFragment());
        CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Color.parseColor throws IllegalArgumentException if the stored user colour is not a
        // parsable colour string such as "#RRGGBB".
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserColor()));
        // The first colour is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),Color.parseColor(LMApplication.getUserColor()));
        // Linking comes after setAdapter, so the tabs are built from the pages the adapter already
        // holds.
        tabLayout.setupWithViewPager(viewPager);
        // 默认显示的页面
        viewPager.setCurrentItem(0);
    }


    public final void initTitleView() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setTitleName("我的课程");
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
