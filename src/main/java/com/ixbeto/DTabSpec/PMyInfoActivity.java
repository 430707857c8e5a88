/*
 * Shows the signed-in user's profile and runs a face-match real-name check. On each resume the
 * avatar is loaded and the labels are filled either from a server request (user type "1") or from
 * values cached in LMApplication. The check is a chain of activity results. The button starts the
 * camera writing head.jpg (request 2), and that file goes to a crop activity (request 3). The
 * returned bitmap is Base64-encoded and sent to VerifyFace on a worker thread. A match leads to
 * updateSmrz, which records the result on the server and swaps the button for the "是" label.
 */
package com.ixbeto.DTabSpec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.data.request.RequestEncoder;
import app.common.image.ImageLoader;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;
import app.cloud.RequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMyInfoActivity extends MyActivity {

    public CircleImageView avatar;
    public Button smrzButton;
    public TextView mailText, deptText, idCardText, lastTimeText, firstTimeText, phoneText, smrzText, nickText;

    /**
     * Created while the activity is constructed on the main thread, so runnables that the
     * verifyFace worker posts to it run on the UI thread, where views may be touched.
     */
    public final Handler handler = new Handler();
    /**
     * Written by the worker thread in verifyFace and read by the runnable it posts; each
     * verification overwrites it.
     */
    public String verifyResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyinfo);
        initTitleBar();
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and updateSmrz calls onResume directly, so the avatar and labels
        // are reloaded after a passed check as well as when returning to the screen.
        ImageLoader.getInstance(this).displayImage(avatar, LMApplication.getUImage(),
                R.mipmap.default_head);
        // Type "1" users get fresh, masked values from the server. Other types get the cached
        // values unmasked, and their mail and ID-card labels keep their layout text.
        if("1".equals(LMApplication.getUType())) { // 从网络获取用户信息
            loadUserInfo();
        } else {
            nickText.setText(LMApplication.getUName());
            phoneText.setText(LMApplication.getMobile());
            deptText.setText(LMApplication.getUDept());
            lastTimeText.setText(LMApplication.getLastLoginTime());
            firstTimeText.setText(LMApplication.getCreateTime());
        }

    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // Only result type 1 (success) is handled; any other type leaves every label as it was.
        ApiRequester.request(this, "获取用户信息", "userService/getUser/", null, "正在加载", "1", LMApplication.getUid(),
                new ApiRequester.ResultCallback() {
                    public void onResult(int type, String result) {
                        if(type == 1) {
                            try {
                                JSONObject json = new JSONObject(result);
                                json = json.optJSONObject("user");

                                // 个人头像
                                String url = json.optString("picImg");
                                ImageLoader.getInstance(PMyInfoActivity.this).displayImage(avatar, url, R.mipmap.default_head);
                                nickText.setText(json.optString("userName"));
                                // 手机
                                if(LMApplication.isValid(json.optString("mobile"))) {
                                    // Only 11-character numbers are masked: "13812345678" becomes
                                    // "1381" + "****" + "5678", keeping the first four and last
                                    // four characters. Other lengths are shown in full.
                                    if(11 == json.optString("mobile").length()) {
                                        String mobile = json.optString("mobile").substring(0, 4) + "****" + json.optString("mobile").substring(7, 11);
                                        phoneText.setText(mobile);
                                    } else {
                                        phoneText.setText(json.optString("mobile"));
                                    }
                                }
                                // 邮箱
                                if(LMApplication.isValid(json.optString("email"))) {
                                    mailText.setText(json.optString("email"));
                                }
                                // 部门
                                if(LMApplication.isValid(json.optString("deptName"))) {
                                    deptText.setText(json.optString("deptName"));
                                }
                                // 身份证
                                if(LMApplication.isValid(json.optString("idCard"))) {
                                    // Keeps the first six and last four characters around eight
                                    // asterisks, so an 18-character ID is still shown as 18
                                    // characters.
                                    String idCard = json.optString("idCard").substring(0, 6) + "********" + json.optString("idCard").substring(json.optString("idCard").length() - 4);
                                    idCardText.setText(idCard);
                                }
                                // 最后登录时间
                                String lastTime = LMApplication.formatTime(json.getLong("lastLoginTime"));
                                // 帐号开通时间
                                String firstTime = LMApplication.formatTime(json.getLong("createTime"));
                                lastTimeText.setText(lastTime);
                                firstTimeText.setText(firstTime);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 初始化内容
     */
    public final void initViews() {
        avatar = (CircleImageView) findViewById(R.id.iv_pinfo_person);
        nickText = (TextView) findViewById(R.id.tv_pinfo_nick);
        phoneText = (TextView) findViewById(R.id.tv_pinfo_phone);
        mailText = (TextView) findViewById(R.id.tv_pinfo_mail);
        firstTimeText = (TextView) findViewById(R.id.tv_pinfo_firsttime);
        lastTimeText = (TextView) findViewById(R.id.tv_pinfo_lasttime);
        deptText = (TextView) findViewById(R.id.tv_pinfo_dept);
        idCardText = (TextView)findViewById(R.id.tv_pinfo_qm);
        smrzText = (TextView) findViewById(R.id.tv_pinfo_smrz);
        smrzButton = (Button) findViewById(R.id.tv_smrz2);
        // The organisation row is hidden for user type "6" and for the literal string "null"
        // stored as the type.
        if(LMApplication.getUType().equals("6")||LMApplication.getUType().equals("null")) {//隐藏机构标签
            findViewById(R.id.jigouRelativeLayout).setVisibility(View.GONE);
        }
        smrzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 拍照的图片存放为外部存储根目录下的head.jpg
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(PMyInfoActivity.this, getPackageName() + ".fileprovider", new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));

                // Request code 2 routes the camera result to the branch that crops head.jpg.
                startActivityForResult(intent, 2);
            }
        });

    }

    /***
     * 初始化title
     */
    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView
                .setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 更新实名认证状态
     */
    public void updateSmrz(){
        // Reports a passed check for the current user by sending sftgsmrz "1"; verifyFace calls it
        // only when IsMatch is "true".
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", LMApplication.getUid());
        params.put("sftgsmrz", "1");
        ApiRequester.request(this, "更新实名认证", "/userService/updateSmrz", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int type, String result) {

                // Result type 1 is success, 2 shows a failure toast, and 3 shows the returned text
                // in a dialog.
                switch (type) {
                    case 1:
                        Log.e("实名认证", "成功");
                        try {
                            JSONObject object = new JSONObject(result);
                            String msg = object.optString("msg");
                            Toast.makeText(PMyInfoActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                            // Re-running onResume reloads the avatar and profile labels; the
                            // button is then hidden and the status label shows "是".
                            onResume();
                            smrzButton.setVisibility(View.GONE);
                            smrzText.setVisibility(View.VISIBLE);
                            smrzText.setText("是");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        Toast.makeText(PMyInfoActivity.this, "实名认证失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        MessageDialog dialog = MessageDialog.create(PMyInfoActivity.this);
                        dialog.setMessage(result);
                        dialog.setPositiveButton("确定", null);
                        dialog.show();
                        break;
                }
            }
        });
    }

    /**
     * 裁剪图片方法实现
     */
    public void cropImage(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The read-permission flag lets the crop activity open the FileProvider content URI handed
        // over from case 2.
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        // return-data makes the crop activity put the 150x150 bitmap in the "data" extra, which
        // case 3 of onActivityResult reads.
        intent.putExtra("return-data", true);

        // Request code 3 routes the cropped bitmap to the face-verification branch.
        startActivityForResult(intent, 3);
    }

    //扫脸识别
    public void verifyFace(final String image){

        // The network call runs on a plain thread because RequestUtil.send blocks; only the parsed
        // result is handed back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("Image", image);
                params.put("PersonId", LMApplication.getUid());

                RequestEncoder requestEncoder = new RequestEncoder();
                String request = requestEncoder.encode(params);
                // 向远程服务发送请求，获取API的响应
                verifyResponse = RequestUtil.send("VerifyFace", request, RequestUtil.serviceUrl);

                // Views and Toasts are used only inside this runnable, which the main-thread
                // handler runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 处理返回数据（json字符串）

                        try {
                            JSONObject json = new JSONObject(verifyResponse.toString());
                            // A reply containing Response.Error counts as a service failure and
                            // only shows a toast. Otherwise Response.IsMatch decides the outcome.
                            if(json.getJSONObject("Response").has("Error")){
                                // 返回错误，提示出错
                                String msg = json.getJSONObject("Response").getJSONObject("Error").getString("Message");
                                String requestId = json.getJSONObject("Response").getString("RequestId");
                                String code = json.getJSONObject("Response").getJSONObject("Error").getString("Code");
                                Toast.makeText(PMyInfoActivity.this, "实名认证出错，请稍后再试！", Toast.LENGTH_SHORT).show();

                            }else{
                                //比对成功
                                boolean isSuccess = "true".equals(json.getJSONObject("Response").getString("IsMatch"));
                                if (isSuccess) {
                                    updateSmrz();
                                }else {
                                    //比对不成功
                                    Toast.makeText(PMyInfoActivity.this, "实名认证不成功，请调整后再试！", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            // 捕获json解析异常
                            Log.e("JSON error", e.getMessage());
                        }

                    }
                });
            }
        }).start();

    }

    //bitmap转base64格式
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;
        try {

            // A null bitmap yields null, as does an IOException.
            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                // JPEG at quality 100 keeps the full detail of the cropped image before it is
                // encoded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                byte[] ba = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks every 76 characters in the encoded string.
                return Base64.encodeToString(ba, Base64.DEFAULT);
            }
            return null;
        } catch (IOException e) {

            e.printStackTrace();
            return null;

        } finally {
            // Closing again in finally also covers the path where compress or flush threw before
            // the first close.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException s) {
                    s.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1 is an image picked with its URI in data, 2 is the camera photo in
        // head.jpg, 3 is the cropped bitmap. Codes 1 and 2 both lead to cropImage, and 3 leads to
        // verifyFace.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Rebuilds the path the camera intent wrote to, since the camera result
                    // carries no URI when EXTRA_OUTPUT is set.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/head.jpg");
                    cropImage(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp));
                }
                break;
            case 3:
                // Case 3 tests data rather than resultCode. A result whose extras are missing or
                // hold no "data" bitmap shows the error toast.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    photo = extras == null ? null : extras.getParcelable("data");

                    if (photo != null) {
                        verifyFace(encodeBitmap(photo));
                    }else {
                        Toast.makeText(PMyInfoActivity.this, "实名认证出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
        // Passed on so the base activity still sees every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last cropped bitmap, set in case 3 of onActivityResult.
     */
    public Bitmap photo;

}
