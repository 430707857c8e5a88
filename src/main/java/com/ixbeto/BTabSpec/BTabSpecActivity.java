/*
 * Hosts a role-dependent set of pages in a ViewPager tied to a TabLayout, under a top bar tinted
 * with the user's color and an avatar that opens PersonActivity. onCreate builds the top bar, then
 * the tabs for the role parsed from LMApplication.getUType(), then registers with EventBus;
 * onDestroy unregisters. A MessageEvent of type "2" on the default bus rebuilds the role's tab set
 * from scratch and jumps to the position it carries. Role 3 and unknown roles get no pager adapter
 * at all.
 */
package com.ixbeto.BTabSpec;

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
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.common.event.MessageEvent;
import app.common.image.ImageLoader;

import app.study.CoursePagerAdapter;
import app.study.CourseFragment;
import app.study.ExamFragment;
import app.study.ExamFragment2;
import app.study.ExpertFragment;
import app.study.ExpertLiveFragment;
import app.study.ExpertLiveFragment2;
import app.study.ExpertNoticeFragment;
import app.study.ClassListFragment;
import app.study.HelpResourceFragment;
import app.study.NewsFragment;
import app.study.NoticeFragment;
import app.study.QuestionListFragment;
import app.study.ResourceFragment;
import app.study.TutoringFragment;
import app.study.VoteListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Main tab screen whose pages depend on the user's role from LMApplication.getUType(). Each
 * title array pairs one to one with the fragment list built for its role, so adding or reordering
 * a page means changing both.
 */
public class BTabSpecActivity extends MyActivity {

    /**
     * tabLayout and viewPager are assigned in initTabsByRole and reused by every setup method.
     * Each setup call replaces fragments and tabAdapter.
     */
    public TabLayout tabLayout=null;
    public ViewPager viewPager;
    public CoursePagerAdapter tabAdapter;
    public List<Fragment> fragments;
    /**
     * Array lengths are full 11, reduced 7, class 2, exam 5 and live 7, matching the fragment
     * counts built in the setup methods.
     */
    public String[] fullTitles={"课程","资源","考试","资讯","专家","公告","帮扶教案","问答","直播","面授","问卷调查"};
    public String[] reducedTitles={"课程","资源","考试","资讯","专家","公告","问卷调查"};
    public String[] classTitles={"我的班级","公告"};
    public String[] examTitles={"课程","资源","考试","公告","问卷调查"};
    public String[] liveTitles={"专家","公告","问答","直播预告","直播列表","直播回放","问卷调查"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_btabspec_activity);
        initTopBar();
        initTabsByRole();
        // Registering after the tabs are built means an incoming event never finds tabLayout or
        // viewPager still null.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化顶部标题栏
     */
    public final void initTopBar() {
        RelativeLayout barLayout=findViewById(R.id.barLinearLayout);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not in a
        // format it accepts.
        barLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        TextView barTitleText=findViewById(R.id.tv_bar_title);
        // Only role 5 changes the bar text; other roles keep the layout's text.
        if (LMApplication.getUType().equals("5")) {
            barTitleText.setText("监督");
        }
        CircleImageView personImageView=findViewById(R.id.iv_back_person);
        ImageLoader.getInstance(this).displayImage(personImageView,LMApplication.getUImage(),R.mipmap.default_head);
        personImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BTabSpecActivity.this,PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 根据不同的角色启动不同的tab组合
     */
    public final void initTabsByRole() {
        tabLayout=findViewById(R.id.tablayout);
        viewPager=findViewById(R.id.viewpager);
        // parseInt throws NumberFormatException for a non-numeric role. Role 3 and any unlisted
        // value build nothing, so the pager stays without an adapter.
        switch (Integer.parseInt(LMApplication.getUType())){
            case 1:
                setupFullTabs(0);

                break;
            case 2:
                setupReducedTabs(0);

                break;
            case 3:

                break;
            case 4:
                setupLiveTabs(0);

                break;
            case 5:
                setupClassTabs();

                break;
            case 6:
                setupExamTabs(0);

                break;
            default:

                break;
        }
    }

    /**
     * 启动全部的菜单页,有面授等
     */
    public final void setupFullTabs(int index) {
        // Each call creates new fragment instances and a new adapter. The index is applied after
        // setupWithViewPager so the tab strip and pager agree on the starting page.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragments = new ArrayList<>();
        fragments.add(new CourseFragment());
        fragments.add(new ResourceFragment());
        fragments.add(new ExamFragment());
        fragments.add(new NewsFragment());
        fragments.add(new ExpertFragment());
        fragments.add(new NoticeFragment());
        fragments.add(new HelpResourceFragment());
        fragments.add(new QuestionListFragment());
        fragments.add(new ExpertLiveFragment2());
        fragments.add(new TutoringFragment());
        fragments.add(new VoteListFragment());
        tabAdapter = new CoursePagerAdapter(getSupportFragmentManager(),fragments,fullTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(index);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.typecolor1));
    }

