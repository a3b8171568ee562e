package crash.reporting.remote.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the remote crash reporter, which can't be had here: it keeps what init is given
 * and writes each reported throwable to the log instead of sending it.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static Context context;
    private static String dsn;
    private static String release;
    private static String environment;

    private ErrorReporter() {}

    public static void init(Context appContext, String reporterDsn, String versionName, int versionCode,
                            String packageName, String env, boolean debug) {
        context = appContext;
        dsn = reporterDsn;
        release = packageName + "@" + versionName + "+" + versionCode;
        environment = env;
        if (debug) Log.d(TAG, "init " + release + " (" + environment + ")");
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported in " + release + " (" + environment + ")", throwable);
    }
}
