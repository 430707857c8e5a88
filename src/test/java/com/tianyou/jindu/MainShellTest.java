/*
 * Checks TabMainActivity, the tab shell shown after login: which screens its four tags open for
 * each user type, which icons, label texts and colours it picks, when the exam-game banner shows,
 * how Back leaves, and how selectTabAndNotify reaches a page inside tab "1". The helpers read the
 * TabHost through Robolectric shadows. tabs names the screen behind each tag, and openTab starts a
 * tab's screen from that tab's own intent with the shell as parent. shellOf writes the user type
 * and uid into LMApplication before building the shell, because the tests expect the shell to
 * choose its tabs from them during setup.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BTabSpecActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** The main shell: the tabs of the user type, the exam-game banner, leaving with Back, and the jump to a B sub-tab. */
public class MainShellTest extends AppTest {
    /** The screen each of the tags "0".."3" opens, "-" for none. */
    static String tabs(TabMainActivity main) {
        StringBuilder names = new StringBuilder();
        for (String tag : new String[]{"0", "1", "2", "3"}) {
            TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
            // Keeps only the simple class name by stripping everything up to the last dot, so a
            // class under com.ixbeto.ATabSpec becomes ATabSpecActivity; a tag with no spec gives
            // "-". No space is added after tag "3".
            names.append(spec == null ? "-" : shadowOf(spec).getContentAsIntent().getComponent().getClassName()
                    .replaceAll(".*\\.", "")).append(tag.equals("3") ? "" : " ");
        }
        return names.toString();
    }

    /** Starts the screen of a tab as the TabHost would: from the tab's intent, under the shell. */
    static <T extends Activity> ActivityController<T> openTab(TabMainActivity main, String tag, Class<T> screen) {
        // The intent comes from the tab spec, so the screen gets the same extras the shell put on
        // it. setParent comes before setup so any code in the screen that calls getParent during
        // creation finds the shell.
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
        shadowOf(controller.get()).setParent(main);
        return controller.setup();
    }

    static TabMainActivity shellOf(String type, String uid) {
        LMApplication.setUType(type);
        LMApplication.setUid(uid);
        return Robolectric.buildActivity(TabMainActivity.class).setup().get();
    }

