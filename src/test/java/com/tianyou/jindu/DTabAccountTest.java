/*
 * Robolectric tests cover binding and unbinding QQ and WeChat on the account screen, and the two
 * password-change screens. Neither app exists under Robolectric, so installWeChat and installQq
 * register packages in the shadow package manager where the SDKs look for them. weChatAnswers and
 * qqAnswers then deliver the replies those apps would send. Screens are reached through DTabBase:
 * person() opens the personal centre, a row is clicked, and open() builds the screen that click
 * started. Assertions read both the views and the backend's records, so a test checks what the
 * server stored as well as what is shown.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.LoginActivity;
import com.ixbeto.DTabSpec.LoginYKNewActivity;
import com.ixbeto.DTabSpec.PAccountActivity;
import com.ixbeto.DTabSpec.PAlterPassActivity;
import com.ixbeto.DTabSpec.PAlterWeekPassActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.tianyou.jindu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Binding WeChat and QQ, and changing the password. */
public class DTabAccountTest extends DTabBase {
    private static void installWeChat() throws Exception {
        // The SDK's private constant is read by reflection, so the registered package carries
        // exactly the signature string it holds.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Only the package is registered and no WeChat activity exists, so requests sent to it are
        // just recorded by the shadow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static void installQq() throws Exception {
        // QQ is registered as a launcher activity in Tencent.QQ_PACKAGE; both the component and
        // its MAIN/LAUNCHER filter are added.
        ComponentName main = new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_PACKAGE + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** WeChat's answer to the sign-in request, sent through the SDK to the app's WXEntryActivity. */
    private static WXEntryActivity weChatAnswers(String code, int error) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The error code decides the outcome: ERR_OK with a code leads to a binding and
        // ERR_USER_CANCEL to none, as the tests below show.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        answer.errCode = error;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // toBundle writes the response into the bundle that MMessageActV2 sends to the target
        // package.
        answer.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts an activity, which the shadow records; the token extra is
        // added to that intent before the entry activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The entry activity has to be exported, because WeChat starts it from another app.
        assertTrue(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private ActivityController<PAccountActivity> account(String account, String password) {
        PersonActivity person = person(account, password);
        person.accountLayout.performClick();
        ActivityController<PAccountActivity> screen = open(person, PAccountActivity.class);
        // userInfo is set once the profile has loaded, and callers act on the screen only after
        // that.
        waitFor(() -> screen.get().userInfo != null);
        return screen;
    }

    /** QQ's answer to its sign-in, as the QQ app returns it. */
    private static void qqAnswers(Activity activity, String openid) {
        // The sign-in must have been started for a result, so receiveResult can route the answer
        // back to the screen's onActivityResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, request.getComponent().getPackageName());
        // The response JSON carries the openid, which later becomes the QQ nick view's tag,
        // together with an access token.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
                "{\"openid\":\"" + openid + "\",\"access_token\":\"t\"}"));
    }

    @Test
    public void bindingsAreShownUnboundAfterTheConfirmAndBoundThroughQqAndWeChat() throws Exception {
        installQq();
        installWeChat();
        ActivityController<PAccountActivity> screen = account("sg001", "Sg@12345");
        PAccountActivity account = screen.get();
        waitFor(() -> account.qqNickView.length() > 0);
        // The user starts with QQ bound and WeChat unbound, so the joined text is the QQ nickname,
        // a space and nothing else.
        assertEquals("小王 ", account.qqNickView.getText() + " " + account.wxNickView.getText());
        // A tap on a bound row asks before unbinding rather than signing in.
        account.findViewById(R.id.qqLinearLayout).performClick();
        assertEquals("是否解除绑定", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> account.qqNickView.length() == 0);
        // Confirming removes the binding record for the old openid.
        assertNull(backend.find("bindings", "openid", "oQQ1001"));

        // Now that QQ is unbound, the same tap starts QQ's sign-in.
        account.findViewById(R.id.qqLinearLayout).performClick();
        qqAnswers(account, "qq-7");
        waitFor(() -> account.qqNickView.length() > 0);
        assertEquals("qq-7", account.qqNickView.getTag());

        account.findViewById(R.id.wxLinearLayout).performClick();
        // The WeChat sign-in is started as an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(account).getNextStartedActivity().getComponent().getPackageName());
        // The answer arrives while the account screen is paused, as it would be behind WeChat, and
        // the new binding is awaited only after resume.
        screen.pause();
        assertTrue(weChatAnswers("c9", BaseResp.ErrCode.ERR_OK).isFinishing());
        screen.resume();
        waitFor(() -> account.wxNickView.length() > 0);
        // The code c9 gives the tag wx-c9, and the QQ binding made earlier is kept.
        assertEquals("wx-c9 qq-7", account.wxNickView.getTag() + " " + account.qqNickView.getTag());
    }

    @Test
    public void aStudentWithoutALoadedProfileBindsWithTheSessionsSignIn() throws Exception {
        installQq();
        PersonActivity person = person("xs001", "Xs@12345");
        person.accountLayout.performClick();
        PAccountActivity account = open(person, PAccountActivity.class).get();
        // An empty tag means the QQ row has loaded and shows no binding for this student.
        waitFor(() -> "".equals(account.qqNickView.getTag()));
        account.findViewById(R.id.qqLinearLayout).performClick();
        qqAnswers(account, "qq-8");
        waitFor(() -> account.qqNickView.length() > 0);
        // The binding is stored under the session's user id, 1006, even though the screen's
        // profile was not loaded.
        assertEquals("1006", backend.find("bindings", "openid", "qq-8").optString("userId"));
    }

