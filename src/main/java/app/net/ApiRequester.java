/*
 * Sends a form-encoded POST to baseUrl plus the path and an optional id on a new thread,
 * optionally with a progress dialog, and delivers one result to the main thread. The worker sorts
 * the outcome into code 1, 2 or 3 with the body or a message and logs it. It then posts to the
 * main thread, which dismisses the dialog before calling the callback.
 */
package app.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvirex.LMApplication.LMApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: 以表单 POST 到 LMApplication.baseUrl + path (+ id)，在子线程中执行，
 * 回调在主线程: 1 成功(响应体)，2 失败信息，3 超时或无网络的信息
 */
public final class ApiRequester {
    public interface ResultCallback {
        void onResult(int code, String result);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void request(Context context, String label, String path, Map<String, String> params,
                               String loadingMsg, String mode, ResultCallback callback) {
        // An empty id adds nothing to the URL.
        request(context, label, path, params, loadingMsg, mode, "", callback);
    }

    public static void request(Context context, final String label, String path, Map<String, String> params,
                               String loadingMsg, String mode, String id, final ResultCallback callback) {
        // Leading slashes are stripped, e.g. path "/examService/getRecordList" with id "" gives
        // baseUrl + "examService/getRecordList"; a null id counts as empty.
        final String url = LMApplication.baseUrl + path.replaceFirst("^/+", "") + (id == null ? "" : id);
        final String body = encode(params);
        final ProgressDialog dialog = showLoading(context, loadingMsg);
        new Thread(() -> {
            int code;
            String result;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                int status = conn.getResponseCode();
                // Any status outside 200–299, e.g. 404, becomes code 2 with the status number
                // inside the message.
                if (status / 100 != 2) {
                    code = 2;
                    result = "请求失败，服务器异常(" + status + ")";
                } else {
                    result = read(conn.getInputStream());
                    // Only a body that starts with "{" and holds success:false becomes code 2,
                    // with its msg; a missing success field or a non-object body counts as
                    // success, and the raw body is returned.
                    JSONObject json = result.trim().startsWith("{") ? new JSONObject(result) : null;
                    code = json != null && !json.optBoolean("success", true) ? 2 : 1;
                    if (code == 2) result = json.optString("msg", "请求失败");
                }
            } catch (IOException e) {
                // Timeouts and lost connections are IOExceptions, caught before the general case,
                // so they give code 3.
                code = 3;
                result = "网络连接超时，请稍后重试";
            } catch (Exception e) {
                code = 2;
                result = "请求失败";
            }
            Log.e(label, code + " " + url);
            final int c = code;
            final String r = result;
            mainHandler.post(() -> {
                // The dialog closes before the callback runs, so the callback can show new UI
                // without the spinner on top.
                if (dialog != null) dialog.dismiss();
                callback.onResult(c, r);
            });
        }).start();
    }

    private static ProgressDialog showLoading(Context context, String loadingMsg) {
        // Returns null when there is no message, the context is not an Activity, the activity is
        // finishing, or the dialog cannot be shown; the request still runs without a spinner.
        if (loadingMsg == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) return null;
        try {
            return ProgressDialog.show(context, null, loadingMsg, true, false);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A separator goes before every entry except the first; the key order follows the
                // map's iteration order.
                if (sb.length() > 0) sb.append('&');
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Buffers the whole body first and decodes it as UTF-8 once, so a multibyte character
        // split across reads stays intact.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
