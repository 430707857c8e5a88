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
        // One private preferences file per name, for example "sina".
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
