/*
 * Shows a per-user score web page below a title bar whose back button closes the activity. The
 * page address is built from LMApplication.baseUrl and the current uid. onCreate inflates the
 * layout, wires the title bar, then sets up the WebView and stores it in the webView field.
 * onDestroy uses that same field to detach and tear the view down.
 */
package com.ixbeto.DTabSpec;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

//---------学分
public class PMyScoreActivity extends MyActivity 
{
    public WebView webView;
    
    /**
     * Must run after setContentView, because it looks the title bar up in the inflated layout; the
     * bar takes the user's color and tapping its left area finishes the activity.
     */
    public final void initTitle()
    {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("我的学分");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PMyScoreActivity.this.finish();
            }
        });
    }
    
    /**
     * 初始化网页
     */
    public final void initWebView()
    {
        // Kept in a field so onDestroy releases the same view; the uid query parameter makes the
        // loaded page specific to the signed-in user.
        webView = (WebView) findViewById(R.id.atab_webview);
        Log.e("网址------", "http://www.portal.example/infoAPP/dh.html?userId=" + LMApplication.getUid());
        webView.loadUrl(LMApplication.baseUrl + "infoAPP/dh.html?userId=" + LMApplication.getUid());

        WebSettings webSettings = webView.getSettings();
        
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultFontSize(18);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes each load fetch from the network instead of the cache, so the score
        // page is fetched fresh every time it opens.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Loading each navigated URL in this same view and returning true keeps link clicks inside
        // the activity instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url)
        	{
        		view.loadUrl(url);
        		return true;
        	}
        });

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atatwebview);
        this.initTitle();
        
        initWebView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The WebView is removed from its parent first, then loading stops, history and children
        // are cleared, and destroy is called last.
        ViewParent parent = webView.getParent();
        if (parent != null)
        {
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
