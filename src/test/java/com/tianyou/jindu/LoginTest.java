/*
 * Drives the login screen under Robolectric: typeIn builds a fresh LoginActivity, fills both
 * fields and clicks login, and each test then reads what the click left behind, either session
 * values in LMApplication with the shell on tag "0", a refusal dialog, or a toast.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.DTabSpec.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /**
     * The outcome is read from shared state (toasts, dialogs, LMApplication), so callers here
     * ignore the returned screen.
     */
    private LoginActivity typeIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodPasswordStoresTheSessionAndOpensTheMainScreen() {
        TabMainActivity main = login("xy001", "Xy@12345");
        assertEquals("0", main.getTabHost().getCurrentTabTag());
        assertEquals("1002", LMApplication.getUid());
        assertEquals("2", LMApplication.getUType());
        assertEquals("李学员", LMApplication.getUName());
        assertEquals("Xy@12345", LMApplication.getPass());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        typeIn("xy001", "wrong");
        waitFor(() -> dialogMessage() != null);
        assertEquals("账号或密码错误", dialogMessage());
        // A refused login must leave the stored uid empty, so no session is kept.
        assertEquals("", LMApplication.getUid());
    }

    @Test
    public void emptyFieldIsRefused() {
        // Each empty field is caught with a toast before anything is sent; the last assertion
        // shows neither attempt opened a dialog.
        typeIn("xy001", "");
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        typeIn("", "x");
        assertEquals("账号不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(dialogMessage());
    }
}
