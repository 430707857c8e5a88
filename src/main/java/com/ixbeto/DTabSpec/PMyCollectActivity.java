/*
 * Shows the user's saved items as tabs over a view pager, with one fragment per tab. Users whose
 * type is "6" get two tabs, courses and resources, tinted with a fixed color resource; all other
 * users get six tabs tinted with their own color string. The titles array and the fragments list
 * are filled in the same order, so entry i of one pairs with entry i of the other in
 * CoursePagerAdapter.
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

import app.garsavia.FavoriteArticleFragment;
import app.garsavia.FavoriteCourseFragment;
import app.user.expertcourse.FavoriteExamFragment;
import app.user.expertcourse.FavoriteOrgFragment;
import app.garsavia.FavoriteQuestionFragment;
import app.garsavia.FavoriteResourceFragment;
import app.study.CoursePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PMyCollectActivity extends MyActivity {

    /**
     * Sets only the bar color and the back button, which finishes the activity; no title text is
     * set here.
     */
    private void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Fixed mode splits the width evenly among the tabs with no scrolling, even when there are
        // six.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        List<Fragment> fragments = new ArrayList<>();
        String[] titles;
        if (LMApplication.getUType().equals("6")) {
            titles = new String[]{"课程", "资源"};
            fragments.add(new FavoriteCourseFragment());
            fragments.add(new FavoriteResourceFragment());
            viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments, titles));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor6));
            tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor6));
        } else {
            titles = new String[]{"课程", "试题", "文章", "资源", "考试", "机构"};
            fragments.add(new FavoriteCourseFragment());
            fragments.add(new FavoriteQuestionFragment());
            fragments.add(new FavoriteArticleFragment());
            fragments.add(new FavoriteResourceFragment());
            fragments.add(new FavoriteExamFragment());
            fragments.add(new FavoriteOrgFragment());
            viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments, titles));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // this branch depends on getUserColor returning a valid color string.
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserColor()));
            tabLayout.setTabTextColors(getResources().getColor(R.color.black), Color.parseColor(LMApplication.getUserColor()));
        }
        // TabLayout builds its tabs from the pager adapter's pages and titles, so this call must
        // come after setAdapter in either branch.
        tabLayout.setupWithViewPager(viewPager);
        //默认加载第一个碎片
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcollect);
        initTitleBar();
        initTabs();
    }
}
