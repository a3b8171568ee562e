package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.widget.Toast;

import zalvolin.android.powersearch.R;

/**
 * Shows the same text as ImportErrorToast when parsing or storing fails.
 */
final class ImportFailedToast implements Runnable
{
    final Activity activity;

    ImportFailedToast(Activity act)
    {
        activity=act;
    }

    @Override
    public void run()
    {

        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.confimportataerrore), Toast.LENGTH_LONG).show();
    }
}
