/*
 * Looks up Android resource ids by name and type in the app's package through
 * Resources.getIdentifier, and throws a RuntimeException when nothing matches. The instance
 * methods pass the singleton's application context to the static getResourceId, which caches the
 * package name in a static field on its first call and reuses it for every later lookup, whatever
 * context is passed.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import social.utils.ErrorMessages;
import social.utils.StringUtils2;

/**
 * @description 资源文件解析器:
 * 用于解析项目的各种资源
 */
public final class ResourceResolver {
    public Context appContext;
    public static String packageName = "";
    public static ResourceResolver instance;
    //================================================================

    public ResourceResolver(Context context) {
        // Keeping the application context rather than the given one stops the long-lived singleton
        // from holding on to an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; after that the context
     * argument is ignored.
     */
    public static synchronized ResourceResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceResolver(context);
        }

        return instance;
    }

    public int getIdResource(String idName) {
        return getResourceId(appContext, "id", idName);
    }

    public int getStringResource(String idName) {
        return getResourceId(appContext, "string", idName);
    }

    public int getLayoutResource(String idName) {
        return getResourceId(appContext, "layout", idName);
    }

    public static int getResourceId(Context mContext, String kind, String idName) {
        Resources r = mContext.getResources();
        // The package is resolved only while the static field is empty, so a value already stored
        // there wins over the context's own package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = mContext.getPackageName();
        }
        int resId = r.getIdentifier(idName, kind, packageName);
        // getIdentifier returns 0 for an unknown name; this check turns that into an exception
        // naming the package, kind and name, so callers never get 0 back.
        if (resId <= 0) {
            throw new RuntimeException(StringUtils2.formatError(StringUtils2.formatResourceName(packageName, kind, idName), ErrorMessages.resourceNotFound));
        }

        return resId;
    }
}
