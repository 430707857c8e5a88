/*
 * Lets a signed-in user set a new password. initTitleAndViews wires the title bar and both fields.
 * The submit handler checks the entries in order: not empty, trimmed length of at least 8 for
 * each, trimmed texts equal, and no Chinese characters. It stops at the first failure with a toast
 * or dialog and calls updatePassword only when every check passes. updatePassword sends the user
 * id and trimmed password. Both the back control and a reply whose code is not "1" clear session
 * values held in LMApplication and open a login screen in a fresh task.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.net.ApiRequester;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PAlterWeekPassActivity extends MyActivity {

    /**
     * Bound to the et_palterpass_newpass view; its trimmed text is the value sent to the server.
     */
    public EditText confirmPasswordEdit;  // 确认密码
    /**
     * Bound to et_palterpass_pass; the empty check and the Chinese-character check read this
     * field.
     */
    public EditText newPasswordEdit;  // 新密码
    /**
     * Switches both fields between plain and masked display through PasswordToggleListener.
     */
    public CheckBox showPasswordCheckBox;
    public TextView submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palter_week_pass);
        this.initTitleAndViews();
    }

    /**
     * Must run after setContentView, since every findViewById here reads the layout set in
     * onCreate.
     */
    public final void initTitleAndViews() {
        LMTitleView lMTitleView=findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("修改密码");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The back control does not simply finish; it asks for confirmation and, on 确定, logs the
        // user out.
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = MessageDialog.create(PAlterWeekPassActivity.this);
                dialog.setMessage("确认退出？");
                dialog.setPositiveButton("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing these stored values ends the session before the login screen
                        // opens; choosing 取消 leaves them untouched.
                        LMApplication.setUid("");
                        LMApplication.setAccount("");
                        LMApplication.setPass("");
                        LMApplication.setUType("");
                        LMApplication.setUName("");
                        LMApplication.setUImage("");
                        Intent intent = new Intent(PAlterWeekPassActivity.this, LoginYKNewActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so
                        // pressing back cannot return here after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("flag", true);
                        startActivity(intent);
                    }
                });
                dialog.setNegativeButton("取消",null);
                dialog.show();
            }
        });
        submitButton = findViewById(R.id.tv_submit);
        confirmPasswordEdit=findViewById(R.id.et_palterpass_newpass);
        newPasswordEdit=findViewById(R.id.et_palterpass_pass);
        showPasswordCheckBox=findViewById(R.id.xsmm);
        showPasswordCheckBox.setOnClickListener(new PasswordToggleListener());
        submitButton.setBackground(this.getDrawable(R.drawable.shape_corner_type1));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // length() counts raw characters, so a field holding only spaces passes here but
                // fails the trimmed length check below.
                if (newPasswordEdit.length() == 0) {
                    LMApplication.showToast(PAlterWeekPassActivity.this, "新密码不能为空!");
                    return;
                }
                if (newPasswordEdit.length() == 0) {
                    LMApplication.showToast(PAlterWeekPassActivity.this, "新密码不能为空!");
                    return;
                }
                // Length counts the trimmed text, which is what is compared and sent.
                if (newPasswordEdit.getText().toString().trim().length() < 8) {
                    LMApplication.showToast(PAlterWeekPassActivity.this, "新密码不能少于8位!");
                    return;
                }
                // The confirmation is held to the same 8-character minimum, so a short one is
                // rejected before the two texts are compared.
                if (confirmPasswordEdit.getText().toString().trim().length() < 8) {
                    LMApplication.showToast(PAlterWeekPassActivity.this, "新密码不能少于8位!");
                    return;
                }
                // Example: "abcdefgh " and "abcdefgh" count as equal because both sides are
                // trimmed before comparing.
                if (!newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
                    LMApplication.showToast(PAlterWeekPassActivity.this, "两次密码不一致!");
                    return;
                }
                // This check reads the untrimmed text and runs last, so its dialog appears only
                // once the lengths and equality already hold.
                if (StringUtil.containsChinese(newPasswordEdit.getText().toString())) {
                    MessageDialog dialog = MessageDialog.create(PAlterWeekPassActivity.this);
                    dialog.setMessage("密码包含中文字符，请重新输入！");
                    dialog.setPositiveButton("确定",null);
                    dialog.show();
                    return;
                }
                updatePassword();
            }
        });
    }

    /**
     * checkbox 点击显示密码和隐藏密码的监听
     */
    public class PasswordToggleListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The box state is read after the click has toggled it: checked shows both fields as
            // plain text, unchecked masks them.
            if (showPasswordCheckBox.isChecked()) {
                confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * The userId comes from LMApplication, so this relies on a uid having been stored earlier.
     */
    public final void updatePassword() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        params.put("password", confirmPasswordEdit.getText().toString().trim());
        // The callback's what value selects the handling: 1 parses result as a JSON body, 2 shows
        // a retry toast, 3 a timeout toast, and any other value does nothing.
        ApiRequester.request(this, "修改密码", "userService/updatePassword", params, "正在修改", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int what, String result) {
                switch (what) {
                    case 1:
                        try {
                            JSONObject json = new JSONObject(result);
                            MessageDialog dialog;
                            // optString returns an empty string when code is absent, so a missing
                            // code takes the else branch. With code "1" the dialog's button only
                            // writes a log line.
                            if ("1".equals(json.optString("code"))) {
                                dialog = MessageDialog.create(PAlterWeekPassActivity.this);
                                dialog.setMessage(json.optString("msg"));
                                dialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e("修改失败", "修改失败");
                                    }
                                });
                            } else {
                                dialog = MessageDialog.create(PAlterWeekPassActivity.this);
                                dialog.setMessage(json.optString("msg"));
                                dialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the back-control logout, the stored account is
                                        // not cleared here, and the user is sent to LoginActivity
                                        // instead of LoginYKNewActivity.
                                        LMApplication.setPass("");
                                        LMApplication.setUid("");
                                        LMApplication.setUType("");
                                        LMApplication.setUImage("");
                                        LMApplication.setUName("");
                                        Intent intent = new Intent(PAlterWeekPassActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("flag", true);
                                        startActivity(intent);
                                    }
                                });
                            }
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LMApplication.showToast(PAlterWeekPassActivity.this, "修改失败，请重试！");
                        }
                        break;
                    case 2:
                        LMApplication.showToast(PAlterWeekPassActivity.this, "修改失败，请重试！");
                        break;
                    case 3:
                        LMApplication.showToast(PAlterWeekPassActivity.this, "系统连接超时，请重试！");
                        break;
                }
            }
        });
    }



}
