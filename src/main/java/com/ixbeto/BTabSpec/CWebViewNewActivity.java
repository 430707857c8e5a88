/*
 * Shows the URL from the intent's "date" extra in a WebView titled by the "name" extra, and shows
 * a toast when the "flag" extra is "1". HTML5 fullscreen video goes through enterFullscreen and
 * exitFullscreen, which place the video view in a black FullscreenContainer on the window's decor
 * view and toggle FLAG_FULLSCREEN. These methods share customView, fullscreenContainer and
 * customViewCallback; a non-null customView means fullscreen is showing. Releasing the back key
 * leaves fullscreen first, then goes back in history, then finishes. The page's addPlayTimes
 * function is called on the title back button, on resume, on stop and on destroy.
 */
package com.ixbeto.BTabSpec;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

public class CWebViewNewActivity extends MyActivity {
    public String url;
    public LMTitleView titleView;
    public WebView webView;
    public String flag;

    // video will play in full screen mode
    public static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout
            .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    public View customView;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;


    /**
     * Does nothing when fullscreen is not showing. Otherwise it clears the window flag, removes
     * the container, resets the shared state and notifies the WebView.
     */
    public final void exitFullscreen() {
        if (customView == null) {
            return;
        }
        setFullscreenFlag(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public final void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while one is showing is declined by reporting it hidden at once.
        if (customView != null) {
            // already shown
            callback.onCustomViewHidden();
            return;
        }
        // Add the video view to the view hierarchy
        getWindow().getDecorView();
        // The container is added to the decor view, so it covers the whole activity, including the
        // title bar.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, fullScreenParams);
        decorView.addView(fullscreenContainer, fullScreenParams);
        customView = view;
        setFullscreenFlag(false);
        customViewCallback = callback;
    }

    public final void setFullscreenFlag(boolean enable) {
        // enable true gives flag 0 under the FLAG_FULLSCREEN mask, which clears fullscreen; false
        // sets it.
        int flag = enable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // we need an own container class to block touch events
    public static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        /**
         * Consuming every touch not taken by a child stops touches from passing through to the
         * page underneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
    public final void initTitleView(){
        titleView=findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName(getIntent().getStringExtra("name"));
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:addPlayTimes()");
                finish();
            }
        });
    }


    /**
     * Needs webView and url, which onCreate sets first.
     */
    public void initWebView() {
        WebChromeClient wvcc = new WebChromeClient();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); // 关键点
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(wvcc);
        // 从一个网页跳转到另一个网页
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView.
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(wvc);
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {// 视频加载时进程loading
                FrameLayout frameLayout = new FrameLayout(CWebViewNewActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {// 视频播放时，强制横屏。
                enterFullscreen(view, callback);
                // Landscape is requested after the video is in place; exiting requests portrait
                // again.
                CWebViewNewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强行横屏.
            }

            @Override
            public void onHideCustomView() {//视频播放结束
                exitFullscreen();
                CWebViewNewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强行竖屏.
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initWebView, which loads url.
        url=getIntent().getStringExtra("date");
        flag=getIntent().getStringExtra("flag");
        setContentView(R.layout.activity_cwebviewnew);
        // Bound before initTitleView and initWebView, which both use it.
        webView= (WebView) findViewById(R.id.wvBookPlay);

        initTitleView();
        initWebView();
        // Calling equals on the constant also handles a missing flag extra, which is null.
        if("1".equals(flag)){
            Toast.makeText(this,"人脸识别成功！",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the clients are then cleared so later fullscreen callbacks
        // no longer reach this activity.
        webView.loadUrl("javascript:addPlayTimes()");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView = null;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyUp(keyCode, event);
        // Order of back handling: close fullscreen video, then go back in WebView history, then
        // finish.
        if (customView != null) {
            exitFullscreen();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Calls addPlayTimes, then resumes this WebView and its JavaScript timers.
        webView.loadUrl("javascript:addPlayTimes()");
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calls addPlayTimes each time the activity stops being visible.
        webView.loadUrl("javascript:addPlayTimes()");
    }
}
