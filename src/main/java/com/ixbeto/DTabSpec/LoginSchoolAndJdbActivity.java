/*
 * Runs a password-reset screen. The user types a phone number and the text shown in a captcha
 * image that is drawn on the device, then asks the server to send an SMS code. That response fills
 * the shared fields verifyCode and userId, which the completion button later reads: the typed or
 * auto-filled SMS code must equal verifyCode before a reset for userId is requested. onCreate must
 * set the layout before the title bar and views are bound, and it must bind verifyButton before
 * its countdown is restored.
 */
package com.ixbeto.DTabSpec;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.TimeButton.TimeButton;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.sms.SmsCodeObserver;
import app.net.ApiRequester;
import app.net.CaptchaGenerator;
import app.ui.statusbar.StatusBarConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSchoolAndJdbActivity extends AppCompatActivity {

    public TextView alterTextView;
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public TimeButton verifyButton;
    public SmsCodeObserver smsObserver;
    public EditText captchaInput;
    public ImageView captchaImage;
    public String captchaText;
    public String userId;
    public String verifyCode;
    /**
     * Needs the layout already set by onCreate, because every field here comes from findViewById.
     * Builds the first captcha, wires the three click handlers and registers the SMS observer.
     */
    public final void bindViews() {
        alterTextView = (TextView) findViewById(R.id.tv_login_alter);
        phoneInput = (EditText) findViewById(R.id.et_userTelPhone);
        verifyCodeInput = (EditText) findViewById(R.id.et_userVerify);
        verifyButton = (TimeButton) findViewById(R.id.btn_login_verify);
        captchaInput = (EditText) findViewById(R.id.et_phoneCodes);
        //显示图形验证码
        captchaImage = findViewById(R.id.iv_showCode);
        CaptchaGenerator.getInstance();
        captchaImage.setImageBitmap(CaptchaGenerator.getInstance().createImage());
        // Stored in lowercase and compared with lowercased input, so typing "AB3K" for an image of
        // "aB3k" matches.
        captchaText = CaptchaGenerator.getInstance().getCode().toLowerCase();
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picture and expected text are replaced together, so the text of the old image
                // stops matching once the image is tapped.
                captchaImage.setImageBitmap(CaptchaGenerator.getInstance().createImage());
                //获取验证码
                captchaText = CaptchaGenerator.getInstance().getCode().toLowerCase();
                Log.v("获取验证码！", "realCode");
            }
        });

        //点击发送验证码验证手机号检测图形验证码是否正确
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = phoneInput.getText().toString().trim();

                // Unlike the phone number this input is not trimmed, so a trailing space makes it
                // fail the comparison below.
                String captchaStr = captchaInput.getText().toString().toLowerCase();

                if (phoneStr.length()<1){
                    MessageDialog dialog= MessageDialog.create(LoginSchoolAndJdbActivity.this);
                    dialog.setMessage("请输入账号！");
                    dialog.setPositiveButton("确定",null);
                    dialog.show();
                    return;
                }

                if (captchaStr.length()<1) {

                    MessageDialog dialog= MessageDialog.create(LoginSchoolAndJdbActivity.this);
                    dialog.setMessage("请输入图形验证码!");
                    dialog.setPositiveButton("确定",null);
                    dialog.show();
                    return;
                }

                // Only a matching captcha triggers the SMS request. A mismatch shows a toast and
                // keeps the same image.
                if (captchaStr.equals(captchaText)) {
                    sendVerifySms(LoginSchoolAndJdbActivity.this, phoneStr);
                } else {
                    Toast.makeText(LoginSchoolAndJdbActivity.this, "图形验证码错误", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //点击完成，校验短信验证码，验证成功后提交重置密码
        alterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // length() here is the length of the EditText's current text.
                if (verifyCodeInput == null || verifyCodeInput.length() == 0) {

                    MessageDialog dialog= MessageDialog.create(LoginSchoolAndJdbActivity.this);
                    dialog.setMessage("请填写验证码");
                    dialog.setPositiveButton("确定",null);
                    dialog.show();
                    return;
                }

                // verifyCode stays null until an SMS request succeeds, and equals(null) is false,
                // so pressing complete before that always shows the wrong-code dialog.
                if (!verifyCodeInput.getText().toString().equals(verifyCode)) {

                    MessageDialog dialog= MessageDialog.create(LoginSchoolAndJdbActivity.this);
                    dialog.setMessage("验证码错误");
                    dialog.setPositiveButton("确定",null);
                    dialog.show();

                    return;
                }
                // userId comes from the same SMS response that supplied verifyCode.
                resetPassword(LoginSchoolAndJdbActivity.this,userId);
            }

        });



        //接收验证码并自动显示在输入框中
        smsObserver = new SmsCodeObserver(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                verifyCodeInput.setText((String) msg.obj);
            }
        });
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true, smsObserver);
    }

    //重置密码
    public final void resetPassword(final Context context, final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // Cases 1, 2 and 3 are handled below. Any other responseNo does nothing.
        ApiRequester.request(context, "重置密码","userService/updatePasswordPGJD", params,"正在重置密码", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int responseNo, String responseStr) {
                switch (responseNo) {
                    case 1: {
                        try {
                            // If the body is not valid JSON, only a stack trace is printed and the
                            // user sees no dialog.
                            JSONObject object = new JSONObject(responseStr);
                            MessageDialog dialog = MessageDialog.create(context);
                            dialog.setMessage(object.optString("msg"));
                            // Confirming the result dialog closes the activity.
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(context);
                        // The raw response string is shown as the message.
                        dialog.setMessage(responseStr);
                        dialog.setPositiveButton("确定", null);
                        dialog.show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * The back arrow closes the screen. The title bar and status bar get the same colour so they
     * look like one band, with dark status-bar icons.
     */
    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lmTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitleRelativeLayoutColor("#D53C3E");

        StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
        statusBarConfig.setStatusBarColor("#D53C3E");
        statusBarConfig.setDarkFont(true);
        statusBarConfig.setFitsSystemWindows(true);
        statusBarConfig.setFullScreen(false);
        statusBarConfig.init();
    }

    public final void sendVerifySms(final Context context, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("loginName", phone);
        // The same phone number is also sent in the params map under "loginName".
        ApiRequester.request(context, "验证手机号码","userService/validation/sendSmsPGJD?loginName" + phone, params,"正在发送验证码", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int responseNo, String responseStr) {
                switch (responseNo) {
                    case 1: {
                        try {
                            JSONObject object = new JSONObject(responseStr);
                            // optString gives an empty string for a missing key. Each later
                            // successful response overwrites both values, so only the most recent
                            // code and userId are used.
                            verifyCode = object.optString("codeNum");
                            userId = object.optString("userId");
                            MessageDialog dialog = MessageDialog.create(context);
                            dialog.setMessage(object.optString("msg"));
                            dialog.setPositiveButton("确定", null);
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(context);
                        dialog.setMessage(responseStr);
                        dialog.setPositiveButton("确定", null);
                        dialog.show();
                        break;
                    }
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and bindViews call findViewById.
        setContentView(R.layout.activity_alter_xx_jdb_password);
        initTitleBar();
        bindViews();
        // This must run after bindViews, which assigns verifyButton.
        verifyButton.restoreCountdown(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The button's countdown state is saved here so that restoreCountdown in a later onCreate
        // can pick it up.
        verifyButton.saveState();
        StatusBarConfig.with(this).destroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration happens only in bindViews, which runs from onCreate. Once the activity has
        // been paused, incoming SMS are no longer filled in automatically for the rest of this
        // instance's life.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

}