    /**
     * 启动简化的菜单页,没有面授等
     */
    public final void setupReducedTabs(int index) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragments = new ArrayList<>();
        fragments.add(new CourseFragment());
        fragments.add(new ResourceFragment());
        fragments.add(new ExamFragment());
        fragments.add(new NewsFragment());
        fragments.add(new ExpertFragment());
        fragments.add(new NoticeFragment());
        fragments.add(new VoteListFragment());
        tabAdapter = new CoursePagerAdapter(getSupportFragmentManager(),fragments,reducedTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps an index to the adapter's range, so a position of 9 meant for the
        // 11-tab layout lands on the last of these 7 pages.
        viewPager.setCurrentItem(index);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor2));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.typecolor2));
    }

    /**
     * 启动窗口,只有班级和公告
     */
    public final void setupClassTabs() {
        // No index parameter here: this role always starts on the class list page, even when
        // selectTab passes a position.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments = new ArrayList<>();
        fragments.add(new ClassListFragment());
        fragments.add(new NoticeFragment());
        tabAdapter = new CoursePagerAdapter(getSupportFragmentManager(),fragments,classTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor5));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.typecolor5));
    }

    /**
     * 启动课程、资源、考试、公告、问卷调查tab
     */
    public final void setupExamTabs(int index) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments = new ArrayList<>();
        fragments.add(new CourseFragment());
        fragments.add(new ResourceFragment());
        // Uses ExamFragment2, where the full and reduced sets use ExamFragment.
        fragments.add(new ExamFragment2());
        fragments.add(new NoticeFragment());
        fragments.add(new VoteListFragment());
        tabAdapter = new CoursePagerAdapter(getSupportFragmentManager(),fragments,examTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(index);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor6));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.typecolor6));
    }

    /**
     * 启动直播tab
     * 专家，公告，问答，直播预告，直播列表,直播重播,问卷调查
     */
    public final void setupLiveTabs(int index) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragments = new ArrayList<>();
        fragments.add(new ExpertFragment());
        fragments.add(new NoticeFragment());
        fragments.add(new QuestionListFragment());
        fragments.add(new ExpertNoticeFragment());
        fragments.add(new ExpertLiveFragment2());
        fragments.add(new ExpertLiveFragment());//直播回放
        fragments.add(new VoteListFragment());
        tabAdapter = new CoursePagerAdapter(getSupportFragmentManager(),fragments,liveTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(index);
        // Shares the typecolor1 accent with the full set rather than having a color of its own.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.typecolor1));
    }

    /**
     * 当点击了菜单栏的任何项时，处理
     * @param barType 菜单栏的选项
     */
    public void selectTab(int barType){
        Log.e("自动选择菜单", "" + barType);
        // Mirrors initTabsByRole but passes the event's position instead of 0, so both switches
        // must change together when roles are added. Each call discards the current fragments and
        // adapter and rebuilds them.
        switch (Integer.parseInt(LMApplication.getUType())){
            case 1:
                setupFullTabs(barType);

                break;
            case 2:
                setupReducedTabs(barType);

                break;
            case 3:

                break;
            case 4:
                setupLiveTabs(barType);

                break;
            case 5:
                setupClassTabs();

                break;
            case 6:
                setupExamTabs(barType);

                break;
            default:

                break;
        }
    }

    /**
     * 接受菜单栏点击事件处理
     * @param messageEvent 消息
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void handleEvent(MessageEvent messageEvent){
        Log.e("TAG",messageEvent.getType()+messageEvent.getPosition());
        // Only events of type "2" switch tabs; others are just logged. The subscription's MAIN
        // thread mode lets selectTab touch views directly.
        if ("2".equals(messageEvent.getType())){
            selectTab(messageEvent.getPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the bar color, role title and avatar reflect the current stored
        // values. On first launch it runs twice, once from onCreate and once here.
        initTopBar();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, and runs before super.onDestroy so no event
        // reaches the activity once it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
