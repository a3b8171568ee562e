/*
 * Runnable that shows the string R.string.confimportataerrore as a long toast over the given
 * activity, so it can be handed to runOnUiThread or a Handler.
 */
package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.widget.Toast;

import zalvolin.android.powersearch.R;

final class ImportErrorToast2 implements Runnable {
    final Activity activity;

    ImportErrorToast2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.getString(R.string.confimportataerrore), Toast.LENGTH_LONG).show();
    }

}
