package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.widget.Toast;

import zalvolin.android.powersearch.R;

/**
 * A Runnable so import errors can be shown via runOnUiThread.
 */
final class ImportErrorToast implements Runnable
{
    final Activity activity;

    ImportErrorToast(Activity act)
    {
        activity=act;
    }

    @Override
    public void run()
    {
        Toast.makeText(activity, activity.getString(R.string.confimportataerrore), Toast.LENGTH_LONG).show();
    }
}
