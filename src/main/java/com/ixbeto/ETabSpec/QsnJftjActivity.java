/*
 * Shows a remote page inside a WebView, under a title bar drawn in the user's colour. The page
 * address carries the user's type and department code, which are read from LMApplication once,
 * when the activity object is created and before onCreate runs. onCreate sets up the bar and the
 * WebView, and onResume then refreshes the avatar. That refresh relies on initTitleBar having
 * already assigned personAvatar.
 */
package com.ixbeto.ETabSpec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;

public class QsnJftjActivity extends MyActivity {
    /**
     * Both values are captured at construction. A later change to the user's type or department in
     * LMApplication does not reach this screen's address until a new instance is created.
     */
    public String userType = LMApplication.getUType();
    public String deptCode = LMApplication.getUDeptCode();
    public CircleImageView personAvatar;
    public static Context appContext = null;
    public final void initTitleBar() {
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        linearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        personAvatar = findViewById(R.id.iv_back_person);
        personAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QsnJftjActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }
    public WebView webView;
    public void initWebView() {
        webView = (WebView) findViewById(R.id.tjfxWebview);
        final  String url = "https://www.learning.example/assess/qsn_main.html?"+ "userType=" + userType + "&deptCode=" + deptCode;
        Log.e("网址------",url);
        webView.loadUrl(url);
            WebSettings settings = webView.getSettings();
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultFontSize(16);
            // 设置默认的文本编码名称,设置在解析html时所使用的字符集编码
            settings.setDefaultTextEncodingName("utf-8");
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsn);
        initTitleBar();
        initWebView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the avatar is refreshed when the user returns from
        // PersonActivity or any other screen.
        ImageLoader.getInstance(this).displayImage(personAvatar, LMApplication.getUImage(), R.mipmap.default_head);
    }
}
