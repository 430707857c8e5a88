/*
 * Thin wrapper over the private preferences file "jindu". Each getInstance call returns a new
 * wrapper over the same file; put saves asynchronously with apply, and get returns an empty string
 * for a missing key.
 */
package app.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储(SharedPreferences)
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("jindu", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }
}
