/*
 * Lets a user bind a mobile number, and also set a new password when the server flags the stored
 * password as weak. onCreate sends the saved password to userService/weakPassword, and a code-1
 * reply switches mode to "1", reveals the two password fields and the tip, and renames the title.
 * initViews wires the title bar, whose back action offers logout, and the submit button, which
 * validates input and calls doSubmit. doSubmit posts to userService/updatePasswordPGJD. Depending
 * on mode, it then sends the user to log in again or to ETabSpecNewActivity.
 */
package com.ixbeto.ETabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.DTabSpec.LoginActivity;
import com.ixbeto.DTabSpec.LoginYKNewActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PAlterMobileActivity extends MyActivity {
    /**
     * Null means bind-mobile only, and "1" means a password change as well; the only place that
     * sets it is the weak-password callback.
     */
    public String mode;

    public RelativeLayout password1Layout;
    public RelativeLayout password2Layout;
    public TextView tipView;
    public TextView submitButton;
    public EditText newPasswordEdit;
    public EditText passwordEdit;
    public EditText mobileEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before the views exist. The callback writes to the layout fields assigned in
        // initViews, and sets the title that initViews picks from mode, which only it sets.
        checkWeakPassword(LMApplication.getPass());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palter_mobile);
        initViews();
    }

    /**
     * Only result code 1 is acted on. Its body must parse as JSON, though the parsed object is not
     * read, and a parse failure leaves the password fields hidden and mode unchanged.
     */
    public final void checkWeakPassword(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        ApiRequester.request(this, "验证是否弱密码", "userService/weakPassword", params, "正在验证密码", "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        switch (resultCode) {
                            case 1:
                                try {
                                    new JSONObject(result);
                                    password1Layout.setVisibility(View.VISIBLE);
                                    password2Layout.setVisibility(View.VISIBLE);
                                    tipView.setVisibility(View.VISIBLE);
                                    // Setting mode here is what makes the submit handler run the
                                    // password checks and makes doSubmit send the new password.
                                    mode = "1";
                                    ((LMTitleView) findViewById(R.id.lMTitleView)).setTitleName("修改密码");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
    }

    public final void initViews() {
        // 标题栏
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        // If the weak-password reply has not arrived yet, mode is null and the bind title is
        // shown; the callback sets the password title itself when the reply comes.
        if ("1".equals(mode)) {
            titleView.setTitleName("修改密码");
        } else {
            titleView.setTitleName("绑定手机号码");
            titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        }
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = MessageDialog.create(PAlterMobileActivity.this);
                dialog.setMessage("确认退出？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored credentials and profile, then launches with NEW_TASK
                        // plus CLEAR_TASK, which removes the existing activities so Back cannot
                        // return here; the login screen receives flag=true.
                        LMApplication.setPass("");
                        LMApplication.setAccount("");
                        LMApplication.setUName("");
                        LMApplication.setUImage("");
                        LMApplication.setUid("");
                        LMApplication.setUserInfo("");
                        Intent intent = new Intent(PAlterMobileActivity.this, LoginYKNewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("flag", true);
                        startActivity(intent);
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }
        });
        password1Layout = findViewById(R.id.password1);
        password2Layout = findViewById(R.id.password2);
        tipView = findViewById(R.id.password_jj);
        submitButton = findViewById(R.id.tv_submit);
        newPasswordEdit = findViewById(R.id.et_palterpass_newpass);
        passwordEdit = findViewById(R.id.et_palterpass_pass);
        mobileEdit = findViewById(R.id.et_palter_mobile);
        int buttonBackground;
        // Integer.parseInt throws NumberFormatException if the stored type is not numeric, and
        // unlisted numbers such as 4 fall into default and share the type 1 shape.
        switch (Integer.parseInt(LMApplication.getUType())) {
            default:
            case 1:
            case 3:
                buttonBackground = R.drawable.shape_corner_type1;
                break;

            case 2:
                buttonBackground = R.drawable.shape_corner_type2;
                break;

            case 5:
                buttonBackground = R.drawable.shape_corner_type5;
                break;

            case 6:
                buttonBackground = R.drawable.shape_corner_type6;
                break;
        }
        submitButton.setBackground(getDrawable(buttonBackground));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts the untrimmed text while doSubmit sends it trimmed, and this
                // 11-character check applies in both modes.
                if (mobileEdit.length() != 11) {
                    LMApplication.showToast(PAlterMobileActivity.this, "手机号码格式错误！");
                } else {
                    if ("1".equals(mode)) {
                        // The two fields are compared after trimming, but the rule check receives
                        // the untrimmed text of passwordEdit.
                        if (!passwordEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())) {
                            LMApplication.showToast(PAlterMobileActivity.this, "两次密码不一致!");
                        } else if (!checkPasswordRule(passwordEdit.getText().toString())) {
                            LMApplication.showToast(PAlterMobileActivity.this, "密码不符合规则，请按照规则重新输入!");
                        } else if (!checkPasswordRule(passwordEdit.getText().toString())) {
                            LMApplication.showToast(PAlterMobileActivity.this, "密码不符合规则，请按照规则重新输入!");
                        } else {
                            doSubmit();
                        }
                    } else {
                        doSubmit();
                    }
                }
            }
        });
    }

    public final void doSubmit() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        // In bind-only mode the stored password is re-sent, so the same endpoint serves both
        // modes.
        params.put("password", "1".equals(mode) ? newPasswordEdit.getText().toString().trim() : LMApplication.getPass());
        params.put("mobile", mobileEdit.getText().toString().trim());
        ApiRequester.request(this, "修改密码", "userService/updatePasswordPGJD", params, "正在修改", "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        // Code 1 parses the reply, codes 2 and 3 show result as a toast, and any
                        // other code is ignored.
                        switch (resultCode) {
                            case 1:
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // After a password change, confirming the dialog clears the
                                    // stored user data except the account and restarts login in a
                                    // fresh task, whereas binding alone just shows a toast and
                                    // opens ETabSpecNewActivity.
                                    if ("1".equals(mode)) {
                                        MessageDialog dialog = MessageDialog.create(PAlterMobileActivity.this);
                                        dialog.setMessage(json.optString("msg"));
                                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LMApplication.setUName("");
                                                LMApplication.setPass("");
                                                LMApplication.setUImage("");
                                                LMApplication.setUserInfo("");
                                                LMApplication.setUid("");

                                                Intent intent = new Intent(PAlterMobileActivity.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("flag", true);
                                                startActivity(intent);
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        LMApplication.showToast(PAlterMobileActivity.this, "手机号码绑定成功！");
                                        // No flags are set here, so this activity stays on the
                                        // back stack beneath ETabSpecNewActivity.
                                        Intent intent = new Intent(PAlterMobileActivity.this, ETabSpecNewActivity.class);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 2:
                            case 3:
                                LMApplication.showToast(PAlterMobileActivity.this, result);
                                break;
                        }
                    }
                });
    }

    /**
     * Returns true only when both tests pass. find() needs at least one character from the class
     * (ASCII or full-width punctuation, space, newline, carriage return or tab) anywhere, and
     * matches() needs 8 to 16 characters including a digit, a lowercase letter and an uppercase
     * letter. For example, "Abcdef1!" passes, "Abcdefg1" has no symbol and fails, and "Ab1!" is
     * too short.
     */
    public boolean checkPasswordRule(String password) {
        boolean isSymbol = Pattern.compile(
                "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t").matcher(password)
                .find();
        boolean isPassword = password.matches("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,16}$");
        return isSymbol && isPassword;

    }
}
