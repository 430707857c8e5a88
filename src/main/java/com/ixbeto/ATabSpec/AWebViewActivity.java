/*
 * Opens a web page inside the app below a title bar. The starting intent supplies the title as
 * "name" and the address as "date". onCreate sets the layout first, since both init methods look
 * up views in it.
 */
package com.ixbeto.ATabSpec;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

/**
 * 网页详情：标题为name，加载date网址
 */
public class AWebViewActivity extends MyActivity {

    public WebView webView;

    public final void initTitle() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName(getIntent().getStringExtra("name"));
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area simply closes this screen, returning to whichever screen started
                // it.
                finish();
            }
        });
    }

    public final void initWebView() {
        webView = (WebView) findViewById(R.id.atab_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading in this view rather than in a browser
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("date"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atatwebview);
        initTitle();
        initWebView();
    }
}
