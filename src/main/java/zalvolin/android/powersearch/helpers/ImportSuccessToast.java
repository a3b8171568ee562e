package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.widget.Toast;

import zalvolin.android.powersearch.R;

/**
 * Posted via runOnUiThread after a successful import. Duration 1 is Toast.LENGTH_LONG.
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
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.confimportata), 1).show();
    }
}
