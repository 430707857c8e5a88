/*
 * Shows a web page inside the app, with a top bar whose back button opens LoginActivity instead of
 * simply closing. initWebView first loads the URL passed in the "date" intent extra. It then sets
 * up JavaScript, scaling and no-cache settings, keeps link clicks inside the same WebView, and
 * finally loads the base URL plus "infoAPP/main.html".
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

public class LoginYKActivity extends MyActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginyk_activity);
        //初始化返回按钮
        initBackButton();

        //初始化webview
        initWebView();

    }

    /**
     * The bar color is parsed from LMApplication.getUserColor() with Color.parseColor, which
     * throws IllegalArgumentException for a string it cannot parse.
     */
    private void initBackButton() {
        //        设置背景颜色启用
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        TextView iv_back_person = (TextView) findViewById(R.id.iv_back_person);
        iv_back_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts LoginActivity and then finishes this screen, so leaving goes to the
                // login screen instead of whatever was below in the stack.
                startActivity(new Intent(LoginYKActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.atab_webview);
        Intent intent = getIntent();
        // The "date" extra holds the first URL to load, and it is loaded before any settings below
        // are applied.
        String utl = intent.getStringExtra("date");
        webView.loadUrl(utl);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 让JavaScript自动打开窗口，默认false
//        设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        //其他细节操作
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Applies only from API 22 upward. Pages here are then not allowed to load HTTP content
        // into an HTTPS page.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setBlockNetworkImage(false);//解决图片不显示

        //设置在本页面加载链接
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL in the same view and returning true keeps every followed link inside
            // this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // A second load, of the app's main info page under LMApplication.baseUrl, is issued after
        // the intent URL.
        String loginUrl = LMApplication.baseUrl + "infoAPP/main.html";
        webView.loadUrl(loginUrl);

    }

}
