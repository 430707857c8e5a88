/*
 * Sets up a screen with a back-button title bar and a tab strip bound to a ViewPager of fragment
 * pages. onCreate inflates the layout first, then calls initTitleBar and initTabs, and both of
 * those look up views in that layout. initTabs picks between two page sets by the value of
 * LMApplication.getUType(). The value "6" gives a single page colored from the typecolor6
 * resource. Any other value gives five pages colored with the user color.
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

import app.garsavia.LevelHistoryFragment;
import app.garsavia.MyExamFragment;
import app.garsavia.MyExamFragment2;
import app.garsavia.PracticeBankFragment;
import app.garsavia.WrongQuestionFragment;
import app.garsavia.BattleHistoryFragment;
import app.study.CoursePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PMyExamActivity extends MyActivity {

    public final void initTitleBar() {
        // Tinted with the same user color string that initTabs parses for the tab colors whenever
        // the user type is not "6".
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setTitleName("我的考试");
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
        String[] mTitles = null;
        List<Fragment> mFragments = new ArrayList<Fragment>();
        // equals is called on the returned value, so a null user type throws NullPointerException
        // here.
        if (LMApplication.getUType().equals("6")) {
            mTitles = new String[]{"学期考试"};

            Fragment fragment1 = new MyExamFragment2();
            mFragments.add(fragment1);

            CoursePagerAdapter mAdapter = new CoursePagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
            viewPager.setAdapter(mAdapter);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor6));
            tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor6));

        } else {
            // The titles are listed in the same order as the five fragments added below, one title
            // per page.
            mTitles = new String[]{"每周一答", "练习题库", "闯关记录", "错题本", "对战历史"};

            Fragment fragment1 = new MyExamFragment();
            mFragments.add(fragment1);
            Fragment fragment2 = new PracticeBankFragment();
            mFragments.add(fragment2);
            Fragment fragment3 = new LevelHistoryFragment();
            mFragments.add(fragment3);
            Fragment fragment4 = new WrongQuestionFragment();
            mFragments.add(fragment4);
            Fragment fragment5 = new BattleHistoryFragment();
            mFragments.add(fragment5);

            CoursePagerAdapter mAdapter = new CoursePagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
            viewPager.setAdapter(mAdapter);
            // Color.parseColor throws IllegalArgumentException when the user color string is not a
            // recognized color format.
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserColor()));
            tabLayout.setTabTextColors(getResources().getColor(R.color.black), Color.parseColor(LMApplication.getUserColor()));
        }

        // Runs after the adapter is set in either branch, so the tabs are built from whichever
        // page set was chosen.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init calls, because they find their views in it by id.
        setContentView(R.layout.activity_pexam);

        initTitleBar();

        initTabs();
    }
}
