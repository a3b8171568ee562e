package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Restarts suggestions on every edit.
 */
class SearchTextWatcher2 implements TextWatcher {

  final MainActivity activity;

  SearchTextWatcher2(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    SharedUtils.log("PSearch-MAIN", "start " + start + " e count " + count + " e after " + after);
    if (activity.searchTask != null && !activity.searchTask.isCancelled()) {
      activity.searchTask.cancel(true);
    }
    activity.searchTask = new SuggestTask(this);
    activity.searchTask.execute(s.toString(),"net");
  }

  @Override
  public void afterTextChanged(Editable s) {}
}
