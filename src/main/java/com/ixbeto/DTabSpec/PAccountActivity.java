/*
 * Shows which WeChat and QQ accounts are linked to the signed-in user and lets the user link or
 * unlink each one. Tapping a row first looks at its nickname view: text there means the row is
 * linked, so a confirmation dialog unlinks the openid kept in the view's tag; otherwise the
 * matching SDK sign-in starts. A QQ result reaches bindAccount through qqListener, which
 * onActivityResult hands to the SDK, while WeChat data is read from the static pendingLoginJson
 * when the screen resumes. Every successful bind or unbind calls loadBindInfo, which rewrites the
 * nickname text, tag and avatar that the click handlers later read.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "个人中心"---"绑定微信/绑定QQ"
 */

public class PAccountActivity extends MyActivity {

    /**
     * The nickname views also hold the link state: loadBindInfo fills the text with the nickname
     * and the tag with the openid, or sets both to "" when that service is unlinked.
     */
    public TextView qqNickView;//昵称
    public TextView wxNickView;
    public CircleImageView qqAvatar;//头像
    public CircleImageView wxAvatar;

    /**
     * Stays null until loadUserInfo gets result code 1, and stays null if that request is never
     * made or fails; bindAccount then falls back to the stored account and password.
     */
    public JSONObject userInfo;


