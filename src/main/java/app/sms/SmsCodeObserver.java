/*
 * On each change notification, queries the SMS inbox newest first and takes the body of the first
 * row. The first run of 4 to 8 digits in it goes to the handler as a String in Message.obj. The
 * same handler is passed to ContentObserver, so onChange runs on that handler's thread.
 */
package app.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱，取出最新一条短信中的数字验证码，以Message.obj(String)发给Handler
 */
public class SmsCodeObserver extends ContentObserver {

    /**
     * Matching is greedy and takes the first run: "123456789" yields "12345678", and runs of three
     * digits or fewer are skipped.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    private final Activity activity;
    private final Handler handler;

    public SmsCodeObserver(Activity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String body = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            // An empty inbox or a null cursor leaves body null, so nothing is sent.
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (SecurityException e) {
            //没有读短信权限
            return;
        } finally {
            // The cursor is closed in finally on every path, including the early return after a
            // SecurityException.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (body == null) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            Message msg = handler.obtainMessage();
            msg.obj = matcher.group();
            handler.sendMessage(msg);
        }
    }
}
