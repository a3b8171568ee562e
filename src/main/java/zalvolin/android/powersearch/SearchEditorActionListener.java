/*
 * Starts a search when the keyboard reports the search action, using the text of the static
 * MainActivity.searchInput rather than the view passed in.
 */
package zalvolin.android.powersearch;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener for launching a search after clicking the keyboard search button
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only IME_ACTION_SEARCH returns true; any other action returns false and is left to default
     * handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            MainActivity.launchSearch(MainActivity.searchInput.getText().toString());
            handled = true;
        }
        return handled;
    }
}
