package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Cancels the running page load task if needed and passes the changed search text to the activity.
 */
class SearchTextWatcher implements TextWatcher {
    final MainActivity activity;

    SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        // A running page load is cancelled, with interruption, only during wizard step three; any
        // failure doing so is ignored.
        if (MainActivity.wizardStepThree == true) {
            try {
                if (MainActivity.pageLoadTask != null) {
                    MainActivity.pageLoadTask.cancel(true);
                }
            } catch (Exception e) {
                // just in case
            }
        }
        // The hint is updated on every change, whatever the wizard state.
        activity.updateSearchHint(s.toString());
    }
}
