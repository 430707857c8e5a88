/*
 * Shows a two-page tab screen that pairs a FollowFragment page with a FansFragment page, under a
 * title bar whose back area closes the activity. onCreate sets the layout and then runs
 * initTitleBar and initTabs, which both find their views in it. The tab colors here come from the
 * fixed typecolor1 resource, and only the title bar uses the user color. No title text is set on
 * the bar.
 */
package com.ixbeto.DTabSpec;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.garsavia.FansFragment;
import app.garsavia.FollowFragment;
import app.study.CoursePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PMyFocusActivity extends MyActivity {

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initTabs() {
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Two titles, in the same order as the two fragments added below.
        String[] mTitles = new String[]{"我关注的", "我的粉丝"};

        List<Fragment> mFragments = new ArrayList<Fragment>();

        Fragment fragment1 = new FollowFragment();
        mFragments.add(fragment1);
        Fragment fragment2 = new FansFragment();
        mFragments.add(fragment2);

        CoursePagerAdapter mAdapter = new CoursePagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // The selected-tab indicator and the selected text use typecolor1, and unselected text is
        // black.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, since both init calls look up views by id in it.
        setContentView(R.layout.activity_pfocus);

        initTitleBar();

        initTabs();
    }
}
