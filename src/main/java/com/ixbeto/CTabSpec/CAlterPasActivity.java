/*
 * Lets the user set a new password for one account. The account name to show comes from the "data"
 * intent extra, and the account id from "userId", both filled in by CAccountActivity. initViews
 * styles the submit button by user type and gates submission on local checks. submitNewPassword
 * then sends the trimmed password and closes the screen after the success dialog is confirmed.
 */
package com.ixbeto.CTabSpec;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import app.common.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CAlterPasActivity extends MyActivity {

    public TextView nickNameView;
    public EditText passwordInput;
    public TextView submitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calterpass);
        initViews();
    }

    public final void initViews(){
        //设置标题视图
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitView = (TextView) findViewById(R.id.tv_submit);
        // Same mapping as the account list: types 1, 2, 5 and 6 each get a shape, and any other
        // type keeps type1.
        int backgroundId = R.drawable.shape_corner_type1;
        switch (Integer.parseInt(LMApplication.getUType())) {
            case 1:
                backgroundId = R.drawable.shape_corner_type1;
                break;
            case 2:
                backgroundId = R.drawable.shape_corner_type2;
                break;
            case 5:
                backgroundId = R.drawable.shape_corner_type5;
                break;
            case 6:
                backgroundId = R.drawable.shape_corner_type6;
                break;
        }
        submitView.setBackground(getDrawable(backgroundId));
        nickNameView = (TextView) findViewById(R.id.tv_calter_nickName);
        passwordInput = (EditText) findViewById(R.id.et_calterpass_newpass);
        // Only displays the name. The request body uses the "userId" extra instead.
        nickNameView.setText(getIntent().getStringExtra("data"));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and input under 8 characters are rejected locally with a toast, and
                // no request is sent. These checks count the trimmed text that is sent.
                if (passwordInput.getText().toString().trim().length() == 0) {
                    LMApplication.showToast(CAlterPasActivity.this, "新密码不能为空!");
                } else if (passwordInput.getText().toString().trim().length() < 8) {
                    LMApplication.showToast(CAlterPasActivity.this, "新密码不能少于8位!");
                } else {
                    submitNewPassword();
                }
            }
        });
    }

    public final void submitNewPassword() {
        Map<String, String> params = new HashMap<>();
        // Taken from the starting intent on each submit, not stored in a field.
        params.put("userId", getIntent().getStringExtra("userId"));
        // The value sent is trimmed, as the length checked before submitting is.
        params.put("password", passwordInput.getText().toString().trim());
        // Callback states 1, 2 and 3 are handled. Any other code does nothing.
        ApiRequester.request(this, "修改密码", "userService/updatePassword", params,
                "正在修改", "1", new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                            {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    MessageDialog dialog = MessageDialog.create(CAlterPasActivity.this);
                                    // The server's "msg" field becomes the dialog text.
                                    dialog.setMessage(object.optString("msg"));
                                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The screen closes only when the dialog's confirm
                                            // button is pressed, not when the reply arrives.
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 2:
                            case 3:
                                // On states 2 and 3 the toast shows the returned text, and the
                                // screen stays open so the user can retry.
                                LMApplication.showToast(CAlterPasActivity.this, result);
                                break;
                        }
                    }
                });
    }
}
