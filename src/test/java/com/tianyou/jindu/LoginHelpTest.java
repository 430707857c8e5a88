/*
 * Covers screens used before login: LoginBindActivity binds a WeChat or QQ openid to an account.
 * Three screens lead to a new password. LoginPasswordActivity works by phone, picture captcha and
 * SMS code, LoginSchoolAndJdbActivity by account and SMS code, and
 * LoginTeacherAndStuPassworgActivity by area, school, name and account chosen from OptionsPicker
 * dialogs. The helpers type into fields, confirm the latest AlertDialog, wait for a dialog
 * message, and read the SMS code the backend stored. Each flow also checks backend state
 * afterwards: the bindings, users' passwords, or the number of codes sent.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.DTabSpec.LoginBindActivity;
import com.ixbeto.DTabSpec.LoginPasswordActivity;
import com.ixbeto.DTabSpec.LoginSchoolAndJdbActivity;
import com.ixbeto.DTabSpec.LoginTeacherAndStuPassworgActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.picker.OptionsPicker;

/** The login-side screens: binding a WeChat/QQ identity, and the three ways to a new password. */
public class LoginHelpTest extends AppTest {
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Casts the latest dialog to AlertDialog, so it must not be called while a picker is the
     * latest dialog.
     */
    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    static String awaitDialog() {
        waitFor(() -> dialogMessage() != null);
        return dialogMessage();
    }

    String sentCode() {
        // Reads the first entry of the backend's smsCodes, which is the code sent when a test
        // sends only one.
        return backend.db.optJSONArray("smsCodes").optJSONObject(0).optString("code");
    }

    /**
     * The "data" extra is JSON text carrying a token, the openid and the login type.
     */
    static LoginBindActivity bindScreen(String loginType, String openid) {
        return Robolectric.buildActivity(LoginBindActivity.class, new Intent().putExtra("data",
                "{\"access_token\":\"t1\",\"openid\":\"" + openid + "\",\"loginType\":\"" + loginType + "\"}")).setup().get();
    }

    @Test
    public void bindingAWeChatIdentityLogsTheAccountIn() {
        LoginBindActivity bind = bindScreen("WX", "oWX1002");
        type(bind, R.id.et_palterpass_pass, "xy001");
        type(bind, R.id.et_palterpass_newpass, "Xy@12345");
        ((CheckBox) bind.findViewById(R.id.cbCheckBox)).setChecked(true);
        bind.findViewById(R.id.tv_submit).performClick();
        waitFor(bind::isFinishing);
        assertEquals(TabMainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The bound account becomes the logged-in uid, and the backend keeps the openid-to-user
        // binding.
        assertEquals("1002", LMApplication.getUid());
        assertEquals("1002", backend.find("bindings", "openid", "oWX1002").optString("userId"));
    }

    @Test
    public void bindingChecksTheFieldsAndShowsTheRefusal() {
        LoginBindActivity bind = bindScreen("QQ", "oQQ1001");
        type(bind, R.id.et_palterpass_pass, "xy001");
        // A five-character password is refused on the screen with a toast, before any request.
        type(bind, R.id.et_palterpass_newpass, "Xy@12");
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码不能少于6位!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_palterpass_newpass, "Xy@12345");
        bind.findViewById(R.id.tv_submit).performClick();
        // oQQ1001 is already bound to another user, so the server refuses and the uid stays empty.
        assertEquals("该QQ账号已绑定其他用户", awaitDialog());
        assertEquals("", LMApplication.getUid());
    }

