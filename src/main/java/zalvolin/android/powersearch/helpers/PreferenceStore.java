package zalvolin.android.powersearch.helpers;

import android.content.SharedPreferences;

/**
 * Package-wide static holders; settings starts null until assigned.
 */
final class PreferenceStore {
  static SharedPreferences prefs;
  static SharedPreferences.Editor editor;
  static Prefs settings = null;
}