    //监听器类
    public static String pendingLoginJson;
    /**
     * An empty base, so the anonymous listener in initViews overrides only onComplete; a failed or
     * cancelled QQ sign-in reaches these empty methods and leaves the screen unchanged.
     */
    public class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object success) {

        }

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Must run after setContentView, because every view here is looked up by id in the loaded
     * layout.
     */
    public final void initViews() {
        qqNickView = (TextView) findViewById(R.id.qqTextView);
        wxNickView = (TextView) findViewById(R.id.wxTextView);
        qqAvatar = (CircleImageView) findViewById(R.id.iv_qq_person);
        wxAvatar = (CircleImageView) findViewById(R.id.iv_wx_person);
        findViewById(R.id.wxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Link state comes from the shown nickname, so a tap before loadBindInfo has
                // answered treats the row as unlinked and starts a sign-in.
                if (LMApplication.isValid(wxNickView.getText().toString())) {
                    MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                    dialog.setMessage("是否解除绑定");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The tag is read when the user confirms, so it sends the openid that
                            // loadBindInfo stored most recently.
                            unbindAccount("WX", (String)wxNickView.getTag());
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                } else {
                    Log.e("开始绑定", "微信");
                    if (!LMApplication.wxApi.isWXAppInstalled()) {
                        Toast.makeText(PAccountActivity.this, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        // sendReq takes no callback, so the WeChat answer never comes back through
                        // this handler; onResume binds it from pendingLoginJson with type "WX".
                        LMApplication.appState = 1;
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk";
                        LMApplication.wxApi.sendReq(req);
                    }
                }
            }
        });
        findViewById(R.id.qqLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (LMApplication.isValid(qqNickView.getText().toString())) {
                    MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                    dialog.setMessage("是否解除绑定");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            unbindAccount("QQ", (String)qqNickView.getTag());
                        }
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                } else {
                    Log.e("开始绑定", "QQ");
                    if (LMApplication.tencent.isQQInstalled(PAccountActivity.this)) { // 检测QQ是否存在
                        // A new listener is made for each attempt and stored in the field, so
                        // onActivityResult forwards the SDK result to the latest one; its
                        // onComplete treats the result as a JSON object holding openid and
                        // access_token.
                        qqListener = new QqAuthListener() {
                            @Override public void onComplete(Object success) {
                                JSONObject result = (JSONObject)success;
                                bindAccount(result.optString("openid"), result.optString("access_token"), "QQ");
                            }
                        };
                        LMApplication.tencent.login(PAccountActivity.this, "all", qqListener);
                    } else {
                        Toast.makeText(PAccountActivity.this, "您的设备未安装QQ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public IUiListener qqListener;

    /**
     * Fills userInfo from the "user" object of the reply; only result code 1 is handled, other
     * codes are ignored, and a parse failure leaves userInfo as it was.
     */
    public final void loadUserInfo() {
        ApiRequester.request(
                this,
                "获取用户信息",
                "userService/getUser/",
                null,
                "正在加载",
                "1",
                LMApplication.getUid(),
                new ApiRequester.ResultCallback() {
                    @Override public void onResult(int resultCode, String returnInfo) {
                        switch (resultCode) {
                            case 1:
                                try {
                                    userInfo = new JSONObject(returnInfo).optJSONObject("user");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                break;
                        }
                    }
                }
        );
    }

    /** 绑定账号 */
    public void bindAccount(String openId, String accessToken, String type) {
        // Sends the chosen service's openid and token together with the user's credentials so the
        // server can attach that service to the account.
        Map<String, String> map = new HashMap<>();
        // Without the profile (type 6 loads none) the session's own sign-in is sent.
        map.put("username", userInfo == null ? LMApplication.getAccount() : userInfo.optString("mobile"));
        map.put("password", userInfo == null ? LMApplication.getPass() : userInfo.optString("password"));
        map.put("access_token", accessToken);
        map.put("openid", openId);
        map.put("loginType", type);
        map.put("isUserheadImg", "0");
        ApiRequester.request(
                this,
                "个人中心绑定账号",
                "loginService/bindAccount",
                map,
                "正在绑定", "1",
                new ApiRequester.ResultCallback() {
                    // Code 1 reloads the link info so the row shows the new nickname and avatar;
                    // codes 2 and 3 show the server's message in a dialog; any other code is
                    // ignored.
                    @Override public void onResult(int ret, String returnInfo) {
                        switch (ret) {
                            case 1:
                                loadBindInfo();
                                break;
                            case 2:
                            case 3:
                                MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                                dialog.setMessage(returnInfo);
                                dialog.setPositiveButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /** 解除绑定账号 */
    public final void unbindAccount(String type, String openId) {
        // Asks the server to drop the link for one service; the openid passed in comes from the
        // nickname view's tag.
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getUid());
        map.put("loginType", type);
        map.put("openid", openId);
        ApiRequester.request(
                this,
                "解除绑定账号",
                "userService/unBind",
                map,
                "正在解除绑定",
                "1",
                new ApiRequester.ResultCallback() {
                    // Handles codes the same way as bindAccount: 1 reloads the rows, 2 and 3 show
                    // the message, others do nothing.
                    @Override public void onResult(int ret, String returnInfo) {
                        switch (ret) {
                            case 1:
                                loadBindInfo();
                                break;
                            case 2:
                            case 3:
                                MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                                dialog.setMessage(returnInfo);
                                dialog.setPositiveButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /** 加载绑定信息 */
    public final void loadBindInfo() {
        // Fetches the "userWQ" object for the current uid and redraws both rows from it.
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getUid());
        ApiRequester.request(
                this,
                "获取关联信息",
                "userService/getBindInfo",
                map,
                "正在获取",
                "1",
                new ApiRequester.ResultCallback() {
                    @Override public void onResult(int resultCode, String returnInfo) {
                        switch (resultCode) {
                            case 1:
                                try {
                                    JSONObject user = new JSONObject(returnInfo).optJSONObject("userWQ");
                                    // Each service is decided on its own by whether its openid is
                                    // non-empty; an empty one resets text and tag to "" so the
                                    // click handler treats the row as unlinked, and the default
                                    // icon also serves as the placeholder while an avatar loads.
                                    if (LMApplication.isValid(user.optString("wxOpenid"))) {
                                        wxNickView.setText(user.optString("wxNickName"));
                                        wxNickView.setTag(user.optString("wxOpenid"));
                                        ImageLoader.getInstance(PAccountActivity.this)
                                                   .displayImage(wxAvatar, user.optString("wxHeadImgUrl"), R.mipmap.bd_wx);
                                    } else {
                                        wxNickView.setText("");
                                        wxNickView.setTag("");
                                        wxAvatar.setImageResource(R.mipmap.bd_wx);
                                    }
                                    if (LMApplication.isValid(user.optString("qqOpenid"))) {
                                        qqNickView.setText(user.optString("qqNickName"));
                                        qqNickView.setTag(user.optString("qqOpenid"));
                                        ImageLoader.getInstance(PAccountActivity.this)
                                                   .displayImage(qqAvatar, user.optString("qqHeadImgUrl"), R.mipmap.bd_qq);
                                    } else {
                                        qqNickView.setTag("");
                                        qqNickView.setText("");
                                        qqAvatar.setImageResource(R.mipmap.bd_qq);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                break;
                            case 2:
                            case 3:
                                MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                                dialog.setMessage(returnInfo);
                                dialog.setPositiveButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Colours the title bar with the user's colour and makes its left button close this screen.
     */
    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // QQ 登录请求码
        if (requestCode == 11101) {
            // Passing qqListener lets the SDK deliver the sign-in result to its onComplete, which
            // then calls bindAccount with type "QQ".
            Tencent.onActivityResultData(requestCode, resultCode, intent, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The layout is set before initTitleBar and initViews because both look up views in it.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paccount);
        initTitleBar();
        initViews();
    }

    @Override public void onResume() {
        super.onResume();
        // App在前台
        loadBindInfo();
        // If userInfo is still null when bindAccount runs below, the stored credentials are sent
        // instead.
        if (!"6".equals(LMApplication.getUType())) {
            loadUserInfo();
        }
        // The pending WeChat data is used once: it is cleared after the attempt, even when parsing
        // fails, so later resumes do not bind the same result again.
        if (null != pendingLoginJson) {
            try {
                JSONObject resp = new JSONObject(pendingLoginJson);
                bindAccount(resp.optString("openid"), resp.optString("access_token"), "WX");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingLoginJson = null;
        }
    }
}
