/*
 * Hosts child activities in a TabHost under a custom bar of three image-and-label buttons, and
 * makes two back presses within two seconds exit the process. initTabs decodes the normal bitmaps,
 * wires each button to selectTab and registers tab content by department. A code starting "64"
 * gets tabs tagged "0", "1" and "2"; any other code gets only "0" and "2", with the middle button
 * hidden. selectTab returns every button to its normal look, then highlights the chosen one and
 * switches the TabHost by tag. getResources holds the font scale at 1 whatever the system setting.
 */
package com.ixbeto.ETabSpec;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.tianyou.jindu.R;


public class ETabSpecNewActivity extends TabActivity {
    public static Context context;

    public String deptCode;


    public TextView tabTextA;
    public Bitmap bitmapA;
    public Bitmap pressBitmapA;
    public ImageView tabImageA;


    public TextView tabTextB;
    public Bitmap bitmapB;
    /**
     * Only decoded for department codes starting "64"; otherwise it stays null and the B button
     * that would select it is hidden.
     */
    public Bitmap pressBitmapB;
    public ImageView tabImageB;

    public TextView tabTextC;
    public Bitmap bitmapC;
    public Bitmap pressBitmapC;
    public ImageView tabImageC;

    /**
     * Starts at 0, so the first back press always comes more than two seconds after it and only
     * shows the hint. Example: a press at 10000 ms shows the toast and stores 10000; a press at
     * 11500 ms is 1500 ms later, so the activity finishes and the process exits, while one at
     * 12500 ms would show the toast again and restart the window.
     */
    public long lastBackPressTime;

    public ETabSpecNewActivity() {
        // Read at construction; deptCode is not refreshed afterwards.
        deptCode = LMApplication.getUDeptCode();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        // Back ACTION_UP and all other keys take the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Keeps the app's text at scale 1 whatever the system font size. updateConfiguration skips
     * the fields that setToDefaults leaves undefined, so only fontScale changes.
     */
    @Override
    public Resources getResources() {//还原字体大小
        // Runs on every resource lookup, including the bitmap decodes in initTabs, but only
        // rewrites the configuration when the scale is not already 1.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        float fontScale = configuration.fontScale;//当前获取的系统字体比例
        float rate = 1;//这里可以自定义想要的字体大小比例（大于1变大，小于1缩小）
        if (fontScale != rate) {
            configuration = new Configuration();
            configuration.setToDefaults();
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, dm);
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//还原字体大小
        float fontScale = newConfig.fontScale;//当前获取的系统字体比例
        float rate = 1;//这里可以自定义想要的字体大小比例（大于1变大，小于1缩小）
        if (fontScale != rate) {
            // Calling getResources reapplies the fixed scale before the superclass handles the new
            // configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabpgjd_activity);

        initTabs();
        initPgText();

    }

    public final void initTabs() {

        LinearLayout nxzxLinearLayout = (LinearLayout) findViewById(R.id.nxzxLinearLayout);
        LinearLayout qsnLinearLayout = (LinearLayout) findViewById(R.id.qsnLinearLayout);

        // The normal bitmaps are decoded once here and reused by every selectTab call.
        bitmapA = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_a_normal);
        bitmapB = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_normal);
        bitmapC = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_d_normal);

        tabImageA = (ImageView) findViewById(R.id.aImageView);
        tabImageB = (ImageView) findViewById(R.id.bImageView);
        tabImageC = (ImageView) findViewById(R.id.cImageView);

        tabTextA = (TextView) findViewById(R.id.aTextView);
        tabTextB = (TextView) findViewById(R.id.bTextView);
        tabTextC = (TextView) findViewById(R.id.cTextView);

        findViewById(R.id.aLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // TabActivity's getTabHost needs the layout to contain a TabHost with the platform's
        // tabhost id.
        final TabHost tabHost = getTabHost();

        // Needs a department code of at least two characters. "640100" gives "64" and takes the
        // three-tab branch, while any other prefix gets two tabs.
        String deptType = deptCode.substring(0,2);

        if(!"64".equals(deptType)){

            LinearLayout layout = (LinearLayout)findViewById(R.id.bLinearLayout);
            layout.setVisibility(View.GONE);


            // The tags are strings that selectTab later passes to setCurrentTabByTag, and the null
            // indicator leaves the visible bar to the custom buttons. Tag "1" is not added on this
            // branch.
            tabHost.addTab(tabHost.newTabSpec("0")
                    .setIndicator(null, null)
                    .setContent(new Intent(this, NxzxJftjActivity.class)));


            tabHost.addTab(tabHost.newTabSpec("2")
                    .setIndicator(null, null)
                    .setContent(new Intent(this, PgjdGlActivity.class)));


            pressBitmapA = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_a_press);


        }else {
            tabHost.addTab(tabHost.newTabSpec("0")
                    .setIndicator(null, null)
                    .setContent(new Intent(this, NxzxJftjActivity.class)));

            tabHost.addTab(tabHost.newTabSpec("1")
                    .setIndicator(null, null)
                    .setContent(new Intent(this, QsnJftjActivity.class)));

            tabHost.addTab(tabHost.newTabSpec("2")
                    .setIndicator(null, null)
                    .setContent(new Intent(this, PgjdGlActivity.class)));


            pressBitmapA = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_a_press);
            pressBitmapB = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_press);
        }
        // Decoded in both branches because the C tab, tag "2", exists for every department.
        pressBitmapC = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_d_press);
        // Runs after the tabs are added, so tag "0" already exists when it switches to it.
        selectTab(0);
    }

    /**
     * Each button is reset to its normal image and gray text first, so only the chosen one ends up
     * pressed. An index outside 0 to 2 leaves every button normal and the current tab unchanged.
     */
    public void selectTab(int index) {

        int colorGray = Color.parseColor("#616161");
        String uColor = LMApplication.getUserColor();
        // The highlight is the user's color, read and parsed on every call; a value parseColor
        // rejects makes it throw.
        int colorGreen = Color.parseColor(uColor);
        tabTextA.setTextColor(colorGray);
        tabTextB.setTextColor(colorGray);
        tabTextC.setTextColor(colorGray);

        tabImageA.setImageBitmap(bitmapA);
        tabImageB.setImageBitmap(bitmapB);
        tabImageC.setImageBitmap(bitmapC);

        final TabHost tabHost = getTabHost();

        switch (index) {
            case 0:
                tabImageA.setImageBitmap(pressBitmapA);
                tabTextA.setTextColor(colorGreen);
                tabHost.setCurrentTabByTag("0");
                break;
            case 1:
                tabImageB.setImageBitmap(pressBitmapB);
                tabTextB.setTextColor(colorGreen);
                tabHost.setCurrentTabByTag("1");
                break;
            case 2:
                tabImageC.setImageBitmap(pressBitmapC);
                tabTextC.setTextColor(colorGreen);
                tabHost.setCurrentTabByTag("2");
                break;

        }
    }


    public final void initPgText() {

        TextView qxjTextView = (TextView) findViewById(R.id.qxjTextViewpg);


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
