/*
 * Holds app-wide state and helpers: it creates the IWXAPI and Tencent SDK objects at startup,
 * stores the signed-in user's fields in PreferenceStore under fixed keys, and offers static
 * formatting, date, bitmap and dialog utilities. Each time any activity starts, a lifecycle
 * callback requests the user record. If that record's last login time is not today, it logs in
 * again with the stored account and password. Every preference getter and setter uses the static
 * context set in onCreate. Resources are forced back to the default font scale whenever they are
 * fetched or the configuration changes.
 */
package com.fenvirex.LMApplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import app.net.ApiRequester;
import app.common.storage.PreferenceStore;
import app.common.dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMApplication extends MultiDexApplication {
    /**
     * This and tencent are created in onCreate and stay null before it runs.
     */
    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static Context context;

    public static String baseUrl = "https://www.learning-site.example/";
    public static String ossUrl = "https://oss.learning-site.example:9001/oss-files";

    public static Map<String, Long> timestamps;
    public static int appState = 0;

    //获取用户信息
    public final void requestUserInfo() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("loginName", getAccount());
        parmas.put("password", getPass());

        // On code 1 the reply's user.lastLoginTime is read as epoch milliseconds, formatted and
        // parsed back to drop the milliseconds, then compared by calendar day with now. A missing
        // user object or a non-numeric time ends in the catch below, and nothing further happens.
        ApiRequester.request(this, "获取用户信息", "userService/getUser/", null, "正在加载", "1", getUid(), new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 1) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        JSONObject user = new JSONObject(msg).optJSONObject("user");
                        Date today = new Date();
                        String ts = user.optString("lastLoginTime");
                        String ds = sdf.format(Long.valueOf(ts));
                        Date d = sdf.parse(ds);

                    /*如果不是今天,重新登录*/
                        if (!isSameDate(today, d)) {
                            // Example: a last login at 23:50 yesterday, checked at 00:10 today,
                            // differs in day of month, so login runs again.
                            loginApp(LMApplication.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    //账号登录接口
    public final void login() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("username", getAccount());
        parmas.put("password", getPass());
        parmas.put("loginType", "1");


        ApiRequester.request(this, "服务平台登录", "loginService/login", parmas, "正在登录", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Only 1 counts as success; 2 and 3 log a failure and any other code is ignored,
                // and no stored value is changed in any case.
                switch (code) {
                    case 1:
                        //登录成功
                        Log.e("服务平台登陆", "成功");
                        break;
                    case 2:
                    case 3:
                        //登录失败
                        Log.e("服务平台登陆", "失败");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /*让滚动视图控件滑动到最顶部*/
    public static void scrollToTop(final ScrollView sc) {
        // Scrolls smoothly to the top and also jumps there at once with fullScroll.
        sc.smoothScrollTo(0, 0);
        sc.fullScroll(ScrollView.FOCUS_UP);
        // The scroll view takes focus ahead of its children, and each touch requests focus for it;
        // returning false leaves the touch to the normal scroll handling.
        sc.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        //触摸时获取焦点
        sc.setFocusable(true);
        sc.setFocusableInTouchMode(true);
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    public static boolean isSameDate(Date date1, Date date2) {
        return isSameDay(date1, date2);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Compares year, month and day of month using default-locale calendars in the default time
        // zone, so 00:01 and 23:59 of one date match.
        Calendar g1 = Calendar.getInstance();
        g1.setTime(date1);

        Calendar g2 = Calendar.getInstance();
        g2.setTime(date2);

        return g1.get(Calendar.YEAR) == g2.get(Calendar.YEAR)
                && g1.get(Calendar.MONTH) == g2.get(Calendar.MONTH)
                && g1.get(Calendar.DAY_OF_MONTH) == g2.get(Calendar.DAY_OF_MONTH);
    }


    //登录应用
    public static void loginApp(LMApplication lmApplication) {
        // Called when the fetched last login time falls on a different day from today.
        lmApplication.login();
    }

    //获取用户信息
    public static void loadUserInfo(LMApplication lmApplication) {
        // Called from the lifecycle callback on every activity start.
        lmApplication.requestUserInfo();
    }


    //判断对象是否为空
    public static boolean isValid(String... contents) {
        // Each argument must be non-null and not one of the text placeholders for nothing; an
        // empty argument list yields true.
        for (String content : contents) {
            if (content == null || "".equals(content) || "null".equals(content) || "(null)".equals(content) || "undefined".equals(content)) {
                return false;
            }
        }
        return true;
    }

    //将秒数格式化为 时:分:秒,只有小时补零
    public static String formatSeconds(String seconds) {
        // Example: "3725" gives 1 h, 2 min and 5 s and returns "01:2:5"; a non-integer string
        // throws NumberFormatException.
        int theTime = Integer.parseInt(seconds);
        int hour = theTime / 3600;
        int minute = theTime % 3600 / 60;
        int second = theTime % 60;

        String h = String.valueOf(hour);
        if (h.length() < 2) h = "0" + h;
        String m = String.valueOf(minute);

        return h + ":" + m + ":" + second;
    }


    //记住账户
    public static void setAccount(String account) {
        // Each setter and getter below stores a plain string in PreferenceStore under a fixed key,
        // using the static context from onCreate.
        PreferenceStore.getInstance(context).put("ACCOUNT", account);
    }

    public static String getAccount() {
        return PreferenceStore.getInstance(context).get("ACCOUNT");
    }

    //App类型
    public static void setAppType(String type) {
        PreferenceStore.getInstance(context).put("APPTYPE", type);
    }

    public static String getAppType() {
        return PreferenceStore.getInstance(context).get("APPTYPE");
    }

    //创建时间
    public static void setCreateTime(String time) {
        PreferenceStore.getInstance(context).put("CreateTime", time);
    }

    public static String getCreateTime() {
        return PreferenceStore.getInstance(context).get("CreateTime");
    }

    //最后一次登录时间
    public static void setLastLoginTime(String time) {
        PreferenceStore.getInstance(context).put("LastLoginTime", time);
    }

    public static String getLastLoginTime() {
        return PreferenceStore.getInstance(context).get("LastLoginTime");
    }

    //标签
    public static void setMFlag(String mFlag) {
        PreferenceStore.getInstance(context).put("MFLAG", mFlag);
    }

    public static String getMFlag() {
        return PreferenceStore.getInstance(context).get("MFLAG");
    }

    //记住密码
    public static void setPass(String pass) {
        PreferenceStore.getInstance(context).put("PASS", pass);
    }

    public static String getPass() {
        return PreferenceStore.getInstance(context).get("PASS");
    }

    //部门
    public static void setUDept(String depart) {
        PreferenceStore.getInstance(context).put("UDept", depart);
    }

    public static String getUDept() {
        return PreferenceStore.getInstance(context).get("UDept");
    }

    //部门编码
    public static void setUDeptCode(String deptCode) {
        PreferenceStore.getInstance(context).put("UDeptCode", deptCode);
    }

    public static String getUDeptCode() {
        return PreferenceStore.getInstance(context).get("UDeptCode");
    }

    //用户ID
    public static void setUid(String uid) {
        PreferenceStore.getInstance(context).put("UID", uid);
    }

    public static String getUid() {
        return PreferenceStore.getInstance(context).get("UID");
    }

    //用户头像
    public static void setUImage(String uImage) {
        PreferenceStore.getInstance(context).put("UIMAGE", uImage);
    }

    public static String getUImage() {
        return PreferenceStore.getInstance(context).get("UIMAGE");
    }

    //用户名称
    public static void setUName(String uName) {
        PreferenceStore.getInstance(context).put("UNAME", uName);
    }

    public static String getUName() {
        return PreferenceStore.getInstance(context).get("UNAME");
    }

    //用户类型
    public static void setUType(String uType) {
        PreferenceStore.getInstance(context).put("UTYPE", uType);
    }

    public static String getUType() {
        return PreferenceStore.getInstance(context).get("UTYPE");
    }

    //用户颜色
    public static String getUserColor() {
        try {
            // A null or non-numeric type makes parseInt throw NumberFormatException, which falls
            // through to black; type 3 or anything outside 1 to 6 is also black. Example: a stored
            // "2" gives #42a835.
            if ("null".equals(LMApplication.getUType()) || "".equals(LMApplication.getUType())) {
                return "#D53C3E";
            } else {
                switch (Integer.parseInt(LMApplication.getUType())) {
                    case 1:
                        return "#5E5BEA";
                    case 2:
                        return "#42a835";
                    case 4:
                        return "#ff0000";
                    case 5:
                    case 6:
                        return "#34b7cf";
                    default:
                        return "#000000";
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "#000000";
    }

    //用户网址
    public static void setUrl(String url) {
        PreferenceStore.getInstance(context).put("url", url);
    }

    public static String getUrl() {
        return PreferenceStore.getInstance(context).get("url");
    }

    /**
     * Returns a new bitmap the size of the input with corners rounded to radius pixel; for
     * example, 20 gives 20-pixel-radius corners.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int pixel)
    {
        //创建一个与位图等宽等高的虚拟画布
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //创建画布对象并与画布绑定
        Canvas canvas = new Canvas(roundBitmap);
        //创建画笔对象
        Paint paint = new Paint();


        //画出与位图等大的圆角矩形
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());    //矩形
        RectF rectF = new RectF(rect);
        float roundPx = pixel;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //设置图像叠加模式，在两图像的重叠处只绘制第二个图形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
        // corners stay transparent; the rectangle's grey only supplies coverage and never shows.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    /*格式化时间戳*/
    public static String formatTime(long timestamp) {
        // Expects milliseconds since the epoch and formats to the minute in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(timestamp); // 时间戳为毫秒.

        return format.format(date);
    }

    /**
     * 监测当前app是否处于前台
     */
    public static boolean isAppForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 获取activity manager
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                // True only when a process named like this app's package reports foreground
                // importance; a null context gives false.
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any preference helper can run, since they all read this static context.
        context = this;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    @Override
    public Resources getResources() {
        final Resources res = super.getResources();
        // A non-default font scale is replaced by the default configuration, whose scale is 1, so
        // later calls skip this branch and text ignores the user's font size setting.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {//非默认值
            // Reapplies the reset above when the font size changes while the app runs.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /*活动生命周期回调方法*/
    public LMApplication() {
        // Registered in the constructor, so it covers every activity from the first one. Only
        // onActivityStarted does work, and it fires on each activity start, including moves
        // between the app's own activities.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e("app回到前台", "222");
                loadUserInfo(LMApplication.this);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //手机号
    public static void setMobile(String mobile) {
        PreferenceStore.getInstance(context).put("MOBILE", mobile);
    }

    public static String getMobile() {
        return PreferenceStore.getInstance(context).get("MOBILE");
    }

    //用户信息
    public static void setUserInfo(String userInfo) {
        PreferenceStore.getInstance(context).put("USERINFO", userInfo);
    }

    //弹框显示消息
    public static void showMessage(Context context, String msg) {
        MessageDialog dialog = MessageDialog.create(context);
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }

}
