/*
 * An activity with a title bar, a row of tab labels and a WebView that shows the page for the
 * chosen tab. Creation first routes the user: a bind flag of "0" starts the mobile-change screen,
 * and any other value sends the stored password to the weak-password service. It then inflates the
 * layout and wires the tab rows to selectTab. initTitleBar selects the first tab, which builds
 * pageUrl and loads it through loadWebView. The user type and department code, read from the
 * application when the instance is built, go into every page address, and onDestroy detaches and
 * destroys the WebView.
 */
package com.ixbeto.ETabSpec;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.DTabSpec.PAlterWeekPassActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ETabSpecActivity extends MyActivity {
    public static Context context;
    /**
     * Empty until selectTab sets it; loadWebView loads whatever this holds when it is called.
     */
    public String pageUrl = "";
    public LinearLayout tabLayout;
    public CircleImageView backButton;
    public TextView nxzxTextView;
    public TextView qsnTextView;
    public TextView glTextView;

    public WebView webView;
    /**
     * These three values are read once, when the instance is constructed, so later changes in
     * LMApplication are not seen by an existing activity.
     */
    public String bindState = LMApplication.getMFlag();
    public String userType = LMApplication.getUType();
    public String deptCode = LMApplication.getUDeptCode();

    public final void initTitleBar(){
        RelativeLayout barRelativeLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        // parseColor throws IllegalArgumentException if the stored user color is not a color
        // string it accepts.
        barRelativeLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));

        backButton = (CircleImageView) findViewById(R.id.iv_back_person);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starting PersonActivity does not finish this activity, so it stays on the back
                // stack beneath it.
                Intent intent = new Intent(ETabSpecActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });

        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_press);
        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_press);
        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_press);

        // Selecting the first tab here also loads its page, so the three label fields must be
        // assigned before initTitleBar runs, as onCreate does.
        selectTab(0);
    }

    /**
     * Every label is reset to gray first so that only the chosen one ends up highlighted. Indexes
     * 0 and 1 set a page address and load it; any other index, including the 2 sent by the third
     * row, leaves all labels gray and the page unchanged.
     */
    public void selectTab(int index) {
        int colorGray = Color.parseColor("#616161");
        int colorGreen = Color.parseColor("#ff0accac");
        nxzxTextView.setTextColor(colorGray);
        qsnTextView.setTextColor(colorGray);
        glTextView.setTextColor(colorGray);

        switch (index) {
            case 0:

                nxzxTextView.setTextColor(colorGreen);
                // Example: userType "2" and deptCode "640100" give
                // nxzx_main.html?userType=2&deptCode=640100; the values are concatenated as they
                // are, with no URL encoding.
                pageUrl = "https://www.assess-portal.example/assess/nxzx_main.html?userType=" + userType + "&deptCode=" + deptCode;
                loadWebView();
                break;
            case 1:

                qsnTextView.setTextColor(colorGreen);
                pageUrl = "https://www.assess-portal.example/assess/qsn_main.html?userType=" + userType + "&deptCode=" + deptCode;
                loadWebView();
                break;


        }
    }

    /**
     * Sends the password under the key "password" to the weak-password service. A flag of 1 opens
     * the weak-password change screen as soon as the result parses as a JSON object; a result that
     * does not parse only prints the stack trace, and other flags do nothing.
     */
    public final void checkWeakPassword(String newPass){
        Map<String, String> map = new HashMap<String, String>();
        map.put("password", newPass);

        ApiRequester.request(ETabSpecActivity.this, "验证是否弱密码", "userService/weakPassword", map, "正在验证密码", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int flag, String result) {
                switch (flag) {
                    case 1:
                        try{
                            JSONObject data = new JSONObject(result);
                            Intent intent = new Intent(ETabSpecActivity.this, PAlterWeekPassActivity.class);
                            startActivity(intent);
                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }

                }
            }
        });
    }

    public final void loadWebView(){
        // The view is looked up again on each call and kept in the field that onDestroy later
        // uses.
        webView = (WebView)findViewById(R.id.tjfxWebview);

        Log.e("网址------",pageUrl);
        webView.loadUrl(pageUrl);

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(false); //不显示内置的缩放控件
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        //设置默认字体大小
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultTextEncodingName("utf-8");
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Loading the URL in the same view and returning true keeps every link navigation inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Comparing from the literal side keeps a null flag from throwing, and a null flag takes
        // the weak-password branch.
        if("0".equals(bindState)){
            Intent alterIntent = new Intent(ETabSpecActivity.this, PAlterMobileActivity.class);
            startActivity(alterIntent);
        }else{//判断是否 是弱密码
            String myNewPass = LMApplication.getPass();
            checkWeakPassword(myNewPass);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etab_spec);




        tabLayout = (LinearLayout) findViewById(R.id.tabNxlayout);
        // Needs a department code of at least two characters: a shorter one throws
        // StringIndexOutOfBoundsException and a null one a NullPointerException. For "640100" the
        // prefix is "64".
        String deptType = deptCode.substring(0,2);

        if("64".equals(deptType)){
            tabLayout.setVisibility(View.VISIBLE);
        }else{
            tabLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout nxzxLinearLayout = (LinearLayout) findViewById(R.id.nxzxLinearLayout);
        LinearLayout qsnLinearLayout = (LinearLayout) findViewById(R.id.qsnLinearLayout);

        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_normal);
        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_normal);
        BitmapFactory.decodeResource(getResources(), R.mipmap.tab_b_normal);

        ImageView nxzxImageView = (ImageView) findViewById(R.id.nxzxImageView);
        ImageView qsnImageView = (ImageView) findViewById(R.id.qsnImageView);
        ImageView glImageView = (ImageView) findViewById(R.id.glImageView);

        // These must be assigned before initTitleBar below, because it calls selectTab, which
        // recolors them.
        nxzxTextView = (TextView) findViewById(R.id.nxzxTextView);
        qsnTextView = (TextView) findViewById(R.id.qsnTextView);
        glTextView = (TextView) findViewById(R.id.glTextView);

        findViewById(R.id.nxzxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        findViewById(R.id.qsnLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        findViewById(R.id.glLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });


        // initTitleBar leaves pageUrl on the first tab's address and has already loaded it, so the
        // following loadWebView loads that same address again.
        initTitleBar();
        loadWebView();
    }


    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before it is torn down, and destroy comes last
        // because the view must not be used after it. This relies on loadWebView having run, since
        // webView is only assigned there.
        super.onDestroy();
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }

        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }
}
