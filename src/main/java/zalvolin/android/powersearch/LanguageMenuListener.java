/*
 * Applies a language picked from the menu. It stores the item id, sets the flag icon and the
 * current language from it, and stops running tasks. It then resets grid counters and offsets, and
 * in themes 0 and 1 removes the shown result tiles. Finally it posts a refresh.
 */
package zalvolin.android.powersearch;

import android.content.res.Configuration;
import android.widget.ImageView;

import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

class LanguageMenuListener implements com.elbetro.OnMenuItemSelectedListener {

  final MainActivity activity;

  LanguageMenuListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(com.elbetro.MenuItemData itemData) {
    Prefs.getInstance(activity.getApplicationContext()).putAndCommit("linguaggioutentericerche", itemData.getItemId()
        , true);

    MainActivity.language =
        SharedUtils.setFlagIcon((ImageView) (activity.findViewById(R.id.imageButtonLang)), itemData.getItemId(),
            activity.getResources());
    MainActivity.lastSyncTime = "0";
    activity.stopAllTasks();
    // Tiles get spacing 5 in landscape and 10 otherwise.
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.spacing = 5;
    } else {
      activity.spacing = 10;
    }
    activity.columnIndex = 0;
    activity.rowIndex = 0;
    activity.topOffset = 40;
    activity.bottomOffset = 0;
    switch (MainActivity.themeStyle) {
      case 0:
      case 1:
        // Views are removed from the last to the first, then the list is cleared so the refresh
        // starts from an empty grid.
        for (int i = activity.resultImages.size() - 1; i >= 0; i--) {
          MainActivity.mainLayout.removeView(activity.resultImages.get(i));
        }
        activity.resultImages.clear();
        break;
      default:
        break;
    }
    // Posted with a 1 ms delay, so the refresh runs on the UI thread right after this handler
    // returns.
    MainActivity.mainLayout.postDelayed(activity.refreshRunnable, 1);
  }
}
