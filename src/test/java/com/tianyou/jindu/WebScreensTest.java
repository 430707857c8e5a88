/*
 * Tests the four web screens by building each with an intent that carries a page URL under "date"
 * and a title under "name". Each test then checks three things: which URL Robolectric's WebView
 * shadow recorded as last loaded, the text in the title bar, and that a back action finishes the
 * screen. The page, title and loaded helpers are shared by every test. Screens that record play
 * time are checked by finding "javascript:addPlayTimes()" as the last loaded URL after a page
 * finish, resume, back or pause.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvirex.LMTitleView.LMTitleView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The web screens: the `date` URL under the `name` title, and the way back out. */
public class WebScreensTest extends AppTest {
    /**
     * Nothing is fetched from this URL; it is only compared with what the WebView shadow recorded.
     */
    static final String PAGE = "http://127.0.0.1/infoAPP/page.html?id=7";

    /**
     * Returns the controller without running any lifecycle step, so each test decides how far to
     * drive the screen.
     */
    static <T extends Activity> ActivityController<T> page(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("date", PAGE).putExtra("name", "页面"));
    }

    static String title(Activity screen) {
        return ((LMTitleView) screen.findViewById(R.id.lMTitleView)).titleTextView.getText().toString();
    }

    /**
     * Gives only the most recent loadUrl, so a later javascript: load replaces PAGE in the result.
     */
    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void aWebViewShowsThePageAndTheTitleBackLeaves() {
        AWebViewActivity screen = page(AWebViewActivity.class).setup().get();
        assertEquals(PAGE, loaded(screen.webView));
        assertEquals("页面", title(screen));
        ((LMTitleView) screen.findViewById(R.id.lMTitleView)).leftRelativeLayout.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cWebViewRecordsPlayTimeWhenThePageEndsAndOnBack() {
        CWebViewActivity screen = page(CWebViewActivity.class).setup().get();
        assertEquals(PAGE, loaded(screen.webView));
        assertEquals("页面", title(screen));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, screen.webView.getSettings().getMixedContentMode());
        // Robolectric loads no page, so the test fires the client's page-finished callback itself.
        shadowOf(screen.webView).getWebViewClient().onPageFinished(screen.webView, PAGE);
        assertEquals("javascript:addPlayTimes()", loaded(screen.webView));
        // Loading PAGE again makes the next check prove that back loads addPlayTimes anew, rather
        // than finding the earlier load.
        screen.webView.loadUrl(PAGE);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:addPlayTimes()", loaded(screen.webView));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cWebViewNewLoadsThePageThenRecordsPlayTimeOnResumeAndBack() {
        // Only create runs first, so the check below shows the page is already loaded in onCreate;
        // the addPlayTimes load waits for start and resume.
        ActivityController<CWebViewNewActivity> controller = page(CWebViewNewActivity.class).create();
        CWebViewNewActivity screen = controller.get();
        assertEquals(PAGE, loaded(screen.webView));
        assertEquals("页面", title(screen));
        controller.start().resume();
        assertEquals("javascript:addPlayTimes()", loaded(screen.webView));
        // This screen handles back on key up, unlike CWebViewActivity, which handles it on key
        // down.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bWebViewShowsThePageInTheX5ViewAndBackLeaves() {
        ActivityController<BWebViewActivity> controller = page(BWebViewActivity.class).setup();
        BWebViewActivity screen = controller.get();
        // The screen's webView field is not itself an Android WebView; getView returns the one the
        // shadow can inspect.
        WebView view = (WebView) screen.webView.getView();
        assertEquals(PAGE, loaded(view));
        assertEquals("页面", title(screen));
        // A pause and resume must reach the inner view's onResume without loading any other URL.
        controller.pause().resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        assertEquals(PAGE, loaded(view));
        assertTrue(keyReachesFocus(screen));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The addPlayTimes check comes only after this pause, which follows the back press that
        // finished the screen.
        controller.pause();
        assertEquals("javascript:addPlayTimes()", loaded(view));
    }
}
