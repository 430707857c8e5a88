/*
 * Resets a forgotten password in three steps that share state through fields. First, the typed
 * text must match a locally drawn image code (captchaCode) before an SMS code is requested.
 * Second, a successful SMS request stores the server's codeNum and userId in smsCode and userId.
 * Third, submit compares the typed code with smsCode and posts the new password with userId to
 * userService/updatePassword. A content observer on the SMS provider, registered in setupViews and
 * removed in onPause, copies codes it reports into the verification field.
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

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.TimeButton.TimeButton;
import com.tianyou.jindu.R;

import app.ui.statusbar.StatusBarConfig;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;
import app.net.CaptchaGenerator;
import app.sms.SmsCodeObserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 重置密码
 * 
 */
public class LoginPasswordActivity extends AppCompatActivity {
	public EditText phoneInput;
	public EditText newPasswordInput;
	public EditText verifyCodeInput;
    public TimeButton sendCodeButton;
	public SmsCodeObserver smsObserver;
	public TextView submitButton;
	public String userId;
	public String smsCode;
	public ImageView captchaImage;
	public EditText captchaInput;
    public String captchaCode; //验证码内容
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		setupTitleBar();
		setupViews();
		// This must come after setupViews, which assigns sendCodeButton.
		sendCodeButton.restoreCountdown(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The countdown state is saved on destroy so that a recreated screen can resume it in
		// onCreate.
		sendCodeButton.saveState();
		StatusBarConfig.with(this).destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(smsObserver);
	}
  
