/*
 * Runs the app's bottom tab bar: four clickable layouts drive a TabHost, and the user type stored
 * in LMApplication decides which activities the tabs hold and which highlight icons they use.
 * onCreate inflates the layout, styles the status bar, and requests exam-game credit data that
 * decides whether the exam-game entry is shown. It then calls initTabs, which decodes icons, wires
 * clicks, adds tabs and selects the starting tab through selectTab. selectTab repaints every label
 * and icon from the shared bitmap fields, so initTabs must fill them first. Exiting needs a second
 * Back press within two seconds, and getResources keeps the font scale at its default.
 */
package com.fenvirex.TabMainActivity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.ATabSpecActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.XExpertZbActivity;
import com.ixbeto.BTabSpec.BTabSpecActivity;
import com.ixbeto.CTabSpec.CTabSpecActivity;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.tencent.bugly.Bugly;
import com.tencent.cos.xml.utils.StringUtils;
import com.tianyou.jindu.R;

import app.ui.statusbar.StatusBarConfig;
import app.common.event.MessageEvent;
import app.net.ApiRequester;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMainActivity extends TabActivity {

    /**
     * Views of the four tab buttons, looked up in initTabs and repainted on every selectTab call;
     * A to D line up with tab tags "0" to "3".
     */
    public TextView labelA, labelB, labelC, labelD;
    public ImageView iconViewA, iconViewB, iconViewC, iconViewD;
    /**
     * Unselected icons are decoded for all four tabs, but pressed icons only for the tabs the
     * current user type adds, so which of these are filled depends on the branch taken in
     * initTabs.
     */
    public Bitmap normalIconA, normalIconB, normalIconC, normalIconD;
    public Bitmap pressedIconA, pressedIconB, pressedIconC, pressedIconD;
    /**
     * Time in milliseconds of the last Back press that showed the exit hint; starting at 0 means
     * the first press always shows it.
     */
    public long lastBackPressTime = 0;

    /**
     * Entry view for the exam game; only the credit-request callback makes it visible.
     */
    public LinearLayout examGameLayout;
    /**
     * Set to "1" by the credit-request callback when today's date number lies between beginTime
     * and endTime.
     */
    public String examGameOpen = "";//是否开启闯关答题

    /**
     * Registers the crash reporter with the application context; onCreate calls it only when a
     * user id is stored.
     */
    public final void initBugly() {
        // 初始化Bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Shows the tab tagged "1", then posts a MessageEvent carrying "2" and tabIdx on the default
     * EventBus, so subscribers receive tabIdx after tab B is already showing.
     */
    public void selectTabAndNotify(int tabIdx) {
        selectTab(1);
        EventBus.getDefault().post(new MessageEvent("2", tabIdx));
    }

    public final void initTabs() {
        //initializing icon images
        normalIconA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_a_normal);
        normalIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_normal);
        normalIconC = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_c_normal);
        normalIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_normal);

        // These lookups rely on setContentView having run, which onCreate does before calling this
        // method.
        iconViewA = (ImageView) findViewById(R.id.aImageView);
        iconViewB = (ImageView) findViewById(R.id.bImageView);
        iconViewC = (ImageView) findViewById(R.id.cImageView);
        iconViewD = (ImageView) findViewById(R.id.dImageView);

        //initializing labels
        labelA = (TextView) findViewById(R.id.aTextView);
        labelB = (TextView) findViewById(R.id.bTextView);
        labelC = (TextView) findViewById(R.id.cTextView);
        labelD = (TextView) findViewById(R.id.dTextView);

        //registering onClick events
        findViewById(R.id.aLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each layout passes a fixed index from 0 to 3, which selectTab maps to a tab tag
                // rather than to a tab position.
                selectTab(0);
            }
        });
        findViewById(R.id.bLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        findViewById(R.id.cLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        findViewById(R.id.dLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        TabHost tabHost = getTabHost();
        // Integer.parseInt throws NumberFormatException if the stored type is null or not numeric.
        // A type with no case, such as 3, takes default and returns with no tabs added and nothing
        // selected.
        switch (Integer.parseInt(LMApplication.getUType())) {
            case 1:
                // Types 1, 2, 4 and 6 hide tab C and add tabs tagged "0", "1" and "3". They differ
                // only in the first tab's activity, the pressed icon set and the labels.
                findViewById(R.id.cLinearLayout).setVisibility(View.GONE);

                // Indicators are empty because the four layouts and their click listeners act as
                // the visible bar. Tab D keeps tag "3" although it is added third; selectTab finds
                // tabs by tag, so index 3 still reaches DTabSpecActivity at position 2.
                tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null, null).setContent(
                        new Intent(this, ATabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null).setContent(
                        new Intent(this, BTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null).setContent(
                        new Intent(this, DTabSpecActivity.class)));

                //initializing pressed icon images
                pressedIconA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_a_press);
                pressedIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_press);
                pressedIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_press);
                break;
            case 2:
                findViewById(R.id.cLinearLayout).setVisibility(View.GONE);

                tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null, null).setContent(
                        new Intent(this, ATabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null).setContent(
                        new Intent(this, BTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null).setContent(
                        new Intent(this, DTabSpecActivity.class)));

                //initializing pressed icon images
                pressedIconA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_a_press3);
                pressedIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_press3);
                pressedIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_press3);
                break;
            // Type 4 puts XExpertZbActivity in tab A instead of ATabSpecActivity and relabels tabs
            // A and B; the tab tags stay the same.
            case 4:
                findViewById(R.id.cLinearLayout).setVisibility(View.GONE);

                tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null, null).setContent(
                        new Intent(this, XExpertZbActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null).setContent(
                        new Intent(this, BTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null).setContent(
                        new Intent(this, DTabSpecActivity.class)));

                //initializing pressed icon images
                pressedIconA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_a_press1);
                pressedIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_press1);
                pressedIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_press1);
                labelA.setText("直播");
                labelB.setText("待定");
                break;
            // Type 5 hides tab A instead and adds tags "1", "2" and "3", so no tab is tagged "0".
            // It selects tab 1 and returns early, which skips the selectTab(0) at the end that
            // would point at that missing tag.
            case 5:
                labelB.setText("监督");
                findViewById(R.id.aLinearLayout).setVisibility(View.GONE);
                tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null).setContent(
                        new Intent(this, BTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("2").setIndicator(null, null).setContent(
                        new Intent(this, CTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null).setContent(
                        new Intent(this, DTabSpecActivity.class)));

                //initializing pressed icon images
                pressedIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_press2);
                pressedIconC = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_c_press2);
                pressedIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_press2);
                selectTab(1);
                return;
            // Type 6 adds the same tabs and contents as type 1 but uses the pressed icons that
            // type 4 uses.
            case 6:
                findViewById(R.id.cLinearLayout).setVisibility(View.GONE);
                tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null, null).setContent(
                        new Intent(this, ATabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null).setContent(
                        new Intent(this, BTabSpecActivity.class)));
                tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null).setContent(
                        new Intent(this, DTabSpecActivity.class)));

                //initializing pressed icon images
                pressedIconA = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_a_press1);
                pressedIconB = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_b_press1);
                pressedIconD = BitmapFactory.decodeResource(this.getResources(), R.mipmap.tab_d_press1);
                break;
            default:
                return;
        }
        // Reached only from types 1, 2, 4 and 6, each of which added a tab tagged "0".
        selectTab(0);
    }

    public void selectTab(int index) {
        //default color for labels
        int inactiveColor = Color.parseColor("#616161");
        int activeColor = Color.parseColor(LMApplication.getUserColor());
        //deactivating all labels
        labelA.setTextColor(inactiveColor);
        labelB.setTextColor(inactiveColor);
        labelC.setTextColor(inactiveColor);
        labelD.setTextColor(inactiveColor);
        //deactivating all icon images
        iconViewA.setImageBitmap(normalIconA);
        iconViewB.setImageBitmap(normalIconB);
        iconViewC.setImageBitmap(normalIconC);
        iconViewD.setImageBitmap(normalIconD);
        //getting host
        TabHost tabHost = getTabHost();
        String tabTag;
        //selecting one at a time
        switch (index) {
            case 0:
                iconViewA.setImageBitmap(pressedIconA);
                labelA.setTextColor(activeColor);
                tabTag = "0";
                break;
            case 1:
                iconViewB.setImageBitmap(pressedIconB);
                labelB.setTextColor(activeColor);
                tabTag = "1";
                break;
            case 2:
                iconViewC.setImageBitmap(pressedIconC);
                labelC.setTextColor(activeColor);
                tabTag = "2";
                break;
            case 3:
                iconViewD.setImageBitmap(pressedIconD);
                labelD.setTextColor(activeColor);
                tabTag = "3";
                break;
            default:
                return;
        }
        //populating selected tab
        tabHost.setCurrentTabByTag(tabTag);
    }

    public final void bindProgressView() {
        TextView mTvProgress = (TextView) findViewById(R.id.qxjTextViewpg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the key-down event of Back is acted on; returning true consumes it, so super never
        // receives that event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at time t shows the hint and stores t. A press at t + 1500 gives
            // 1500, which is not over 2000, so the app exits. A press at t + 2500 instead shows
            // the hint again and starts a new two-second window.
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                // finish closes this activity, then System.exit ends the whole process.
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Text is pinned to the default font scale regardless of the system font size setting.
     * updateConfiguration skips the fields that setToDefaults leaves undefined, so only fontScale
     * changes.
     * This runs on every getResources call, including the icon decoding in initTabs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called here only to reset the font scale, and its return value is
        // discarded; the reset happens before super handles the new configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts only when a user id is stored.
        if (!StringUtils.isEmpty(LMApplication.getUid())) {
            initBugly();
        }

        // Must run before any findViewById call here and in initTabs.
        setContentView(R.layout.tabmain_activity);

        // The status bar uses the same user colour string that selectTab uses for the active
        // label.
        StatusBarConfig statusConfig = StatusBarConfig.with(this);
        statusConfig.setStatusBarColor(LMApplication.getUserColor());
        statusConfig.setFitsSystemWindows(false);
        statusConfig.setDarkFont(true);
        statusConfig.setTransparent(false);
        statusConfig.init();

        examGameLayout = (LinearLayout) findViewById(R.id.cgLaout);
        examGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabMainActivity.this, AWebViewActivity.class);
                // The page address joins the base URL with the current user id and is passed under
                // the extra key "date", with the page title under "name".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/examGame.html?userId=" + LMApplication.getUid());
                intent.putExtra("name", "闯关答题");
                TabMainActivity.this.startActivity(intent);
            }
        });

        // Result code 1 carries a JSON body; codes 2 and 3 carry a message that is shown as a
        // toast; any other code is ignored.
        ApiRequester.request(TabMainActivity.this,
                "获取闯关答题时间", "userService/getUserCredit/", null, null, "1",
                LMApplication.getUid(),
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                                try {
                                    JSONObject object = new JSONObject(result);
                                    long time = System.currentTimeMillis();
                                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfHM = new SimpleDateFormat("yyyyMMdd");
                                    // Formatting today as yyyyMMdd and parsing the result gives an
                                    // eight-digit number in year, month, day order, so numeric
                                    // comparison with beginTime and endTime follows calendar
                                    // order.
                                    time = Long.parseLong(sdfHM.format(new Date(time)));
                                    int beginTime = Integer.parseInt(object.getString("beginTime"));
                                    int endTime = Integer.parseInt(object.getString("endTime"));
                                    String examGameImage = "https://console.example/"+object.getString("examGameImage");
                                    // Both ends of the range are inclusive, so the game counts as
                                    // open on the begin day and on the end day.
                                    if (beginTime <= time && time <= endTime) {//今天在闯关答题时间范围内
                                        examGameOpen = "1";
                                    }
                                    String type = LMApplication.getUType();
                                    // The layout is made visible only for user types 1 and 2, and
                                    // only when the game is open today.
                                    if(("1".equals(type)||"2".equals(type))&&"1".equals(examGameOpen)){
                                        examGameLayout.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    // A missing key or a malformed body is only logged, and the
                                    // exam-game layout is left as it was.
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                            case 3:
                                LMApplication.showToast(TabMainActivity.this, result);
                                break;
                        }

                    }
                }
        );

        // initTabs is called after the request is issued and relies on the views inflated by
        // setContentView.
        initTabs();
        bindProgressView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
