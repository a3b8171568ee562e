package prompt.launch.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Stand-in for the launch prompt library: shows its prompt dialog when enabled and at least
 * intervalDays have passed since it last showed; the time it last showed is kept across starts.
 */
public final class LaunchPrompt {
    static final String PREFS = "launch_prompt";
    static final String LAST_SHOWN = "last_shown";
    private static boolean promptEnabled;
    private static boolean cancelable = true;
    private static int intervalDays;

    private LaunchPrompt() {}

    public static void setPromptEnabled(boolean enabled) {
        promptEnabled = enabled;
    }

    public static void setCancelable(boolean isCancelable) {
        cancelable = isCancelable;
    }

    public static void setIntervalDays(int days) {
        intervalDays = days;
    }

    /** Returns whether the prompt was shown. */
    public static boolean showIfNeeded(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(LAST_SHOWN, 0L);
        if (!promptEnabled || (last != 0L && now - last < intervalDays * DateUtils.DAY_IN_MILLIS)) return false;
        prefs.edit().putLong(LAST_SHOWN, now).apply();
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Ti piace l'app? Lascia una valutazione.")
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .show();
        return true;
    }
}
