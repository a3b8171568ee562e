/*
 * Turns on its activity's indeterminate progress indicator and then calls reloadResults, so the
 * indicator is already showing while the searches reload.
 */
package zalvolin.android.powersearch;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Shows the progress indicator and starts reloading the searches.
 */
class SearchDownloadRunnable implements Runnable {
    final MainActivity activity;

    SearchDownloadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.setSupportProgressBarIndeterminateVisibility(true);
        SharedUtils.log("PSearch-MAIN", "AVVIO SCARICA RICERCHE");
        this.activity.reloadResults();
    }
}
