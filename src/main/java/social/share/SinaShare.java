/*
 * Prepares Sina Weibo sharing. init builds an AuthInfo from the config's appId, its redirectUrl
 * and a fixed permission scope. Only when given an Activity does it also install the SDK and
 * create the SSO and share handlers. doShare turns ShareContent into a WeiboMultiMessage through
 * MessageBuilder, stores it in multiMessage and starts WBShareCallBackActivity. getMessage and
 * getShareHandler expose the stored message and handler. onActivityResult forwards one
 * authorization result and then drops the SSO handler.
 */
package social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.socialize.media.WBShareCallBackActivity;

import social.ShareCallback;
import social.ShareContent;
import social.config.PlatformConfig;
import social.config.SharePlatformConfig;
import social.media.MessageBuilder;

/**
 * @description 新浪微博分享
 */
public class SinaShare extends ShareAction {
    /**
     * 新浪SDK版本号
     */
    public String sdkVersion = "7.1.3";
    public SsoHandler ssoHandler;
    public AuthInfo authInfo;
    public WbShareHandler shareHandler;
    public WeiboMultiMessage multiMessage;
    public Context appContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded only while an SSO handler exists. Clearing it afterwards means
        // later results are ignored until init creates a new one.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        ssoHandler = null;
    }

    @Override
    public void init(Context context, PlatformConfig config) {
        super.init(context, config);
        this.appContext = context.getApplicationContext();
        // The config must be a SharePlatformConfig, otherwise the cast throws ClassCastException.
        SharePlatformConfig platformConfig = (SharePlatformConfig) config;
        new AuthPrefs(appContext, "sina");
        //Scope用于指定请求的权限
        String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
        // The scope is a comma-separated list of permission names, sent along with appId and
        // redirectUrl.
        authInfo = new AuthInfo(context, platformConfig.appId, platformConfig.redirectUrl, SCOPE);
        // With a non-Activity context the method stops here: the SDK is not installed and neither
        // handler is created. On a fresh instance, onActivityResult then does nothing and
        // getShareHandler returns null.
        if (!(context instanceof Activity)) {
            return;
        }
        WbSdk.install(context, authInfo);
        ssoHandler = new SsoHandler((Activity) context);
        shareHandler = new WbShareHandler((Activity) context);
        // Order matters: the SDK is installed with authInfo before the handlers are created, and
        // registerApp is called on the new share handler.
        shareHandler.registerApp();
    }

    /**
     * 新浪微博分享
     */
    @Override
    public boolean doShare(ShareContent content, ShareCallback shareCallback) {
        MessageBuilder builder = new MessageBuilder(content);
        // The share config is applied only when this instance has its own helper; the shared
        // default from getHelper is not consulted.
        if (helper != null) {
            builder.setShareConfig(helper.getShareConfig());
        }

        //检查 SDK 是否支持发送多图。
        boolean isSupportMultipleImage = WbSdk.supportMultiImage(appContext);
        // Multi-image support is queried from the SDK on every share and handed to the builder
        // before the message is built.
        builder.setSupportMultiImage(isSupportMultipleImage);
        multiMessage = builder.buildMessage();

        // The callback activity starts only while the referenced Activity exists and is not
        // finishing. Otherwise the message is still built and stored, and true is still returned.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            Intent intent = new Intent(activityRef.get(), WBShareCallBackActivity.class);
            activityRef.get().startActivity(intent);
        }
        return true;
    }

    @Override
    public int getRequestCode() {
        return 5659;
    }

    @Override
    public String getVersion() {
        return sdkVersion;
    }

    @Override
    public boolean isSupported() {
        return checkAppLegal();
    }

    @Override
    public void release() {
        super.release();
        // Only the handlers are dropped; authInfo and multiMessage remain. onActivityResult does
        // nothing until init runs again.
        ssoHandler = null;
        shareHandler = null;
    }

    public WeiboMultiMessage getMessage() {
        return multiMessage;
    }

    public WbShareHandler getShareHandler() {
        return shareHandler;
    }

    /**
     * 检查合法性
     */
    public final boolean checkAppLegal() {
        // Returns false when WeiboAppManager reports no app info, and otherwise defers to that
        // info's isLegal.
        WbAppInfo wbAppInfo = WeiboAppManager.getInstance(appContext).getWbAppInfo();
        return wbAppInfo != null && wbAppInfo.isLegal();
    }
}
