/*
 * Each edit of the search box cancels the suggestion task still running and starts a new
 * SuggestTask with the whole text and "net", so suggestions for older text don't take the place of
 * the latest ones.
 */
package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Restarts suggestions on every edit.
 */
class SuggestionWatcher implements TextWatcher {

  final MainActivity activity;

  SuggestionWatcher(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    SharedUtils.log("PSearch-MAIN", "start " + start + " e before " + before + " e count " + count);
    // A task already cancelled is skipped; cancel(true) interrupts its worker, and a cancelled
    // AsyncTask never runs onPostExecute, so it fills nothing.
    if (activity.searchTask != null && !activity.searchTask.isCancelled()) {
      activity.searchTask.cancel(true);
    }
    // Kept on the activity so the next edit can find and cancel it.
    activity.searchTask = new SuggestTask(this);
    activity.searchTask.execute(s.toString(),"net");
  }

  @Override
  public void afterTextChanged(Editable s) {}
}
