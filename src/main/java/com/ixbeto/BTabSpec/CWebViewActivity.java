/*
 * Shows a web page whose URL comes from the intent's "date" extra, with the "name" extra as the
 * title. initViews binds the views and must run before initWebView, which configures the WebView,
 * loads the URL and installs the two inner clients. VideoChromeClient moves HTML5 fullscreen video
 * into frameLayout and forces landscape. onConfigurationChanged reads the shared orientationMode
 * to tell a rotation caused by fullscreen video (mode 1) from a user rotation (mode 0 becomes 2),
 * and reloads the page only for a user rotation. The back key and the title back button both call
 * the page's addPlayTimes function before finishing.
 */
package com.ixbeto.BTabSpec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

public class CWebViewActivity extends MyActivity {
    public LMTitleView titleView;
    public WebView webView;
    /**
     * Written by VideoChromeClient and onConfigurationChanged; fullscreen video sets it to 1 so
     * the landscape change that follows does not reload the page.
     */
    public int orientationMode = 0; //0竖屏，1全屏，2横屏
    public FrameLayout frameLayout;


    public RelativeLayout barLayout;
    public VideoChromeClient chromeClient;

    //初始化视图
    public final void initViews(){
        titleView=findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setTitleName(getIntent().getStringExtra("name"));
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A javascript: URL runs the page's addPlayTimes function in the currently loaded
                // page, then the activity closes.
                webView.loadUrl("javascript:addPlayTimes()");
                finish();
            }
        });
        barLayout=findViewById(R.id.barLinearLayout);
        ((ImageView) findViewById(R.id.backToNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backToNo button leaves fullscreen video through the same method the page
                // uses, so both paths restore the layout the same way.
                chromeClient.onHideCustomView();
            }
        });
        frameLayout=findViewById(R.id.mFrameLayout);
        // webView is bound here and used by initWebView, so initViews must run first; chromeClient
        // stays null until initWebView runs.
        webView = (WebView) findViewById(R.id.atab_webview_course);
    }
    /**
     * Keeps every navigation inside this WebView and runs addPlayTimes after each page load.
     */
    public class PageWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)

        {
            view.loadUrl(url);
            // Loading the URL here and returning true keeps link clicks in this WebView instead of
            // passing them to another app.
            return true; // 表示不使用系统的webView
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Runs after every finished page load, including reloads triggered by rotation.
            webView.loadUrl("javascript:addPlayTimes()");

        }

        @Override
        public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error){

            // Cancelling makes any page with a certificate error fail to load instead of
            // proceeding.
            handler.cancel();

        }

    }

    /**
     * Shows HTML5 fullscreen video in frameLayout and swaps the title bar for barLayout while it
     * plays.
     */
    public class VideoChromeClient extends WebChromeClient{

        public View customView;
        public CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view,CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second show request while one view is showing is declined at once by reporting it
            // hidden.
            if(customView!=null){
                callback.onCustomViewHidden();
                return;
            }
            customView=view;
            frameLayout.addView(customView);
            customViewCallback=callback;
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleView.setVisibility(View.GONE);
            barLayout.setVisibility(View.VISIBLE);
            // Logs the mode before it changes, so this prints the old value, normally 0.
            Log.e("onS--3","----"+orientationMode);
            orientationMode=1;
        }

        @Override
        public void onHideCustomView() {
            // The mode reset and the restored web view run even when no custom view is showing, so
            // the backToNo button always brings back the page layout.
            orientationMode=0;
            barLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if(customView==null){
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            customView.setVisibility(View.GONE);
            frameLayout.removeView(customView);
            // Tells the WebView the video left fullscreen; clearing customView lets the next show
            // request be accepted.
            customViewCallback.onCustomViewHidden();
            customView=null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
            Log.e("onS--4","----"+orientationMode);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    //初始化网页
    public final void initWebView() {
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
        settings.setDefaultFontSize(20);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network instead of using cached copies.
        settings.setCacheMode( WebSettings.LOAD_NO_CACHE);
        // These settings only apply on Jelly Bean and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
        }
        Log.e("网址---------",getIntent().getStringExtra("date"));
        // The "date" extra is used as the page URL.
        webView.loadUrl(getIntent().getStringExtra("date"));
        chromeClient=new VideoChromeClient();
        PageWebViewClient pageWebViewClient=new PageWebViewClient();

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(pageWebViewClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a secure page will not load insecure subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
    //屏幕转向切换时会执行的方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                // 横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Mode 0 means the user rotated the device, so the page reloads and mode becomes
                // 2. Mode 1 from fullscreen video skips the reload so playback continues. Trace:
                // video start sets 1, landscape keeps 1, video end sets 0, portrait sees 0 and
                // does not reload.
                if(orientationMode==0){
                    orientationMode=2;
                    webView.loadUrl(getIntent().getStringExtra("date"));
                    Log.e("onS--0","-----------横屏-----------");
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                // 竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // Only a return from a user landscape rotation (mode 2) reloads the page and
                // resets the mode to 0.
                if(orientationMode==2){
                    Log.e("onS--2","-------------竖屏-----------");
                    orientationMode=0;
                    webView.loadUrl(getIntent().getStringExtra("date"));
                }
                break;
            }
        }
    }
    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwebview);
        initViews();
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before it is stopped and destroyed.
        ViewParent parent = webView.getParent();
        if ( parent != null )
            ((ViewGroup)parent).removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled( false );
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Back always closes the activity after calling addPlayTimes; it does not step back
        // through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.loadUrl("javascript:addPlayTimes()");
            finish();
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // Example: at music volume 5, volume up sets 6 and shows the system volume UI; volume
            // down sets 4.
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume+1, AudioManager.FLAG_SHOW_UI);
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume-1, AudioManager.FLAG_SHOW_UI);
        }

        // Returning true consumes every key, including keys not handled above, so none reach the
        // default handling.
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();
        // JavaScript timers stop while paused and restart in onResume.
        webView.pauseTimers();
    }
    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
    }
}