    @Test
    public void forgottenPasswordIsResetWithThePictureAndSmsCodes() {
        LoginPasswordActivity reset = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        type(reset, R.id.et_userTelPhone, "13800000001");
        // The captcha is typed in upper case and still accepted, so the comparison ignores case.
        type(reset, R.id.et_phoneCodes, reset.captchaCode.toUpperCase());
        reset.sendCodeButton.performClick();
        // Once the code is sent, exactly one code is stored and the send button is disabled.
        waitFor(() -> backend.db.optJSONArray("smsCodes").length() == 1 && !reset.sendCodeButton.isEnabled());
        Uri inbox = Uri.parse("content://sms/inbox");
        // The fake inbox cursor always has a first row, gives column index 0 for any name, and
        // returns a message holding the code that was sent.
        shadowOf(reset.getContentResolver()).setCursor(inbox, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "【进度】您的验证码是" + sentCode() + "，5分钟内有效";
            }

            @Override
            public void close() {
            }
        });
        // Notifying the inbox URI makes the screen read the fake message and fill the code field
        // from it.
        reset.getContentResolver().notifyChange(inbox, null);
        waitFor(() -> reset.verifyCodeInput.getText().toString().equals(sentCode()));
        type(reset, R.id.et_userNewPWD, "New@2024");
        reset.submitButton.performClick();
        assertEquals("修改成功", awaitDialog());
        pressOk();
        assertTrue(reset.isFinishing());
        assertEquals("New@2024", backend.find("users", "id", "1001").optString("password"));
        // After the reset the stored password changes and the phone is saved as the account.
        assertEquals("13800000001", LMApplication.getAccount());
    }

    @Test
    public void wrongPictureOrSmsCodeIsRefused() {
        LoginPasswordActivity reset = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        type(reset, R.id.et_userTelPhone, "13900000000");
        // One extra character makes the picture captcha wrong, refused with a toast before any
        // request.
        type(reset, R.id.et_phoneCodes, reset.captchaCode + "x");
        reset.sendCodeButton.performClick();
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phoneCodes, reset.captchaCode);
        reset.sendCodeButton.performClick();
        // An unbound phone is refused by the server and no code is stored.
        assertEquals("该手机号未绑定账号", awaitDialog());
        assertEquals(0, backend.db.optJSONArray("smsCodes").length());
        pressOk();

        type(reset, R.id.et_userTelPhone, "13800000001");
        reset.sendCodeButton.performClick();
        // smsCode is set once the code has been sent, so the wrong code can be typed only after
        // that.
        waitFor(() -> reset.smsCode != null);
        // Always types a code that differs from the one sent.
        type(reset, R.id.et_userVerify, "000000".equals(sentCode()) ? "111111" : "000000");
        type(reset, R.id.et_userNewPWD, "New@2024");
        reset.submitButton.performClick();
        // The refusal is read at once, without awaitDialog.
        assertEquals("验证码错误", dialogMessage());
        // The stored password stays as before.
        assertEquals("Sg@12345", backend.find("users", "id", "1001").optString("password"));
    }

    @Test
    public void schoolOrOfficeAccountIsResetAfterItsSmsCode() {
        LoginSchoolAndJdbActivity reset = Robolectric.buildActivity(LoginSchoolAndJdbActivity.class).setup().get();
        type(reset, R.id.et_userTelPhone, "pg001");
        type(reset, R.id.et_phoneCodes, reset.captchaText);
        reset.verifyButton.performClick();
        assertEquals("验证码已发送", awaitDialog());
        pressOk();
        // Appending "1" makes a code that cannot match the one sent.
        type(reset, R.id.et_userVerify, sentCode() + "1");
        reset.alterTextView.performClick();
        assertEquals("验证码错误", dialogMessage());
        pressOk();
        type(reset, R.id.et_userVerify, sentCode());
        reset.alterTextView.performClick();
        // A correct code resets the account to the fixed password the dialog states.
        assertEquals("密码已重置为12345678", awaitDialog());
        pressOk();
        assertTrue(reset.isFinishing());
        assertEquals("12345678", backend.find("users", "loginName", "pg001").optString("password"));
    }

    @Test
    public void teacherFindsThePasswordBackByAreaSchoolNameAndAccount() {
        LoginTeacherAndStuPassworgActivity find = Robolectric.buildActivity(LoginTeacherAndStuPassworgActivity.class).setup().get();
        TextView area = find.findViewById(R.id.cityTextView), school = find.findViewById(R.id.schoolTextView);
        find.findViewById(R.id.tv_login_alter).performClick();
        // Submitting before an area is chosen asks for the area first.
        assertEquals("请选择所属区域", dialogMessage());
        pressOk();
        area.performClick();
        OptionsPicker areas = (OptionsPicker) ShadowDialog.getLatestDialog();
        // The picker is used only after its province list has loaded.
        waitFor(() -> areas.options1.size() == 1);
        areas.wheels[2].setCurrentItem(1);
        areas.submitView.performClick();
        assertEquals("宁夏回族自治区银川市西夏区", area.getText().toString());
        // Choosing an area starts a load shown with a progress dialog; the school picker is opened
        // only after it ends.
        waitFor(() -> !isLoading());
        school.performClick();
        OptionsPicker schools = (OptionsPicker) ShadowDialog.getLatestDialog();
        assertEquals("[西夏区实验中学]", schools.wheels[0].items.toString());
        schools.submitView.performClick();
        // These two fields take the teacher's name and account here.
        type(find, R.id.et_userTelPhone, "陈老师");
        type(find, R.id.et_userNewPWD, "js001");
        find.findViewById(R.id.tv_login_alter).performClick();
        // The only school in 西夏区 does not match this name and account, so the server refuses.
        assertEquals("姓名、账号与学校不匹配", awaitDialog());
        pressOk();

        area.performClick();
        // District index 0 leads to 第一中学, where the name and account match.
        areas.wheels[2].setCurrentItem(0);
        areas.submitView.performClick();
        waitFor(() -> !isLoading());
        school.performClick();
        ((OptionsPicker) ShadowDialog.getLatestDialog()).submitView.performClick();
        assertEquals("第一中学", school.getText().toString());
        find.findViewById(R.id.tv_login_alter).performClick();
        assertEquals("密码已重置为12345678，请登录后修改", awaitDialog());
        pressOk();
        assertTrue(find.isFinishing());
    }

    @Test
    public void areasWithoutSubListsKeepTheirCodesAndANewAreaClearsTheSchool() throws Exception {
        // Rebuilds the area tree: a province with a null child list goes first, and a city with a
        // null child list sits between Ningxia's first and second cities.
        JSONObject ningxia = backend.db.getJSONObject("area").getJSONArray("childAreaList").getJSONObject(0);
        JSONArray cities = ningxia.getJSONArray("childAreaList");
        ningxia.put("childAreaList", new JSONArray().put(cities.get(0))
                .put(new JSONObject().put("name", "空市").put("childAreaList", JSONObject.NULL)).put(cities.get(1)));
        backend.db.getJSONObject("area").put("childAreaList", new JSONArray()
                .put(new JSONObject().put("name", "空省").put("childAreaList", JSONObject.NULL)).put(ningxia));
        LoginTeacherAndStuPassworgActivity find = Robolectric.buildActivity(LoginTeacherAndStuPassworgActivity.class).setup().get();
        TextView area = find.findViewById(R.id.cityTextView), school = find.findViewById(R.id.schoolTextView);
        area.performClick();
        OptionsPicker areas = (OptionsPicker) ShadowDialog.getLatestDialog();
        // Two provinces show, so an entry with a null child list is kept.
        waitFor(() -> areas.options1.size() == 2);
        areas.wheels[0].setCurrentItem(1);
        // fillFrom refills the wheels from that level after a choice, so each one is called before
        // the next wheel is set.
        areas.fillFrom(1);
        // Index 2 skips the inserted empty city and picks Ningxia's second original city.
        areas.wheels[1].setCurrentItem(2);
        areas.fillFrom(2);
        areas.submitView.performClick();
        // The area text shows the chosen names and the tag keeps the chosen district's code.
        assertEquals("宁夏回族自治区石嘴山市大武口区 640202", area.getText() + " " + area.getTag());
        waitFor(() -> !isLoading());
        school.performClick();
        ((OptionsPicker) ShadowDialog.getLatestDialog()).submitView.performClick();
        assertEquals("s4", school.getTag());

        // A new area is chosen after a school was picked.
        area.performClick();
        areas.wheels[1].setCurrentItem(0);
        areas.fillFrom(2);
        areas.wheels[2].setCurrentItem(2);
        areas.submitView.performClick();
        waitFor(() -> !isLoading());
        type(find, R.id.et_userTelPhone, "陈老师");
        type(find, R.id.et_userNewPWD, "js001");
        find.findViewById(R.id.tv_login_alter).performClick();
        // Choosing a new area cleared the school, so submitting asks for one again.
        assertEquals("请选择学校", dialogMessage());
    }

    /**
     * Loading means the latest dialog is a ProgressDialog that is still showing.
     */
    static boolean isLoading() {
        return ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }
}
