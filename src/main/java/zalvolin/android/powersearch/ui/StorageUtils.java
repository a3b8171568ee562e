/*
 * Static helpers that pick a storage directory, resolve file names against it and load typefaces
 * from paths, assets or resolved files. getStorageDir prefers a zalarm folder on external storage
 * and falls back to the app's internal files directory. resolveFile and loadTypeface build on it,
 * and overrideTypeface installs a loaded typeface into a static Typeface field by reflection.
 */
package zalvolin.android.powersearch.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

import crash.reporting.remote.client.ErrorReporter;

public final class StorageUtils {
    public static boolean isExternalStorageAvailable(boolean write) {
        String state = Environment.getExternalStorageState();
        // Writing needs MEDIA_MOUNTED; reading also accepts a read-only mount.
        return (state.equals(Environment.MEDIA_MOUNTED) || (!write && state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)));
    }

    public static File getStorageDir(boolean write, Context context) {
        File ret;

        if (isExternalStorageAvailable(write)) {
            ret = new File(Environment.getExternalStorageDirectory(), "zalarm");

            // A plain file with the folder's name is deleted so the directory can take its place;
            // any failed mkdir falls back to internal storage.
            if (ret.exists()) {
                if (!ret.isDirectory()) {
                    ret.delete();
                    if (!ret.mkdir())
                        ret = context.getFilesDir();
                }
            } else {
                if (!ret.mkdir())
                    ret = context.getFilesDir();
            }
        } else {
            ret = context.getFilesDir();
        }

        return ret;
    }

    /**
     * Absolute names are used as they are. Others are looked up in the storage dir, then taken
     * from the app's private files area, whose path is returned even if no such file exists.
     * Anything thrown, such as from a null name, gives null.
     */
    public static File resolveFile(String name, Context context) {
        File ret = null;
        try {
            if (name.startsWith("/"))
                ret = new File(name);
            else {
                try {
                    ret = new File(getStorageDir(false, context), name);
                    if (!ret.exists() || !ret.isFile())
                        ret = context.getFileStreamPath(name);
                } catch (Exception ex2) {
                    ret = context.getFileStreamPath(name);
                }
            }
        } catch (Exception ignore) {
            ret = null;
        }

        return ret;
    }

    /**
     * Absolute paths load from the file system, names starting with fonts come from the assets,
     * and any exception gives Typeface.DEFAULT rather than null.
     */
    public static Typeface loadTypeface(String name, Context context) {
        Typeface tf = null;
        try {
            if (name.startsWith("/")) {
                tf = Typeface.createFromFile(name);
            } else if (name.startsWith("fonts")) {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } else {
                File font = resolveFile(name, context);
                tf = Typeface.createFromFile(font);
            }
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }

        return tf;
    }

    /**
     * field must be the exact name of a static field declared on Typeface, such as MONOSPACE;
     * later reads of that field get the loaded font.
     */
    public static void overrideTypeface(Context context, String field, String file) {
        try {
            Typeface tf = loadTypeface(file, context);

            setStaticTypeface(field, tf);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    // Replaces one of Typeface's static default fonts through reflection
    protected static void setStaticTypeface(String field, Typeface tf) {
        try {
            Field staticField = Typeface.class
                    .getDeclaredField(field);
            // setAccessible lifts Java access checks, and set(null, ...) writes the static field;
            // errors are printed here rather than reported.
            staticField.setAccessible(true);
            staticField.set(null, tf);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
