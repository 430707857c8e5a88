/*
 * Hosts the "my courses" screen: a title bar with a back button and a tab strip bound to a
 * ViewPager. The tab set depends on the stored user type. Type "6" gets two favourites pages, for
 * courses and resources, coloured from a fixed resource. Every other type gets three course pages
 * coloured with the user's theme colour string. onCreate must set the layout before initTitleBar
 * and initTabs look up their views.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.garsavia.FavoriteCourseFragment;
import app.garsavia.FavoriteResourceFragment;
import app.study.CourseFragment;
import app.study.CoursePagerAdapter;
import app.study.ExpertLiveFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 */
public class PSgXyCourseActivity extends MyActivity {
    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setTitleName("我的课程");
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initTabs() {
        TabLayout mTabLayout;
        ViewPager mViewPager;
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<Fragment> listFragment = new ArrayList<>();
        String[] title;
        // title and listFragment are built in parallel, so each title index must match the
        // fragment at the same position.
        if (LMApplication.getUType().equals("6")) {
            title = new String[]{"课程", "资源"};
            listFragment.add(new FavoriteCourseFragment());
            listFragment.add(new FavoriteResourceFragment());

            mViewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), listFragment, title));
            mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor6));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor6));
        } else {
            title = new String[]{"点播课程", "直播课程", "全部课程"};
            listFragment.add(new CourseFragment());
            listFragment.add(new ExpertLiveFragment2());
            // The third tab uses a new instance of the same fragment class as the first, created
            // without arguments.
            listFragment.add(new CourseFragment());
            mViewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), listFragment, title));
            // Color.parseColor needs a string such as "#RRGGBB", and an unparseable user colour
            // throws here.
            mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.black), Color.parseColor(LMApplication.getUserColor()));
        }

        // Binding after the adapter is set lets the tab layout build its tabs from the pager's
        // pages, and the first page is selected below.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcollect);

        initTitleBar();
        initTabs();
    }
}
