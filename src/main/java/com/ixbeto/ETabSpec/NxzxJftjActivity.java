/*
 * Shows a web page inside a WebView under a colored title bar whose avatar opens PersonActivity.
 * onCreate sets the layout, then runs initTitleBar and then initWebView, and both look up views,
 * so they depend on setContentView having run first. The page URL carries the user type and
 * department code taken from LMApplication. The avatar image is refreshed from the stored user
 * image on each onResume.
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

public class NxzxJftjActivity extends MyActivity {
    public WebView webView;
    public static Context appContext;
    /**
     * Read once when the activity object is constructed, so a later change in LMApplication does
     * not reach the URL built for this instance.
     */
    public String userType = LMApplication.getUType();
    public String deptCode = LMApplication.getUDeptCode();

    public CircleImageView avatarView;

    public final void initTitleBar() {
        RelativeLayout barLinearLayout = findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));

        avatarView = findViewById(R.id.iv_back_person);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NxzxJftjActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initWebView() {
        webView = findViewById(R.id.tjfxWebview);
        // Values are concatenated without URL encoding; for example, userType "2" and deptCode
        // "A01" give ...nxzx_main.html?userType=2&deptCode=A01.
        String url = "https://www.evaluation-host.example/assess/nxzx_main.html?userType=" + userType + "&deptCode=" + deptCode;
        Log.e("网址------", url);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//开启javascript设置
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置支持可以缩放
        webSettings.setSupportZoom(true);
        // 设置不可以缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultFontSize(16);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置图片/缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 点击页面的A标签时调用在这里
        webView.setWebViewClient(new WebViewClient() {
            // Loading the link in the same view and returning true keeps followed links inside
            // this WebView instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此进行自跳转
                view.loadUrl(url);//加载新的链接
                return true;//表示处理了加载的url 返回true，
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nxzx);
        initTitleBar();
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar follows the stored image after returning from
        // PersonActivity; R.mipmap.default_head is passed as the default image.
        ImageLoader.getInstance(this).displayImage(avatarView, LMApplication.getUImage(), R.mipmap.default_head);
    }
}
