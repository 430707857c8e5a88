/*
 * Abstract base for a platform share handler. init stores the platform config, keeps a weak
 * reference to the caller when it is an Activity, and logs the platform name plus getVersion once
 * per instance. Subclasses implement doShare and getVersion and may override onActivityResult,
 * release, getRequestCode and isSupported. withDefaultListener and withDefaultCallback swap null
 * callbacks for logging stubs, and getHelper falls back to a shared static ShareHelper when none
 * is set.
 */
package social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import social.ShareCallback;
import social.ShareContent;
import social.ShareHelper;
import social.ShareListener;
import social.bean.ShareMedia;
import social.config.PlatformConfig;
import social.utils.ContextUtils;
import social.utils.Logger;
import social.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @description 第三方平台亲求动作抽象 抽象类
 */
public abstract class ShareAction {
    /**
     * 亲求的上下文，Android Context
     */
    public Context context = null;
    public PlatformConfig platformConfig = null;
    /** 第三方平台名称 */
    public String name = "";
    /** 是否记录过 {@link #getVersion} */
    public boolean nameLogged = false;
    /** activity引用 */
    public WeakReference<Activity> activityRef;
    /** 分享 供应者帮助类*/
    public ShareHelper helper;
    /** 默认分享帮助类*/
    public final static ShareHelper defaultHelper = new ShareHelper();

    /**
     * 获取PlatformConfig
     * @return platformConfig
     */
    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    /**
     * 初始化
     */
    public void init(Context context, PlatformConfig config) {
        Logger.log("xxxxxx UMSSOHandler 7.1.3");
        // The context field comes from ContextUtils.getContext(), not from the argument; the
        // argument is only used to capture an Activity.
        this.context = ContextUtils.getContext();
        this.platformConfig = config;
        if (context instanceof Activity) {
            // A weak reference lets the Activity be collected after it is destroyed. Non-Activity
            // contexts leave activityRef null, and SinaShare checks for that before launching a
            // screen.
            activityRef = new WeakReference<>((Activity) context);
        }
        // getVersion is called here, from the base init, before any subclass init code runs, so it
        // must not depend on state set there. platformConfig must be non-null because its name is
        // read.
        if (!nameLogged) {
            Logger.logEvent(StringUtils2.LogTags.shareInfo,
                    StringUtils2.LogTags.formatName(platformConfig.getName().getName()) + getVersion(),
                    StringUtils2.LogTags.objectPrefix + this.toString());
            nameLogged = true;
        }
    }

    /**
     * 授权事件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 结束后回收资源
     */
    public void release() {
    }

    /**
     * 分享执行方法
     */
    public abstract boolean doShare(ShareContent content, ShareCallback shareCallback);

    /**
     * 返回上下文
     */
    public Context getContext(){
        return context;
    }

    /**
     * @return 第三方平台的请求码
     */
    public int getRequestCode() {
        // The base returns 0; SinaShare overrides this with its own code.
        return 0;
    }

    /**
     * Returns a non-null listener unchanged. Otherwise it returns a stub in which each method only
     * logs, so callers can invoke it without null checks.
     */
    public ShareListener withDefaultListener(ShareListener listener) {
        if (listener != null) {
            return listener;
        }
        return new ShareListener() {
            @Override
            public void onResult(ShareMedia media, int code) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }

            @Override
            public void onError(ShareMedia media, int code, Throwable error) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }

            @Override
            public void onComplete(ShareMedia media, int code, Map<String, String> data) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }
        };
    }

    /**
     * Same rule as withDefaultListener: in the stub, onStart does nothing and the other three
     * methods log.
     */
    public ShareCallback withDefaultCallback(ShareCallback callback) {
        if (callback != null) {
            return callback;
        }
        return new ShareCallback() {
            @Override
            public void onSuccess(ShareMedia media) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }

            @Override
            public void onError(ShareMedia media, Throwable error) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }

            @Override
            public void onStart(ShareMedia media) {
            }

            @Override
            public void onFailure(ShareMedia media) {
                Logger.log(StringUtils2.ErrorTags.listenerMissing);
            }
        };
    }

    /**
     * 判断平台是否支持
     * @return 是否支持
     */
    public boolean isSupported() {
        Logger.log(StringUtils2.ErrorTags.notSupported);
        // The base logs and then returns true for every platform. SinaShare overrides this with a
        // check on the installed Weibo app.
        return true;
    }

    /**
     * @return 版本号或者其它辅助信息
     */
    public abstract String getVersion();

    public final ShareHelper getHelper() {
        // A null helper resolves to the single static default shared by all instances.
        return helper == null ? defaultHelper : helper;
    }
}
