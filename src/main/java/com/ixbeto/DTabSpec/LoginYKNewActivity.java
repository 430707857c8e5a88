/*
 * Shows five content tabs in a ViewPager with a scrollable TabLayout. The tab titles come from
 * tabTitles and the pages from five fragments added in the same order. After the views are bound,
 * the screen registers with EventBus. A MessageEvent of type "2" rebuilds the pager and jumps to
 * the event's position, but only when the user type is 1. onDestroy unregisters from EventBus
 * before the activity goes away.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.study.CoursePagerAdapter;
import app.study.DomesticNewsFragment;
import app.study.EducationFragment;
import app.study.ExpertFragment;
import app.study.InternationalNewsFragment;
import app.study.PublicCourseFragment;

import app.common.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class LoginYKNewActivity extends MyActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout = null;
    private List<Fragment> fragments;
    private CoursePagerAdapter adapter;
    /**
     * Each title matches the fragment added at the same index in initView(int): 0
     * EducationFragment, 1 DomesticNewsFragment, 2 InternationalNewsFragment, 3
     * PublicCourseFragment, 4 ExpertFragment.
     */
    String[] tabTitles = {"戒毒学员教育", "国内资讯", "国际资讯", "公共课程", "禁毒专家"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_yk_activity);

        initBackButton();
        initView();
        // Registration comes after initView, so an event that calls initView(int) finds tabLayout
        // and viewPager already bound.
        EventBus.getDefault().register(this);
    }

    private void initBackButton() {
        //        设置背景颜色启用
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        TextView iv_back_person = (TextView) findViewById(R.id.iv_back_person);
        iv_back_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginYKNewActivity.this, LoginActivity.class));
                finish();
            }
        });
    }


    /**
     * The bar color is read again from LMApplication.getUserColor() on every resume, so a change
     * made while this screen was hidden shows up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //初始化返回按钮
        initBackButton();
    }

    /**
     * Each call builds five new fragments and a new adapter, so an automatic jump recreates every
     * page instead of only switching pages. Page order comes from the add order, not from the
     * local variable names. For example, position 3 opens PublicCourseFragment under "公共课程".
     */
    private void initView(int position) {
        //显示不全采用这种方式
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //初始化分页及数据
        fragments = new ArrayList<Fragment>();
        Fragment DomesticNewsFragment = new EducationFragment();
        fragments.add(DomesticNewsFragment);


        Fragment LearningFragment = new DomesticNewsFragment();
        fragments.add(LearningFragment);


        Fragment CourseFragment = new InternationalNewsFragment();
        fragments.add(CourseFragment);

        Fragment DemoFragment = new PublicCourseFragment();
        fragments.add(DemoFragment);

        Fragment AskFragment = new ExpertFragment();
        fragments.add(AskFragment);


        adapter = new CoursePagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        /**
         * 设置TabLayout标签的文本内容
         */
        tabLayout.setupWithViewPager(viewPager);
        // 设置当前显示那个分页
        viewPager.setCurrentItem(position);
        //选中底标颜色
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));

        //未选中主体颜色，选中设置的主体颜色
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),
                getResources().getColor(R.color.typecolor1));

    }


    /**
     * Binds the tab and pager views, then builds the pages starting at the first tab.
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initView(0);
    }

    //接收自动选择菜单单个功能后，自动跳转对应的功能。
    public void handleAutoSelect(int position) {
        Log.e("自动选择菜单", position + "");
        if (Integer.parseInt(LMApplication.getUType()) == 1) {
            initView(position);
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, which the view changes in initView(int) require.
     * Only events of type "2" switch tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        Log.e("TAG", event.getType() + event.getPosition());
        if ("2".equals(event.getType())) {
            handleAutoSelect(event.getPosition());
        }
    }

    /**
     * Unregistering here stops events from reaching this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
