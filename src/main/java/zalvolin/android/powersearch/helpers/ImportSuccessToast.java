/*
 * Shows the long import-success toast; importFromString posts it with runOnUiThread once a parsed
 * search set is stored in preferences and written out.
 */
package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.widget.Toast;

import zalvolin.android.powersearch.R;

/**
 * Posted via runOnUiThread after a successful import.
 */
final class ImportSuccessToast implements Runnable
{
    final Activity activity;

    ImportSuccessToast(Activity act)
    {
        activity=act;
    }

    @Override
    public void run()
    {
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.confimportata), Toast.LENGTH_LONG).show();
    }
}
