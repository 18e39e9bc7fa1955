/*
 * Keeps the rate-prompt state in a private preferences file: a flag saying whether the prompt may
 * still appear, which defaults to true, and a launch counter that reads 0 when absent. One lazily
 * created instance serves every caller, and each setter writes with commit, which saves before
 * returning.
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Built from the first context passed to getInstance; later calls reuse it and ignore their
     * argument.
     */
    private static AppPrefs instance;
    private SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public void setRateEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_app_rate", enabled);
        editor.commit();
    }

    public boolean isRateEnabled() {
        return prefs.getBoolean("pref_app_rate", true);
    }

    public int getLaunchCount() {
        return prefs.getInt("pref_launch_count", 0);
    }

    public void incrementLaunchCount() {
        int previous = getLaunchCount();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_launch_count", previous + 1);
        editor.commit();
    }

    public void resetLaunchCount() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key makes getLaunchCount fall back to 0, so the next increment stores 1.
        editor.remove("pref_launch_count");
        editor.commit();
    }
}
