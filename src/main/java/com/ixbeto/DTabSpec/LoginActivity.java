/*
 * Signs a user in, from the form or automatically with credentials saved by an earlier login.
 * login() checks the inputs and loginWithUser() sends them to the login service. On success,
 * saveUser() stores the returned profile and the password in LMApplication, the main tab screen
 * opens and this screen closes. loginWithUser is static and reports to the activity passed in, so
 * it uses no LoginActivity state.
 */
package com.ixbeto.DTabSpec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity {
    public EditText accountInput;
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountInput = (EditText) findViewById(R.id.et_login_account);
        passwordInput = (EditText) findViewById(R.id.et_login_pass);
        // The last saved account is prefilled, while the password field stays empty.
        accountInput.setText(LMApplication.getAccount());
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
            }
        });
        //修改密码等之后带 flag 回到登录页，不再用保存的密码自动登录
        if (!getIntent().getBooleanExtra("flag", false) && LMApplication.isValid(LMApplication.getAccount(), LMApplication.getPass())) {
            // Auto-login runs straight from onCreate with the saved pair whenever
            // LMApplication.isValid accepts it.
            login(LMApplication.getAccount(), LMApplication.getPass());
        }
    }

    public final void login(String account, String password) {
        // Form inputs arrive trimmed, so an all-space account counts as empty; saved credentials
        // are passed untrimmed.
        if (account.length() < 1) {
            LMApplication.showToast(this, "账号不能为空!");
        } else if (password.length() < 1) {
            LMApplication.showToast(this, "密码不能为空!");
        } else {
            JSONObject user = new JSONObject();
            try {
                user.put("loginName", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the login name travels in the JSON. The password is passed separately so it can
            // be saved after a successful login.
            loginWithUser(user, this, "正在登录", password);
        }
    }

    /*以该用户的账号和密码登录，保存用户信息并进入应用*/
    public static void loginWithUser(JSONObject user, final Activity activity, String loadingMsg, final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", user.optString("loginName"));
        params.put("password", password);
        params.put("loginType", "1");
        ApiRequester.request(activity, "服务平台登录", "loginService/login", params, loadingMsg, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Code 1 means success, and msg then holds the response JSON. With any other code,
                // msg is shown to the user as the error text.
                if (code == 1) {
                    JSONObject loginUser = new JSONObject();
                    try {
                        // If the body has no "user" object, this parse fails and the empty object
                        // is saved. Every stored profile field then becomes an empty string, and
                        // both times are formatted from 0.
                        loginUser = new JSONObject(msg).getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    saveUser(loginUser, password);
                    activity.startActivity(new Intent(activity, TabMainActivity.class));
                    activity.finish();
                } else {
                    // Failures appear in a dialog with one OK button, and this screen stays open
                    // for another try.
                    MessageDialog dialog = MessageDialog.create(activity);
                    dialog.setMessage(msg);
                    dialog.setPositiveButton("确定", null);
                    dialog.show();
                }
            }
        });
    }

    /**
     * The password saved here is what the auto-login in onCreate later reuses.
     */
    public static void saveUser(JSONObject user, String password) {
        LMApplication.setUid(user.optString("id"));
        LMApplication.setUType(user.optString("userType"));
        LMApplication.setUName(user.optString("userName"));
        LMApplication.setUImage(user.optString("picImg"));
        LMApplication.setAccount(user.optString("loginName"));
        LMApplication.setPass(password);
        LMApplication.setUDept(user.optString("deptName"));
        LMApplication.setUDeptCode(user.optString("deptCode"));
        LMApplication.setMobile(user.optString("mobile"));
        LMApplication.setMFlag(user.optString("mFlag"));
        LMApplication.setAppType(user.optString("appType"));
        LMApplication.setCreateTime(LMApplication.formatTime(user.optLong("createTime")));
        LMApplication.setLastLoginTime(LMApplication.formatTime(user.optLong("lastLoginTime")));
    }
}
