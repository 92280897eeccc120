package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the "CyvizoHos" preferences that AnimationActivity's getters read; each write is applied
 * at once.
 */
public final class PreferenceWriter {
    public final SharedPreferences prefs;

    public PreferenceWriter(Context context) {
        // MODE_PRIVATE keeps the file to this app. The name must match the one the readers open.
        prefs = context.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
    }

    public PreferenceWriter put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the value.
        prefs.edit().putString(key, value).apply();
        return this;
    }

    public PreferenceWriter put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public PreferenceWriter putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return this;
    }

    /**
     * The uploads compare "AccessTokenExpirationTime" with the clock before they send.
     */
    public PreferenceWriter putExpiry(long expiry) {
        // The uploads compare this with System.currentTimeMillis(), so it is read as milliseconds.
        prefs.edit().putLong("AccessTokenExpirationTime", expiry).apply();
        return this;
    }
}
