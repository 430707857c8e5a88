/*
 * Shows the web page whose URL arrives in the "date" extra, in an X5WebView under a title bar
 * named from the "name" extra. onCreate sets the layout, starts X5 core initialisation, then
 * configures the view and loads the URL. The lifecycle methods resume and pause the view's timers.
 * When the activity is finishing, onPause first runs the page's addPlayTimes() script, and
 * onDestroy detaches and destroys the view. A Back key press closes the activity rather than
 * stepping back through web history.
 */
package com.ixbeto.BTabSpec;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tianyou.jindu.R;

import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class BWebViewActivity extends AppCompatActivity {

	/**
	 * Assigned in initWebView during onCreate. onResume, onPause and onDestroy all dereference it,
	 * so it must be set before them.
	 */
	public X5WebView webView;

	public final void initWebView() {
		webView = findViewById(R.id.atab_webview);
		LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
		lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
		lmTitleView.setTitleName(getIntent().getStringExtra("name"));
		lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// File URLs may not read other file URLs. A reflective call below also turns off
			// universal access from file URLs.
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setDomStorageEnabled(true);
		}
		//适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		Log.e("网址---------",getIntent().getStringExtra("date"));
		webView.loadUrl(getIntent().getStringExtra("date"));
		// setAllowUniversalAccessFromFileURLs is looked up by reflection on the settings object's
		// runtime class. Any exception, such as NoSuchMethodException, is printed and otherwise
		// ignored.
		try {
			if(Build.VERSION.SDK_INT >= 16){
				Method m = webView.getSettings().getClass().getMethod(
						"setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
				if(m!=null){
					m.invoke(webView.getSettings(), false);
				}
			}
		}catch(Exception e)  {
			e.printStackTrace();
		}

	}

	// 启动X5内核
	public final void initX5Core() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Lets the X5 core be downloaded without Wi-Fi.
		QbSdk.setDownloadWithoutWifi(true);
		// The callback only logs whether the X5 view core loaded; it does not affect the page
		// load.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean success) {
				String msg = success ? "X5 内核加载成功" : "X5 内核加载失败";
				Log.d("ArticleSystem", msg);
			}

			@Override
			public void onCoreInitFinished() {}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bwebview);
		initX5Core();
		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the timers and the view that onPause stops.
		webView.resumeTimers();
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing is true after finish(), for example from the Back handler, so addPlayTimes()
		// is sent to the page before its timers are paused.
		if (isFinishing()) {
			webView.loadUrl("javascript:addPlayTimes()");
		}
		webView.pauseTimers();
		webView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is detached from its parent before being destroyed. destroy() comes last
		// because the view must not be used after it.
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
	
	 @Override
	    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
	        // Back on key-down closes the activity without going back through web history, and
	        // onPause runs addPlayTimes() as it finishes; other keys take the normal dispatch.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	            finish();
	            return true;
	        }
	        return super.dispatchKeyEvent(event);
	    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			webView.loadUrl("javascript:addPlayTimes()");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
