package zalvolin.android.powersearch.helpers;

import android.content.SharedPreferences;

/**
 * Package-wide static holders; instance starts null until assigned.
 */
final class PreferenceStore {
  static SharedPreferences prefs;
  static SharedPreferences.Editor editor;
  static Prefs instance = null;
}
