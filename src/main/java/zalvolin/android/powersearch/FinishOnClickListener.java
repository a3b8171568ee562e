/*
 * Finishes the MainActivity given at construction when any dialog button is clicked; neither the
 * dialog nor the button identifier is consulted.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * Listener to finish MainActivity
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
