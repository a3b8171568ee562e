/*
 * Wraps the "myprefs" SharedPreferences file and a single editor, both kept in static fields of
 * PreferenceStore, so every Prefs object reads and writes the same store. getInstance hands out a
 * lazily created shared Prefs. get and put choose the typed SharedPreferences call from the
 * runtime class of the value passed in. Writes collect on the shared editor and reach disk only
 * when putAndCommit is called with commitToDisk true.
 */
package zalvolin.android.powersearch.helpers;

import android.content.Context;

public final class Prefs {
    public static Prefs getInstance(Context ctx) {
        if (PreferenceStore.instance == null)
            PreferenceStore.instance = new Prefs(ctx);

        return PreferenceStore.instance;
    }

    /**
     * Only shared fields that are still null are filled, so later Prefs objects reuse the first
     * context's preferences and editor.
     */
    public Prefs(Context context) {
        if (PreferenceStore.prefs == null)
            PreferenceStore.prefs = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        if (PreferenceStore.editor == null)
            PreferenceStore.editor = PreferenceStore.prefs.edit();
    }

    /**
     * The default decides the type read: get("k", 0) calls getInt, while a default of any other
     * type, or null, returns null without reading.
     */
    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) return PreferenceStore.prefs.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return PreferenceStore.prefs.getFloat(key, (Float) defaultValue);
        if (defaultValue instanceof Integer) return PreferenceStore.prefs.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return PreferenceStore.prefs.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof String) return PreferenceStore.prefs.getString(key, (String) defaultValue);
        return null;
    }

    /**
     * Values of any other type, including null, are not stored and raise no error.
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) PreferenceStore.editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) PreferenceStore.editor.putFloat(key, (Float) value);
        else if (value instanceof Integer) PreferenceStore.editor.putInt(key, (Integer) value);
        else if (value instanceof Long) PreferenceStore.editor.putLong(key, (Long) value);
        else if (value instanceof String) PreferenceStore.editor.putString(key, (String) value);
    }

    public void putAndCommit(String key, Object value, boolean commitToDisk) {
        put(key, value);
        // commit writes synchronously and also flushes every earlier put still pending on the
        // shared editor.
        if (commitToDisk) PreferenceStore.editor.commit();
    }
}