    static int iconRes(ImageView icon) {
        // Returns the resource id the icon's bitmap was decoded from, for comparison with R.mipmap
        // ids. It casts to BitmapDrawable, so any other drawable throws ClassCastException.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * One key-down Back event, shared by both presses here and by assertBackExits.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void typeOneGetsItsTabsTheBannerAndLeavesOnADoubleBack() {
        TabMainActivity main = login("sg001", "Sg@12345");
        assertEquals("ATabSpecActivity BTabSpecActivity - DTabSpecActivity", tabs(main));
        assertEquals("0", main.getTabHost().getCurrentTabTag());
        assertEquals(View.GONE, main.findViewById(R.id.cLinearLayout).getVisibility());
        // With tag "0" current, label A has the highlighted colour and label D the normal one;
        // clicking the D layout moves both the tag and the highlight.
        assertEquals(Color.parseColor("#5E5BEA"), main.labelA.getCurrentTextColor());
        assertEquals(Color.parseColor("#616161"), main.labelD.getCurrentTextColor());
        main.findViewById(R.id.dLinearLayout).performClick();
        assertEquals("3", main.getTabHost().getCurrentTabTag());
        assertEquals(Color.parseColor("#5E5BEA"), main.labelD.getCurrentTextColor());

        // The banner shows only after an asynchronous answer, so the test waits before clicking.
        // The intent the click started is built into a real AWebViewActivity to read the URL it
        // loads, which carries uid 1001 of the logged-in user.
        waitFor(() -> main.examGameLayout.getVisibility() == View.VISIBLE);
        main.examGameLayout.performClick();
        AWebViewActivity game = Robolectric.buildActivity(AWebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(backend.url() + "infoAPP/examGame.html?userId=1001", shadowOf(game.webView).getLastLoadedUrl());

        // The first Back is consumed and only shows the toast asking for a second press.
        assertTrue(main.dispatchKeyEvent(BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Moving the recorded press 2001 ms into the past makes the next Back count as a new first
        // press, so the shell must not finish. The Back that assertBackExits sends straight after
        // it comes soon enough to exit.
        main.lastBackPressTime -= 2001;
        main.dispatchKeyEvent(BACK);
        assertFalse(main.isFinishing());
        assertBackExits(main, BACK);
    }

    /** A Back that ends the process: a security manager turns its System.exit(0) into an exception. */
    static void assertBackExits(Activity screen, KeyEvent back) {
        // Kept so the finally block can put it back whatever happens.
        SecurityManager none = System.getSecurityManager();
        // Only exit is refused. checkPermission is left empty so that installing this manager
        // blocks nothing else during the test.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.dispatchKeyEvent(back);
            // Reached only if dispatch returned without calling System.exit. An AssertionError is
            // not a SecurityException, so it passes the catch and fails the test.
            throw new AssertionError("the second Back did not leave");
        } catch (SecurityException exit) {
            // The message carries the status, so this also pins the exit code to 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the old manager keeps later tests from running under one that throws on
            // exit.
            System.setSecurityManager(none);
        }
        // The screen is expected to be marked finishing even though the exit itself was stopped.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherKeysReachTheFocusedView() {
        assertTrue(keyReachesFocus(shellOf("1", "1001")));
    }

    @Test
    public void startingAScreenRefreshesTheUserInfo() {
        login("sg001", "Sg@12345");
        int[] asked = {0};
        // The route counts calls and fails each one, so the test only needs a new shell to ask for
        // the user again, whatever it does with the failure.
        backend.route("userService/getUser/", (p, id) -> {
            asked[0]++;
            return Backend.fail("");
        });
        shellOf("1", "1001");
        waitFor(() -> asked[0] > 0);
    }

    @Test
    public void eachUserTypeGetsItsTabsIconsLabelsAndStartTab() {
        TabMainActivity main = shellOf("2", "1002");
        assertEquals("ATabSpecActivity BTabSpecActivity - DTabSpecActivity", tabs(main));
        assertEquals(R.mipmap.tab_a_press3, iconRes(main.iconViewA));
        assertEquals(R.mipmap.tab_b_normal, iconRes(main.iconViewB));

        // Type "4" puts XExpertZbActivity behind tag "0" and relabels A and B. Its pressed A label
        // is red rather than the colour used for type "1".
        main = shellOf("4", "1004");
        assertEquals("XExpertZbActivity BTabSpecActivity - DTabSpecActivity", tabs(main));
        assertEquals("直播 待定", main.labelA.getText() + " " + main.labelB.getText());
        assertEquals(R.mipmap.tab_a_press1, iconRes(main.iconViewA));
        assertEquals(Color.parseColor("#ff0000"), main.labelA.getCurrentTextColor());

        // Type "5" hides A and shows C, so it starts on tag "1" instead of "0". Clicking C moves
        // to tag "2" and shows C's pressed icon.
        main = shellOf("5", "1005");
        assertEquals("- BTabSpecActivity CTabSpecActivity DTabSpecActivity", tabs(main));
        assertEquals(View.GONE, main.findViewById(R.id.aLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cLinearLayout).getVisibility());
        assertEquals("1 监督", main.getTabHost().getCurrentTabTag() + " " + main.labelB.getText());
        assertEquals(R.mipmap.tab_b_press2, iconRes(main.iconViewB));
        main.findViewById(R.id.cLinearLayout).performClick();
        assertEquals(R.mipmap.tab_c_press2, iconRes(main.iconViewC));
        assertEquals("2", main.getTabHost().getCurrentTabTag());

        main = shellOf("6", "1006");
        assertEquals("ATabSpecActivity BTabSpecActivity - DTabSpecActivity", tabs(main));
        assertEquals("0", main.getTabHost().getCurrentTabTag());
        assertEquals(R.mipmap.tab_a_press1, iconRes(main.iconViewA));
    }

    @Test
    public void theBannerNeedsTypeOneOrTwoAndTodayInTheWindow() throws Exception {
        // Formatted as yyyyMMdd like the stored window, so a window that begins and ends today
        // counts as open for type "2".
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        backend.db.getJSONObject("examGame").put("beginTime", today).put("endTime", today);
        TabMainActivity main = shellOf("2", "1002");
        waitFor(() -> main.examGameLayout.getVisibility() == View.VISIBLE);

        // Type "6" receives the same open answer (examGameOpen "1"), yet the banner stays hidden,
        // so the user type alone keeps it off.
        TabMainActivity student = shellOf("6", "1006");
        waitFor(() -> "1".equals(student.examGameOpen));
        assertEquals(View.GONE, student.examGameLayout.getVisibility());

        // With the window wholly in the past there is no visible change to wait for, so the test
        // lets 500 ms pass for the answer and then checks the banner stayed hidden.
        backend.db.getJSONObject("examGame").put("beginTime", "20200101").put("endTime", "20201231");
        TabMainActivity late = shellOf("1", "1001");
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, late.examGameLayout.getVisibility());
    }

    @Test
    public void selectTabAndNotifyOpensTheChosenSubTabOfTabB() {
        TabMainActivity main = shellOf("1", "1001");
        // B's screen is opened under the shell first, so selectTabAndNotify has a pager to move.
        BTabSpecActivity study = openTab(main, "1", BTabSpecActivity.class).get();
        main.selectTabAndNotify(3);
        assertEquals("1", main.getTabHost().getCurrentTabTag());
        assertEquals(Color.parseColor("#5E5BEA"), main.labelB.getCurrentTextColor());
        // Index 3 both selects tab B (tag "1") and turns B's pager to page 3. The page change is
        // waited for, since it may land after the call returns.
        waitFor(() -> study.viewPager.getCurrentItem() == 3);
        assertEquals("资讯", study.viewPager.getAdapter().getPageTitle(3));
    }
}
