package social.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 授权信息存储
 * access_key
 * access_secret
 * access_token
 * expires_in
 * uid
 * isfollow
 */
public class AuthPrefs{
    public SharedPreferences prefs = null;

    public AuthPrefs(Context context, String name) {
        // One private preferences file per name, for example "sina". Absent keys fall back to
        // null, 0 or false.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.getString("access_key",null);
        prefs.getString("refresh_token",null);
        prefs.getString("access_secret",null);
        prefs.getString("access_token",null);
        prefs.getString("uid",null);
        prefs.getLong("expires_in",0);
        prefs.getBoolean("isfollow",false);
    }
}
