/*
 * Returns false for every long click, leaving the event unconsumed so normal long-click handling
 * continues.
 */
package zalvolin.android.powersearch;

import android.view.View;

class MainLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    MainLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View v) {
		return false;
        }
 }