	public final void setupTitleBar() {
		LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lmTitleView);
		lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//返回
				finish();
			}
		});
		lMTitleView.setTitleRelativeLayoutColor("#D53C3E");
		StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
		statusBarConfig.setStatusBarColor("#D53C3E");
		statusBarConfig.setFullScreen(true);
		statusBarConfig.setDarkFont(true);
		statusBarConfig.setTransparent(false);
		statusBarConfig.init();
	}
    
	public final void setupViews() {
		submitButton = (TextView) findViewById(R.id.tv_login_alter);
		phoneInput = (EditText) findViewById(R.id.et_userTelPhone);
		newPasswordInput = (EditText) findViewById(R.id.et_userNewPWD);
		verifyCodeInput = (EditText) findViewById(R.id.et_userVerify);
		sendCodeButton = (TimeButton) findViewById(R.id.btn_login_verify);
		captchaInput = (EditText)findViewById(R.id.et_phoneCodes);
        captchaImage = (ImageView)findViewById(R.id.iv_showCode);
        captchaImage.setImageBitmap(CaptchaGenerator.getInstance().createImage());
        // Lowercasing this and the typed text makes the check case-insensitive; the typed text is
        // not trimmed, so a trailing space fails the match.
        captchaCode = CaptchaGenerator.getInstance().getCode().toLowerCase();//创建一个和图片比对的字符串
        // Tapping the image draws a new code, and the old answer stops matching.
        captchaImage.setOnClickListener(new View.OnClickListener() {//验证码点击刷新
	      @Override
	      public void onClick(View view) {
		      captchaImage.setImageBitmap(CaptchaGenerator.getInstance().createImage());
		      captchaCode = CaptchaGenerator.getInstance().getCode().toLowerCase();//创建一个和图片比对的字符串
		      Log.v("获取验证码！", "realCode" + captchaCode);
	      }
        });
		
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneInput.getText().toString().trim();
				String yanzheng = captchaInput.getText().toString().toLowerCase();
				// The phone must be exactly 11 characters after trimming; "1380000000" (10) shows
				// the phone dialog before the image code is even looked at.
				if (phone.length() == 11) {//手机验证
					if (yanzheng.length() >= 1) {
						// Only a matching image code sends an SMS request; an empty entry gets a
						// dialog and a wrong one gets a short toast.
						if (yanzheng.equals(captchaCode)) {
                            requestSmsCode(phone);
                        } else {
							Toast.makeText(LoginPasswordActivity.this, "图形验证码错误",0).show();
						}
					} else {
						MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
						dialog.setMessage("请输入图形验证码!");
						dialog.setPositiveButton("确定", null);
						dialog.show();
					}
				} else {
					MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
					dialog.setMessage("请输入11位数手机号");
					dialog.setPositiveButton("确定", null);
					dialog.show();
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneInput.getText().toString().trim();
				String newPassword = newPasswordInput.getText().toString().trim();
				// Checks run in order: an 11-character phone, a password of at least 6 characters,
				// a non-empty code, then a code equal to smsCode.
				if (phone == null || phone.length() == 0 || phone.length() != 11) {
					MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
					dialog.setMessage("请输入11位数手机号");
					dialog.setPositiveButton("确定", null);
					dialog.show();
				} else if (newPassword == null || newPassword.length() == 0 || newPassword.length() < 6) {
					MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
					dialog.setMessage("请输入6-16新密码");
					dialog.setPositiveButton("确定", null);
					dialog.show();
				} else {
					if (verifyCodeInput == null || verifyCodeInput.length() == 0) {
						MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
						dialog.setMessage("请填写验证码");
						dialog.setPositiveButton("确定", null);
						dialog.show();
					} else if (!verifyCodeInput.getText().toString().equals(smsCode)) {
						MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
						dialog.setMessage("验证码错误");
						dialog.setPositiveButton("确定", null);
						dialog.show();
					} else {
						resetPassword(LoginPasswordActivity.this, phone, newPassword);
					}
				}
			}
		});
		
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so handleMessage can update the view directly.
		smsObserver = new SmsCodeObserver(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The observer is expected to put the code as a String in msg.obj; the cast
					// fails on any other type.
					verifyCodeInput.setText((String)msg.obj);
				}
			});
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
	}
	
	public final void resetPassword(final Context context, final String phone, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("password", password);
		// userId is the value stored by the last successful SMS request; the phone number itself
		// is not sent.
		params.put("userId",userId);
		ApiRequester.ResultCallback resultCallback = new ApiRequester.ResultCallback() {
				@Override
				public void onResult(int resultStatus, String resultObject) {
					switch (resultStatus) {
						case 1:
							// The phone is saved as the account only after the server accepts the
							// reset.
							LMApplication.setAccount(phone);
							try {
								JSONObject object = new JSONObject(resultObject);
								MessageDialog dialog = MessageDialog.create(context);
								dialog.setMessage(object.optString("msg"));
								// Confirming the server's message closes the screen and returns to
								// the previous one.
								dialog.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											finish();
										}
									});
								dialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						case 2:
						case 3:
							MessageDialog dialog = MessageDialog.create(context);
							dialog.setMessage(resultObject);
							dialog.setPositiveButton("确定", null);
							dialog.show();
							break;
					}
				}
			};
		ApiRequester.request(context, "找回密码", "userService/updatePassword", params, "正在重置密码", "1", resultCallback);
	}
    
	public final void requestSmsCode(String phone) {
		Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);

		ApiRequester.ResultCallback resultCallback = new ApiRequester.ResultCallback() {
				@Override
				public void onResult(int resultStatus, String resultObject) {
					switch (resultStatus) {
						case 1:
							// The countdown starts before the reply is parsed, so it still runs if
							// the JSON cannot be read.
							sendCodeButton.startCountdown();
							try {
								JSONObject object = new JSONObject(resultObject);
								// A later successful request overwrites both values, so only the
								// newest code passes the submit check.
								smsCode = object.optString("codeNum");
								userId = object.optString("userId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						case 2:
						case 3:
							MessageDialog dialog = MessageDialog.create(LoginPasswordActivity.this);
							dialog.setMessage(resultObject);
							dialog.setPositiveButton("确定", null);
							dialog.show();
							break;
					}
				}
			};
        ApiRequester.request(LoginPasswordActivity.this, "验证码", "userService/validation/sendSms", params, "正在获取验证码", "1", resultCallback);//发送验证码
	}
	
}
