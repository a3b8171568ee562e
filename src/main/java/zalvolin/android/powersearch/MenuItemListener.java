/*
 * Handles option menu picks. It first advances the wizard from step 3 to step 4, showing wizard
 * page 3. Then id 0 opens the config download screen, and id 1 starts the extra-search editor. Any
 * other id imports a search file and makes sure extra search is on and saved.
 */
package zalvolin.android.powersearch;

import android.content.Intent;

import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

class MenuItemListener implements com.elbetro.OnMenuItemSelectedListener {

  final MainActivity activity;

  MenuItemListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(com.elbetro.MenuItemData item) {
    try {
      // Wizard errors are logged and reported but do not stop the item from being handled.
      switch (((Integer) Prefs.getInstance(activity.getApplicationContext()).get("wizardvalue", 0))) {
        case 3:
          Prefs.getInstance(activity.getApplicationContext()).putAndCommit("wizardvalue", 4, true);
          MainActivity.showWizard(3);
          break;
      }
    } catch (Exception e) {
      SharedUtils.logError("PSearch-MAIN", e);
      crash.reporting.remote.client.ErrorReporter.report(e);
    }
    switch (item.getItemId()) {
      case 0:
        SharedUtils.openConfDownload(MainActivity.currentActivity);
        break;
      case 1:
        Intent i = new Intent(activity.getApplicationContext(), ExtraSearchEdit.class);
        // CLEAR_TOP reuses an editor already in the task, finishing the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        break;
      default:
        // Item id n loads searchFiles.files[n - 2], so id 2 loads the first file.
        SharedUtils.importFromFile(activity.searchFiles.files[item.getItemId() - 2].getAbsoluteFile().toString(), MainActivity.currentActivity);
        // mi asicuro che la ricerca extra sia anche dichiarata attiva
        if (MainActivity.extraSearchEnabled == 0) {
          // Turns extra search on, switches menu item 0 to the on icon when the menu exists, and
          // saves the flag.
          MainActivity.extraSearchEnabled = 1;
          if (MainActivity.optionsMenu != null) {
            MainActivity.optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
          }
          Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("extrasearchenable",
              MainActivity.extraSearchEnabled, true);
        }
        // Recomputes the search hint from the current input text after the import.
        activity.updateSearchHint(MainActivity.searchInput.getText().toString());
        break;
    }
  }
}
