/*
 * Asks a remote endpoint, off the UI thread, for an update message matching the running app
 * version and device language. If text comes back, it is shown as an HTML dialog. doInBackground
 * does the fetch, then onPostExecute, on the UI thread, builds the dialog. Its positive button
 * goes to OpenMarketListener and its negative button dismisses it.
 */
package zalvolin.android.powersearch.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.R;

final class UpdateChecker extends AsyncTask<Void, Void, String> {
    final Activity activity;

    UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return this.fetchUpdateMessage(params);
    }

    @Override
    protected void onPostExecute(String response) {
        this.showUpdateDialog(response);
    }

    protected String fetchUpdateMessage(Void... params) {

        // Stays null on any failure, which showUpdateDialog treats as nothing to show.
        String retval = null;
        try {

            String appver = SharedUtils.getVersionName(this.activity.getApplicationContext());
            String lang = Locale.getDefault().getLanguage();

            // For version 2.1 and language "it" the query becomes ?avc=2.1&lang=it; both values
            // are appended as they are.
            String url = "https://app.example/app/update.php?avc=" + appver + "&lang=" + lang;

            retval = HttpUtil.getHtml(url);

        } catch (UnknownHostException | SocketException eoff) {


        } catch (IOException eoff) {



        } catch (Exception e) {
            // Network and other I/O failures are swallowed by the catches above; only remaining
            // exceptions go to the error reporter.
            ErrorReporter.report(e);
        }

        return retval;
    }

    protected void showUpdateDialog(String message) {

        SharedUtils.logInfo("PSearch-SharedCode", "checkAppUpdate con " + message);

        // A null or empty response means there is nothing to announce, so no dialog is shown; nor
        // is one shown once the activity is closing.
        if ((message == null)||(message.length()<=0)||activity.isFinishing()){
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getApplicationContext().getString(R.string.aggiornamento));
        // The response is parsed as HTML, so markup in it formats the dialog text.
        alertDialogBuilder.setMessage(Html.fromHtml(message));
        alertDialogBuilder.setPositiveButton(activity.getApplicationContext().getString(R.string.aprimarket), new OpenMarketListener(this));
        alertDialogBuilder.setNegativeButton(activity.getApplicationContext().getString(R.string.annulla), new DismissListener(this));

        alertDialogBuilder.show();
    }
}
