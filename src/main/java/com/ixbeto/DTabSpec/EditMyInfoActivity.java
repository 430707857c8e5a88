/*
 * Shows and edits the signed-in user's profile on one screen. On each resume, users of type "1"
 * have their profile fetched from the server, and the views are filled with masked phone and ID
 * numbers. Tapping the avatar leads to a gallery pick, then a square crop, then an upload of the
 * cropped bitmap as a base64 JPEG; the server's reply goes into imagePathView. The save button
 * reads that path, the e-mail field and the sex label back from the views, validates the e-mail
 * through checkEmail and the mailValid field, and posts the update. photoBitmap is shared state:
 * once a crop arrives, later reloads show it instead of the server image.
 */
package com.ixbeto.DTabSpec;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.support.listdialog.ListDialog;
import app.common.image.ImageLoader;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyInfoActivity extends MyActivity {

	public TextView phoneView;
	public TextView idCardView;
	public TextView mailView;
	public TextView deptView;
	public TextView sexView;
	public TextView firstLoginView;
	public TextView lastLoginView;
	public TextView nicknameView;
	public CircleImageView avatarImage;
	public Button saveButton;
	public TextView imagePathView;
	public EditText mailEditText;
	/**
	 * Set only from the crop result. Once non-null, loadUserInfo shows it instead of downloading
	 * the server avatar, so a reload on return from the crop screen keeps the new picture.
	 */
	public Bitmap photoBitmap;
	/**
	 * Holds "1" or "0" and is written only by checkEmail; it is null until the first save attempt.
	 */
	public String mailValid;
	public String imagePath;

	public final void loadUserInfo() {
		// Loads the user identified by LMApplication.getUid(). The callback ignores every code
		// except 1, which the other handlers in this class treat as success.
		ApiRequester.request(this, "获取用户信息", "userService/getUser/", null, "正在加载", "1",
				LMApplication.getUid(), new ApiRequester.ResultCallback() {
					@Override
					public void onResult(int httpCode, String response) {
						if (httpCode != 1)
							return;
						try {
							JSONObject jo=new JSONObject(response).optJSONObject("user");


							String head=jo.optString("picImg");
							if (photoBitmap != null){
								avatarImage.setImageBitmap(photoBitmap);
							}else {
								ImageLoader.getInstance(EditMyInfoActivity.this).displayImage(avatarImage, head, R.mipmap.default_head);
							}

							nicknameView.setText(jo.optString("userName"));
							if(LMApplication.isValid(jo.optString("mobile"))){

								// Only 11-character numbers are masked, and other lengths are
								// shown as they are. For example, 13812345678 keeps the characters
								// at 0–3 and 7–10, so it becomes 1381****5678 (three hidden
								// characters replaced by four stars).
								if(11==jo.optString("mobile").length()){
									String mobile=jo.optString("mobile").substring(0, 4)+"****"+jo.optString("mobile").substring(7,11);
									phoneView.setText(mobile);
								}else{
									phoneView .setText(jo.optString("mobile"));
								}





							}
							if(LMApplication.isValid(jo.optString("email"))){

								mailView.setText(jo.optString("email"));
							}
							if(LMApplication.isValid(jo.optString("deptName"))){

								deptView.setText(jo.optString("deptName"));
							}
							if(LMApplication.isValid(jo.optString("idCard"))){

								// Keeps the first 6 and the last 4 characters, so an 18- or a
								// 15-character number shows 18.
								String  a=jo.optString("idCard").substring(0, 6)+"********"+jo.optString("idCard").substring(jo.optString("idCard").length() - 4) ;
								idCardView.setText(a);
							}
							// optInt gives 0 when "sex" is absent, so a missing value falls to the
							// unset label, just like any code other than 1 or 2.
							int sex=jo.optInt("sex");
							if(sex==1){
								sexView.setText("男");
							}else if(sex==2){
								sexView.setText("女");
							}else{
								sexView.setText("未设置性别");
							}
							// getLong throws JSONException when a key is absent. The catch below
							// then leaves both login-time views unchanged, while the views filled
							// above keep their new text.
							String sTim1 =LMApplication.formatTime(jo.getLong("lastLoginTime")) ;
							String sTim2 =LMApplication.formatTime(jo.getLong("createTime")) ;
							lastLoginView.setText(sTim1);
							firstLoginView.setText(sTim2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	/**
	 * Prefixes the encoded JPEG with a data-URI header. The server's reply on success is kept in
	 * imagePathView, and the save button later sends that reply as imagePath.
	 */
	public final void uploadAvatar(Bitmap bitmap) {
		String base64="";
		if(bitmap!=null){
			base64="data:image/jpeg;base64," + encodeBitmapToBase64(bitmap);

		}


		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("base64",base64);
		parameters.put("path","userImg");
		if(base64!=null){

			ApiRequester.request(this, "上传头像", "userService/uploadImage", parameters, null, "1", new ApiRequester.ResultCallback() {
				@Override
				public void onResult(int httpCode, String response) {
					switch (httpCode) {
						case 1:
							Log.e("上传头像","成功");
							imagePathView.setText(response);

							break;
						case 2:
							Toast.makeText(EditMyInfoActivity.this, "头像上传至服务器失败", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							MessageDialog dialog2 = MessageDialog.create(EditMyInfoActivity.this);
							dialog2.setMessage(response);
							dialog2.setPositiveButton("确定", null);
							dialog2.show();
							break;
						default:
							break;
					}

				}
			});

		}

	}

	/**
	 * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps lines. It
	 * returns null for a null image or an IOException. toByteArray still works after close,
	 * because closing a ByteArrayOutputStream has no effect.
	 */
	public static String encodeBitmapToBase64(Bitmap image) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (image != null) {
				baos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editmyinfo);

		initTitleView();
		initViews();
	}



	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including the return from the gallery or crop screens, so the
		// profile is fetched again each time. Other user types keep the layout's default texts.
		if("1".equals(LMApplication.getUType())){

			loadUserInfo();
		}


	}


	public final void initTitleView() {
		LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}


	public final void initViews() {
		avatarImage = (CircleImageView)findViewById(R.id.iv_pinfo_person1);
		nicknameView = (TextView)findViewById(R.id.tv_pinfo_nick);
		phoneView = (TextView)findViewById(R.id.tv_pinfo_phone);
		idCardView = (TextView)findViewById(R.id.tv_pinfo_idcard);
		mailView = (TextView)findViewById(R.id.tv_pinfo_mail);
		firstLoginView = (TextView)findViewById(R.id.tv_pinfo_firsttime);
		lastLoginView = (TextView)findViewById(R.id.tv_pinfo_lasttime);
		deptView=(TextView)findViewById(R.id.tv_pinfo_dept);
		sexView=(TextView)this.findViewById(R.id.sexTextView);
		// Looks up the same view id as mailView, so the e-mail written by loadUserInfo is the text
		// the save handler reads and validates.
		mailEditText = (EditText)this.findViewById(R.id.tv_pinfo_mail);
		imagePathView = (TextView)this.findViewById(R.id.tv_pinfo_imagePath);

		// User types "6" and "5" have the row with id jigouRelativeLayout hidden.
		if(LMApplication.getUType().equals("6") ||LMApplication.getUType().equals("5")){
			findViewById(R.id.jigouRelativeLayout).setVisibility(View.GONE);
		}




			avatarImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("5555", "onClick: " );
					openPhotoDialog();
				}
			});

		saveButton = (Button)findViewById(R.id.tv_pinfo_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Holds the server reply from a successful avatar upload. Without an upload, it is
				// whatever imagePathView showed before.
				imagePath = imagePathView.getText().toString();
				String mail = mailEditText.getText().toString().trim();
				String sexText=sexView.getText().toString().trim();
				// Turns the label back into a code: 男 gives "1", 女 gives "2", and anything else,
				// including the unset label, gives "3".
				String sexCode="";
				if("男".equals(sexText)){
					sexCode="1";
				}else if("女".equals(sexText)){
					sexCode="2";
				}else{
					sexCode="3";
				}
				// Must run before mailValid is read, because it sets that field. An empty field
				// fails the pattern, so saving needs a well-formed address.
				checkEmail(mail);
				if(!"1".equals(mailValid)){
					Toast.makeText(EditMyInfoActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				}else{
					// 提交
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("mail", mail);
					parameters.put("sex",sexCode);
					parameters.put("imagePath", imagePath);
					parameters.put("userId", LMApplication.getUid());

					ApiRequester.request(EditMyInfoActivity.this, "修改用户信息", "userService/updateUserInfo", parameters, null, "1", new ApiRequester.ResultCallback() {
								@Override
								public void onResult(int httpCode, String response) {
									switch (httpCode) {
										case 1:
											Log.e("修改信息","成功");
											try {
												JSONObject jo=new JSONObject(response);
												String msg=jo.optString("msg");
												Toast.makeText(EditMyInfoActivity.this, "更新用户信息成功", Toast.LENGTH_SHORT).show();
												// Stores the uploaded path app-wide and then opens
												// PMyInfoActivity; this screen is not finished and
												// stays on the back stack.
												LMApplication.setUImage(imagePath);

												Intent intent=new Intent(EditMyInfoActivity.this,PMyInfoActivity.class);
												EditMyInfoActivity.this.startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											break;
										case 2:
											Toast.makeText(EditMyInfoActivity.this, "更新用户信息失败", Toast.LENGTH_SHORT).show();
											break;
										case 3:
											MessageDialog dialog2 = MessageDialog.create(EditMyInfoActivity.this);
											dialog2.setMessage(response);
											dialog2.setPositiveButton("确定", null);
											dialog2.show();
											break;
										default:
											break;
									}
								}
							}
					);


				}
			}
		});
	}
	/**
	 * 弹出选择照片对话框
	 */
	public final void openPhotoDialog() {
		// Only the gallery entry in the inflated layout gets a listener. It starts a pick with
		// request code 1 and closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView tv_gallery = (TextView) view.findViewById(R.id.tv_select_gallery);

		tv_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});


		dialog.setView(view);
		dialog.show();
	}

	// 1：相册选择，2：外部存储中的 head.jpg，3：裁剪结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					Uri uri1 = data.getData();
					cropImage(uri1);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// Crops a fixed file named head.jpg at the root of external storage.
					File f = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
					Uri uri = Uri.fromFile(f);
					cropImage(uri);
				}
				break;
			case 3:
				if (data != null) {
					final Bundle extras = data.getExtras();
					// The cropped bitmap arrives in the "data" extra because cropImage sets
					// return-data. Case 3 does not check resultCode; it relies only on data and
					// that extra being present.
					photoBitmap = extras == null ? null : extras.getParcelable("data");
					if (photoBitmap != null) {
						// Uploads first, then shows the bitmap at once, without waiting for the
						// server reply.
						uploadAvatar(photoBitmap);
						avatarImage.setImageBitmap(photoBitmap);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop action for a 1:1 selection scaled to 150×150 and returned inline rather
	 * than saved to a file. The result comes back to onActivityResult as request 3.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Puts the same kind of value in the text and the tag; only the text is read back by the save
	 * handler.
	 */
	public void setTextWithTag(TextView textView, String value1, String value2) {
		textView.setText(value1);
		textView.setTag(value2);
	}

	// 邮箱格式正确时 mailValid 为 "1"，否则为 "0"
	public final void checkEmail(String str) {

		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(str);
		boolean isMatched = matcher.matches();

		if (isMatched) {
			System.out.println("OK");
			this.mailValid="1";
		} else {
			System.out.println("Err");
			this.mailValid="0";
		}

	}


	/**
	 * Offers the two sex options in a list dialog. The choice sets sexView's text, which the save
	 * button maps back to "1" or "2"; names is a plain copy of items.
	 */
	public void jiancejieguo(View view) {
		ListDialog listDialog = new ListDialog(this);
		listDialog.setCancelText("取消");
		final String[] items = { "男", "女" };
		String[] names = new String[items.length];
		for (int k = 0; k < items.length; k++)
			names[k] = items[k];
		listDialog.setItems(names);
		listDialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				setTextWithTag(sexView, items[position], items[position]);
			}
		});
		listDialog.show();
	}
}
