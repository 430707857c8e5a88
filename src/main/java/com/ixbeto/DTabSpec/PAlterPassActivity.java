/*
 * Lets the signed-in user set a new password. The submit handler checks the two fields in order
 * (both non-empty, both at least 8 characters, equal after trimming, no Chinese characters) and
 * only then calls updatePassword, which posts the trimmed password for the current uid. On success
 * the server's message is shown, and confirming it clears the stored session values and restarts
 * at LoginActivity in a fresh task. The checkbox listener switches both fields between plain and
 * masked text together.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.common.util.StringUtil;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "个人中心"---修改密码
 */

public class PAlterPassActivity extends MyActivity {

    /**
     * Assigned in initViews and read by both the toggle listener and the submit handler.
     */
    public EditText newPassEdit;
    public EditText confirmPassEdit;
    public CheckBox showPassCheck;

    /**
     * Reads the checkbox after the click has already flipped it, so checked means show the text
     * plainly and unchecked means mask it again.
     */
    public class PasswordToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (PAlterPassActivity.this.showPassCheck.isChecked()) {
                PAlterPassActivity.this.newPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                PAlterPassActivity.this.confirmPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                PAlterPassActivity.this.newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                PAlterPassActivity.this.confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    public TextView submitButton;

    /**
     * Recomputed on every updatePassword call, so its initial value is never sent.
     */
    public String apiPath = "";

    public final void updatePassword() {
        // Any app type other than "626" uses the PGJD path, which, unlike the other, starts with a
        // slash.
        apiPath = ("626".equals(LMApplication.getAppType())) ? "userService/updatePassword" : "/userService/updatePasswordPGJD";
        Map<String, String> map = new HashMap<>();
        // Trimmed to match the trimmed comparison in the submit handler; the length checks count
        // untrimmed text, so "1234567 " (8 characters) passes them and sends 7.
        String password = newPassEdit.getText().toString().trim();
        map.put("userId", LMApplication.getUid());
        map.put("password", password);
        ApiRequester.request(
                this,
                "修改密码",
                apiPath,
                map,
                "正在修改",
                "1",
                new ApiRequester.ResultCallback() {
                    @Override public void onResult(int resultCode, String result) {
                        switch (resultCode) {
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    MessageDialog dialog = MessageDialog.create(PAlterPassActivity.this);
                                    dialog.setMessage(jsonObject.optString("msg"));
                                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            // Clearing these stored values and starting
                                            // LoginActivity with NEW_TASK and CLEAR_TASK drops
                                            // this screen from the back stack, so the user must
                                            // sign in again with the new password.
                                            LMApplication.setPass("");
                                            LMApplication.setUid("");
                                            LMApplication.setUType("");
                                            LMApplication.setUImage("");
                                            LMApplication.setUName("");
                                            Intent intent = new Intent(PAlterPassActivity.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("flag", true);
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                break;
                            case 2:
                            case 3:
                                // Codes 2 and 3 show the server text as a toast; any other code is
                                // ignored.
                                LMApplication.showToast(PAlterPassActivity.this, result);
                                break;
                        }
                    }
                });
    }

    /**
     * Sets up the title bar, the password fields, the show-password toggle and the submit button,
     * which must exist before the submit handler reads them.
     */
    public final void initViews() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lmTitleView.setTitleName("修改密码");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        submitButton = (TextView) findViewById(R.id.tv_submit);
        newPassEdit = (EditText) findViewById(R.id.et_palterpass_newpass);
        confirmPassEdit = (EditText) findViewById(R.id.et_palterpass_pass);
        showPassCheck = (CheckBox) findViewById(R.id.xsmm);
        showPassCheck.setOnClickListener(new PasswordToggleListener());
        /* 设置按钮的样式 */
        int buttonBackground = R.drawable.shape_corner_type1;
        // User types 1, 2, 5 and 6 each pick their own corner shape; any other number keeps the
        // type1 default set above.
        switch (Integer.parseInt(LMApplication.getUType())) {
            case 1:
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
            @Override public void onClick(View v) {
                // The first failing check shows a toast and returns; for example an empty confirm
                // field with a filled new field stops at the second check.
                if (PAlterPassActivity.this.newPassEdit.length() == 0) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能为空!");
                    return;
                }
                if (PAlterPassActivity.this.confirmPassEdit.length() == 0) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能为空!");
                    return;
                }
                if (PAlterPassActivity.this.confirmPassEdit.length() < 8) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能少于8位!");
                    return;
                }
                if (PAlterPassActivity.this.newPassEdit.length() < 8) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能少于8位!");
                    return;
                }
                if (!PAlterPassActivity.this.confirmPassEdit.getText().toString().trim().equals(PAlterPassActivity.this.newPassEdit.getText().toString().trim())) {
                    LMApplication.showToast(PAlterPassActivity.this, "两次密码不一致!");
                    return;
                }
                // Only the confirm field is scanned, but it already equals the new password after
                // trimming, and trimming removes only whitespace, so this covers both fields.
                if (StringUtil.containsChinese(PAlterPassActivity.this.confirmPassEdit.getText().toString())) {
                    MessageDialog dialog = MessageDialog.create(PAlterPassActivity.this);
                    dialog.setMessage("密码包含中文字符，请重新输入！");
                    dialog.setPositiveButton("确定", null);
                    dialog.show();
                } else {
                    updatePassword();
                }
            }
        });
    }

    /**
     * The layout must be set before initViews looks up its views.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palterpass);
        initViews();
    }
}
