/*
 * Binds a third-party login to an account: it reads the JSON passed in the launching Intent's
 * "data" extra and checks the account and password typed on submit. It then posts them to
 * loginService/bindAccount together with that JSON's access_token, openid and loginType. On status
 * 1 the returned "user" object goes to LoginActivity.loginWithUser; on status 2 or 3 the server
 * text appears in a dialog. setupViews assigns the input fields that requestBindAccount later
 * reads, so it must run before any submit click.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.tianyou.jindu.R;

import app.ui.statusbar.StatusBarConfig;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于绑定账号(第三方登录)
 * 
 */
public class LoginBindActivity extends AppCompatActivity {
	public TextView submitButton;
	public EditText newPasswordInput;
	public EditText accountInput;
	/**
	 * Its checked state is sent as isUserheadImg, "1" when checked and "0" otherwise.
	 */
	public CheckBox agreeCheckBox;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginbind);
		StatusBarConfig statusBarConfig = StatusBarConfig.with(this);
		statusBarConfig.setStatusBarColor("#D53C3E");
		statusBarConfig.setFullScreen(true);
		statusBarConfig.setDarkFont(true);
		statusBarConfig.setTransparent(false);
		statusBarConfig.init();
        setupTitleBar();
		setupViews();
    }
    
	public final void setupTitleBar() {
		LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
		lMTitleView.setTitleRelativeLayoutColor("#D53C3E");
		lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		// Back opens LoginActivity explicitly and then finishes this screen, so the user lands on
		// the login page whatever screen came before.
		lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//返回
				Intent intent = new Intent(LoginBindActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	public final void setupViews() {
		 try {
			// If the extra is not valid JSON, the JSONException skips every line below, so no
			// fields are assigned and the submit button gets no listener.
			JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
			 agreeCheckBox = (CheckBox) findViewById(R.id.cbCheckBox);
			 submitButton = (TextView) findViewById(R.id.tv_submit);
			 newPasswordInput = (EditText) findViewById(R.id.et_palterpass_newpass);
			 accountInput = (EditText) findViewById(R.id.et_palterpass_pass);
			 submitButton.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View view) {
						 int accountLength = accountInput.length();
						 int passWordLength = newPasswordInput.length();
						 // Checks run in order and stop at the first failure, so account "a" with
						 // password "12345" shows only the password toast.
						 if (accountLength < 1) {
							 LMApplication.showToast(LoginBindActivity.this, "账号不能为空!");
						 } else if (passWordLength < 6) {
							 LMApplication.showToast(LoginBindActivity.this, "密码不能少于6位!");
						 } else {
							 String isUserHeadImgTrue;
							 boolean isUserHeadImgChecked = agreeCheckBox.isChecked();
							 if (isUserHeadImgChecked) {
								 isUserHeadImgTrue = "1";
							 } else {
								 isUserHeadImgTrue = "0";
							 }
							 // optString returns "" for a missing key, so an absent token, openid
							 // or type is sent as an empty string rather than failing.
							 requestBindAccount(data.optString("access_token"), data.optString("openid"), data.optString("loginType"), isUserHeadImgTrue);
						 }

					 }
				 });
		 }
		 catch (JSONException e) {
			 e.printStackTrace();
		 }
	}
	
	public final void requestBindAccount(String access_token, String openid, String loginType,String isUserheadImg) {
		 Map<String, String> params = new HashMap<>();
		 // Both values are trimmed here, while the length checks on submit counted the untrimmed
		 // text.
		 params.put("username", accountInput.getText().toString().trim());
		 params.put("password", newPasswordInput.getText().toString().trim());
	     params.put("access_token", access_token);
		 params.put("openid", openid);
		 params.put("loginType", loginType);
		 params.put("isUserheadImg", isUserheadImg);
	     
		 ApiRequester.ResultCallback resultCallback = new ApiRequester.ResultCallback() {
				 @Override
				 public void onResult(int resultStatus, String dataString) {
					 // Statuses other than 1, 2 and 3 fall through with no feedback.
					 switch (resultStatus) {
						 case 1:
							 try {
								 JSONObject userObject = new JSONObject(dataString).optJSONObject("user");
								 // The password is read again from the field when the reply
								 // arrives, so it is whatever the field holds at that moment.
								 LoginActivity.loginWithUser(userObject, LoginBindActivity.this, "正在登录",newPasswordInput.getText().toString().trim());

								 Log.e("dataString-----",dataString);
							 } catch (JSONException e) {
								 e.printStackTrace();
							 }

							 break;

						 case 2:
						 case 3:
							 MessageDialog dialog = MessageDialog.create(LoginBindActivity.this);
							 dialog.setMessage(dataString);
							 dialog.setPositiveButton("确定", null);
							 dialog.show();
							 break;
					 }
				 }

				 };
	    ApiRequester.request(LoginBindActivity.this, "绑定账号",
							 "loginService/bindAccount", params, "正在修改", "1",resultCallback);
	     
		 }
}