    @Test
    public void missingAppsCancelledOrRefusedSignInsBindNothing() throws Exception {
        PAccountActivity account = account("xy001", "Xy@12345").get();
        account.findViewById(R.id.wxLinearLayout).performClick();
        // Without the app installed, each tap shows a toast and starts nothing.
        assertEquals("您的设备未安装微信", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.qqLinearLayout).performClick();
        assertEquals("您的设备未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());

        LMApplication.appState = 1;
        // A cancelled WeChat answer leaves no pending login JSON for the account screen to pick
        // up.
        weChatAnswers("c1", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertNull(PAccountActivity.pendingLoginJson);

        installQq();
        account.findViewById(R.id.qqLinearLayout).performClick();
        // In the stub's data, oQQ1001 is bound to sg001, so the bind is refused in a dialog and
        // the row stays empty.
        qqAnswers(account, "oQQ1001");
        waitFor(() -> dialogMessage() != null);
        assertEquals("该QQ账号已绑定其他用户", dialogMessage());
        assertEquals("", account.qqNickView.getText().toString());
    }

    private static void type(EditText newPass, EditText confirm, String password, String again) {
        newPass.setText(password);
        confirm.setText(again);
    }

    @Test
    public void changedPasswordLeadsBackToLoginWhereItSignsIn() {
        PersonActivity person = person("sg001", "Sg@12345");
        person.alterPassLayout.performClick();
        PAlterPassActivity pass = open(person, PAlterPassActivity.class).get();
        // Both fields get the same valid password.
        type(pass.newPassEdit, pass.confirmPassEdit, "New@2024x", "New@2024x");
        pass.submitButton.performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("修改成功", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The concatenation is empty, so after confirming both the stored uid and the stored
        // password are empty.
        assertEquals("", LMApplication.getUid() + LMApplication.getPass());
        LoginActivity login = open(pass, LoginActivity.class).get();
        // The login screen is filled in with the account whose password was changed.
        assertEquals("sg001", login.accountInput.getText().toString());
        login.passwordInput.setText("New@2024x");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Signing in with the new password restores uid 1001.
        assertEquals("1001", LMApplication.getUid());
    }

    @Test
    public void passwordChangeRefusesEmptyShortDifferentOrChinesePasswords() throws Exception {
        PersonActivity person = person("sg001", "Sg@12345");
        person.alterPassLayout.performClick();
        PAlterPassActivity pass = open(person, PAlterPassActivity.class).get();
        // Each row holds a new password, its confirmation and the expected toast. The cases are:
        // both empty, a 7-character confirmation, a 7-character password, and texts of 8 and 9
        // characters that differ. The length rule therefore applies to either field.
        String[][] refused = {{"", "", "新密码不能为空!"}, {"Abc@1234", "Abc@123", "新密码不能少于8位!"},
                {"Abc@123", "Abc@1234", "新密码不能少于8位!"}, {"Abc@1234", "Abc@12345", "两次密码不一致!"}};
        for (String[] c : refused) {
            type(pass.newPassEdit, pass.confirmPassEdit, c[0], c[1]);
            pass.submitButton.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Chinese characters are refused in a dialog, not a toast, even though the text is long
        // enough and both fields match.
        type(pass.newPassEdit, pass.confirmPassEdit, "Abc@1234密码", "Abc@1234密码");
        pass.submitButton.performClick();
        assertEquals("密码包含中文字符，请重新输入！", dialogMessage());
        waitFor(() -> true);
        // None of the refused attempts changed the stored password.
        assertEquals("Sg@12345", backend.find("users", "id", "1001").getString("password"));
    }

    @Test
    public void weakPasswordIsReplacedUnlessTheServerRefusesIt() {
        dtab("sg001", "Sg@12345");
        // opened by the assess app's home when the server finds the password weak
        PAlterWeekPassActivity week = Robolectric.buildActivity(PAlterWeekPassActivity.class).setup().get();
        // Reusing the old password passes the length and match checks but is refused in a dialog.
        type(week.newPasswordEdit, week.confirmPasswordEdit, "Sg@12345", "Sg@12345");
        week.submitButton.performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("新密码不能与旧密码相同", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // After that refusal, the OK button starts nothing.
        assertNull(shadowOf(week).getNextStartedActivity());
        type(week.newPasswordEdit, week.confirmPasswordEdit, "New@2024x", "New@2024x");
        week.submitButton.performClick();
        waitFor(() -> "修改成功".equals(dialogMessage()));
        press(AlertDialog.BUTTON_POSITIVE);
        // Success leads to the login screen with the boolean extra flag set, and the session uid
        // is cleared.
        assertTrue(open(week, LoginActivity.class).get().getIntent().getBooleanExtra("flag", false));
        assertEquals("", LMApplication.getUid());
        // The backend now holds the new password.
        assertEquals("New@2024x", backend.find("users", "id", "1001").optString("password"));
    }

    @Test
    public void backFromTheForcedChangeLogsOut() {
        dtab("sg001", "Sg@12345");
        // The title view's left area, clicked next, is this screen's back control.
        PAlterWeekPassActivity week = Robolectric.buildActivity(PAlterWeekPassActivity.class).setup().get();
        ((com.fenvirex.LMTitleView.LMTitleView) week.findViewById(R.id.lMTitleView)).leftRelativeLayout.performClick();
        assertEquals("确认退出？", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The concatenation is empty, so uid, account and password are all cleared.
        assertEquals("", LMApplication.getUid() + LMApplication.getAccount() + LMApplication.getPass());
        // open asserts that the screen started next is LoginYKNewActivity.
        open(week, LoginYKNewActivity.class);
    }
}
