/*
 * Exercises the assessment screens end to end against the local backend, after logging in as one
 * of the assessment accounts. Helpers build activities straight from intents. They also read the
 * class of the next started screen and the URL a WebView last loaded, wait for a progress dialog
 * to close, and click a dialog's positive button. The tests cover the home page and its statistic
 * pages, the three-tab shell and its back key, the management tab, the password reset search, and
 * mobile binding. They also cover the forced change of a weak password, and that login works
 * afterwards with the changed data.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.ixbeto.DTabSpec.LoginActivity;
import com.ixbeto.DTabSpec.LoginYKNewActivity;
import com.ixbeto.DTabSpec.PAlterWeekPassActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.ixbeto.ETabSpec.ETabSpecActivity;
import com.ixbeto.ETabSpec.ETabSpecNewActivity;
import com.ixbeto.ETabSpec.NxzxJftjActivity;
import com.ixbeto.ETabSpec.PAlterMobileActivity;
import com.ixbeto.ETabSpec.PgjdGlActivity;
import com.ixbeto.ETabSpec.QsnJftjActivity;
import com.ixbeto.ETabSpec.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The assessment screens: nothing routes to them, so they are started directly after login (pg001, pg002). */
public class AssessTest extends AppTest {
    /**
     * Builds the activity and runs it through its full start; with a null intent, Robolectric
     * supplies a default one.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Class name of the next started screen, or null when there is none. Each call consumes one
     * entry.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Every screen checked here loads its page into a WebView with this same id.
     */
    private static String url(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.tjfxWebview)).getLastLoadedUrl();
    }

    /** Waits until the request that shows a progress dialog has answered. */
    private static void answered() {
        // Captured before waiting, so the wait follows this dialog and not a later one. The
        // request must already have shown its dialog when this is called.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the latest dialog's positive button, then idles the main looper so work the click
     * posts runs before the test continues.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the intent the shell's TabHost holds for the tag and builds that activity from it as a
     * separate screen.
     */
    private Activity tab(ETabSpecNewActivity shell, String tag) throws Exception {
        Intent intent = shadowOf(shadowOf(shell.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void homeShowsStatisticsAndSwitchesPages() {
        // Only the session saved by logging in matters here; the home screen is then started
        // directly.
        login("pg001", "Pg@12345");
        ETabSpecActivity home = open(ETabSpecActivity.class, null);
        answered();
        // A fully set-up account is sent to no other screen.
        assertNull(started(home));
        // The statistics page URL carries the logged-in user's type and department code.
        assertEquals("https://www.assess-portal.example/assess/nxzx_main.html?userType=1&deptCode=640104", url(home));
        home.findViewById(R.id.qsnLinearLayout).performClick();
        assertEquals("https://www.assess-portal.example/assess/qsn_main.html?userType=1&deptCode=640104", url(home));
        // glLinearLayout loads no page of its own, so the qsn page stays loaded.
        home.findViewById(R.id.glLinearLayout).performClick();
        assertTrue(url(home).contains("qsn_main.html"));
        home.findViewById(R.id.nxzxLinearLayout).performClick();
        assertTrue(url(home).contains("nxzx_main.html"));
        home.findViewById(R.id.iv_back_person).performClick();
        assertEquals(PersonActivity.class.getName(), started(home));
    }

    @Test
    public void homeSendsAnUnboundUserToBindingAndAWeakPasswordToItsChange() throws Exception {
        login("pg002", "123456");
        // pg002 has no bound mobile, so home sends it to binding first.
        assertEquals(PAlterMobileActivity.class.getName(), started(open(ETabSpecActivity.class, null)));

        // Once the backend marks pg002 as bound, logging in again with the same weak password
        // makes home send it to the password change instead.
        backend.find("users", "loginName", "pg002").put("mFlag", "1");
        LMApplication.setPass("");
        login("pg002", "123456");
        ETabSpecActivity home = open(ETabSpecActivity.class, null);
        answered();
        assertEquals(PAlterWeekPassActivity.class.getName(), started(home));
    }

    @Test
    public void shellHasTheThreeTabsAndBackTwiceLeaves() {
        login("pg001", "Pg@12345");
        ETabSpecNewActivity shell = open(ETabSpecNewActivity.class, null);
        TabHost host = shell.getTabHost();
        // Tab "0" is current at start; tags "0" to "2" each hold the intent of one screen.
        assertEquals("0", host.getCurrentTabTag());
        String[] screens = {NxzxJftjActivity.class.getName(), QsnJftjActivity.class.getName(), PgjdGlActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            assertEquals(screens[i], shadowOf(shadowOf(host).getSpecByTag("" + i)).getContentAsIntent().getComponent().getClassName());
        }
        shell.findViewById(R.id.bLinearLayout).performClick();
        assertEquals("1", host.getCurrentTabTag());
        shell.findViewById(R.id.cLinearLayout).performClick();
        assertEquals("2", host.getCurrentTabTag());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and leaves the shell open; the shared
        // helper then checks that a second one exits.
        shell.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        MainShellTest.assertBackExits(shell, back);
    }

    @Test
    public void shellPassesOtherKeysToTheFocusedView() {
        login("pg001", "Pg@12345");
        assertTrue(keyReachesFocus(open(ETabSpecNewActivity.class, null)));
    }

    @Test
    public void shellOutsideRegion64HasNoYouthTab() throws Exception {
        // A department code outside region 64 removes tab "1": its button is GONE and the host
        // holds no spec for that tag, while tab "2" still works.
        backend.find("users", "loginName", "pg001").put("deptCode", "110101");
        login("pg001", "Pg@12345");
        ETabSpecNewActivity shell = open(ETabSpecNewActivity.class, null);
        assertEquals(View.GONE, shell.findViewById(R.id.bLinearLayout).getVisibility());
        assertNull(shadowOf(shell.getTabHost()).getSpecByTag("1"));
        shell.findViewById(R.id.cLinearLayout).performClick();
        assertEquals("2", shell.getTabHost().getCurrentTabTag());
    }

    @Test
    public void statisticsTabsShowThePagesOfTheUsersTypeAndDepartment() throws Exception {
        login("pg001", "Pg@12345");
        ETabSpecNewActivity shell = open(ETabSpecNewActivity.class, null);
        // Each tab is built as its own activity. The pages come from different hosts but carry the
        // same user type and department.
        Activity nxzx = tab(shell, "0");
        assertEquals("https://www.evaluation-host.example/assess/nxzx_main.html?userType=1&deptCode=640104", url(nxzx));
        Activity qsn = tab(shell, "1");
        assertEquals("https://www.learning.example/assess/qsn_main.html?userType=1&deptCode=640104", url(qsn));
        qsn.findViewById(R.id.iv_back_person).performClick();
        assertEquals(PersonActivity.class.getName(), started(qsn));
    }

    @Test
    public void managementOpensResetAndAsksBeforeCalling() throws Exception {
        login("pg001", "Pg@12345");
        Activity gl = tab(open(ETabSpecNewActivity.class, null), "2");
        assertEquals(View.VISIBLE, gl.findViewById(R.id.dtabLinearLayout5).getVisibility());
        assertEquals("吴评估", ((TextView) gl.findViewById(R.id.tv_nickName)).getText().toString());
        gl.findViewById(R.id.dtabHelpLinearLayout5).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), started(gl));
        // dtabStuLinearLayout5 starts nothing for this account.
        gl.findViewById(R.id.dtabStuLinearLayout5).performClick();
        assertNull(started(gl));

        // The phone entry first shows the service hours and number in a dialog and starts nothing
        // before it is confirmed.
        gl.findViewById(R.id.dtabPhoneLinearLayout5).performClick();
        assertEquals("服务时间：8:30-18:00\n服务电话：0000-5550100", dialogMessage());
        assertNull(started(gl));
        // Confirming without the CALL_PHONE permission still starts no call.
        confirm();
        assertNull(started(gl));
        // With the permission granted, confirming starts ACTION_CALL to the number shown.
        shadowOf(gl.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        gl.findViewById(R.id.dtabPhoneLinearLayout5).performClick();
        confirm();
        Intent call = shadowOf(gl).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-5550100", call.getDataString());
    }

    @Test
    public void resetFindsAUserAndGivesAPasswordItLogsInWith() {
        login("pg001", "Pg@12345");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        assertEquals("区县用户能够重置社工、学员以及学校管理员账号。", ((TextView) reset.findViewById(R.id.cxsm)).getText().toString());
        // An unknown login name brings a not-found message and keeps the user block hidden.
        type(reset, R.id.loginName, "nobody");
        reset.findViewById(R.id.search_user).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("未找到该用户", dialogMessage());
        confirm();
        assertEquals(View.GONE, reset.findViewById(R.id.userInfoLinearLayout).getVisibility());

        // A name with spaces around it still finds user 1001.
        type(reset, R.id.loginName, " sg001 ");
        reset.findViewById(R.id.search_user).performClick();
        waitFor(() -> "1001".equals(reset.userId));
        assertEquals("王社工", ((TextView) reset.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("社工", ((TextView) reset.findViewById(R.id.userType)).getText().toString());
        assertEquals("银川市禁毒办", ((TextView) reset.findViewById(R.id.departTextView)).getText().toString());
        // Reset sets the password to 12345678, which the login at the end uses.
        reset.findViewById(R.id.resetPassword).performClick();
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("密码已重置为12345678"));
        confirm();

        // an answer that lacks a field leaves no earlier user to reset
        backend.route("userService/queryUserPGJD", (p, id) -> Backend.ok("").put("yhlx", "社工")
                .put("user", new JSONObject().put("name", "王社工")));
        reset.findViewById(R.id.search_user).performClick();
        waitFor(() -> reset.userId.isEmpty());
        assertEquals(View.GONE, reset.findViewById(R.id.userInfoLinearLayout).getVisibility());

        LMApplication.setPass("");
        // Logging in as sg001 with the reset password shows the change reached the backend's user
        // record.
        login("sg001", "12345678");
        assertEquals("1001", LMApplication.getUid());
    }

    @Test
    public void bindingAMobileOpensTheShellAndBackLogsOut() throws Exception {
        // With mFlag "0", pg001 counts as unbound, so binding shows the mobile field but not the
        // password fields.
        backend.find("users", "loginName", "pg001").put("mFlag", "0");
        login("pg001", "Pg@12345");
        PAlterMobileActivity bind = open(PAlterMobileActivity.class, null);
        answered();
        assertEquals(View.GONE, bind.findViewById(R.id.password1).getVisibility());
        // A 10-digit number is rejected with a toast; the 11-digit one is sent to the backend.
        type(bind, R.id.et_palter_mobile, "1390000000");
        bind.submitButton.performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_palter_mobile, "13900000000");
        bind.submitButton.performClick();
        waitFor(() -> "手机号码绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ETabSpecNewActivity.class.getName(), started(bind));
        // The backend record of user 1010 now holds the number and the bound flag.
        assertEquals("13900000000", backend.find("users", "id", "1010").optString("mobile"));
        assertEquals("1", backend.find("users", "id", "1010").optString("mFlag"));

        ((LMTitleView) bind.findViewById(R.id.lMTitleView)).leftRelativeLayout.performClick();
        assertEquals("确认退出？", dialogMessage());
        confirm();
        Intent out = shadowOf(bind).getNextStartedActivity();
        assertEquals(LoginYKNewActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, out.getFlags());
        assertEquals("", LMApplication.getUid());
        assertEquals("", LMApplication.getPass());
    }

    @Test
    public void aWeakPasswordMustBeReplacedByAStrongOneBeforeLoggingInAgain() {
        login("pg002", "123456");
        PAlterMobileActivity bind = open(PAlterMobileActivity.class, null);
        // pg002's weak password switches binding to the mode that also asks for a new password;
        // mode "1" is the signal to wait for.
        waitFor(() -> "1".equals(bind.mode));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.password1).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.password_jj).getVisibility());
        type(bind, R.id.et_palter_mobile, "13900000002");
        type(bind, R.id.et_palterpass_pass, "Abc@12345");
        type(bind, R.id.et_palterpass_newpass, "Abc@12346");
        bind.submitButton.performClick();
        // Mismatched entries are rejected before any rule check.
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        // too short, too long, and each missing kind: digit, lower case, upper case, symbol
        for (String weak : new String[]{"Ab@1234", "Abc@12345678901234", "Abc@defgh", "ABC@12345", "abc@12345", "Abc123456"}) {
            type(bind, R.id.et_palterpass_pass, weak);
            type(bind, R.id.et_palterpass_newpass, weak);
            // Reset on every round, so a toast from the round before cannot satisfy the check.
            ShadowToast.reset();
            bind.submitButton.performClick();
            // The weak password is the assertion message, so a failure names its case.
            assertEquals(weak, "密码不符合规则，请按照规则重新输入!", ShadowToast.getTextOfLatestToast());
        }
        // Abc@12345 has 9 characters with a digit, lower case, upper case and a symbol, so it
        // passes; the lengths 7 and 18 tried above fail.
        type(bind, R.id.et_palterpass_pass, "Abc@12345");
        type(bind, R.id.et_palterpass_newpass, "Abc@12345");
        bind.submitButton.performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("修改成功，请重新登录", dialogMessage());
        confirm();
        Intent again = shadowOf(bind).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // Login is reopened with flag true, the same extra AppTest.login sets so a saved session
        // does not sign in as well.
        assertTrue(again.getBooleanExtra("flag", false));
        assertEquals("", LMApplication.getPass());

        // The new password now logs in, and the account counts as bound with mFlag "1".
        login("pg002", "Abc@12345");
        assertEquals("1011", LMApplication.getUid());
        assertEquals("1", LMApplication.getMFlag());
    }
}
