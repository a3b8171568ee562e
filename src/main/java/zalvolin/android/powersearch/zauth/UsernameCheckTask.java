/*
 * Asks the auth endpoint whether a username is accepted and marks the username field with the
 * answer. checkUsername runs in the background and returns the name when the server answers 200,
 * or an empty string otherwise. onUsernameChecked runs on the main thread and compares that answer
 * with the field's text.
 */
package zalvolin.android.powersearch.zauth;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.SharedUtils;
import crash.reporting.remote.client.ErrorReporter;

class UsernameCheckTask extends AsyncTask {

    final UsernameTextWatcher watcher;
    /**
     * The text passed in by UsernameTextWatcher; it is turned into a String only when the result
     * arrives.
     */
    final CharSequence sequence;

    UsernameCheckTask(UsernameTextWatcher t, CharSequence c) {
        watcher = t;
        sequence = c;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkUsername((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUsernameChecked((String) result);
    }

    protected String checkUsername(String... usernames) {
        // A null or blank name is not sent and counts as not accepted.
        if (usernames[0] != null && usernames[0].trim().length() > 0) {

            try {
                // The name goes straight into the query string; UsernameTextWatcher only starts a
                // check for names made of letters and digits.
                int statusCode = HttpUtil.getStatusCode("https://login.example/app/zauth.php?s=" + usernames[0]);
                SharedUtils.log("PSearch-AuthActivity", "faccio get con status " + statusCode);

                // Any other status, such as 404, yields the empty string.
                if (statusCode == HttpURLConnection.HTTP_OK)
                    return usernames[0];

            } catch (UnknownHostException | SocketException e) {
                // Network failure: no report is sent
            } catch (java.io.IOException e) {
                // Other I/O errors: no report is sent either
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return "";
    }

    protected void onUsernameChecked(String checkedUsername) {
        SharedUtils.log("PSearch-AuthActivity", "onPostExecute controllo user " + checkedUsername + " e ora " + sequence.toString());
        // Example: a check for "user123" that returns "user123" while the field still reads
        // "user123" turns the text green and sets the name valid. If the field now reads
        // "user1234", neither branch runs and the colour stays as the watcher set it.
        if (checkedUsername.equals(sequence.toString())) {
            watcher.authActivity.usernameValid = true;
            ((EditText) watcher.authActivity.findViewById(R.id.editTextUsername)).setTextColor(watcher.authActivity.activity.getResources().getColor(R.color.verde));
        } else if (checkedUsername.equals("")) {
            SharedUtils.log("PSearch-AuthActivity", "metto rosso!");
            ((EditText) watcher.authActivity.findViewById(R.id.editTextUsername)).setTextColor(ContextCompat.getColor(watcher.authActivity.activity, R.color.rosso));
        }
        // The spinner is hidden after each check that completes. A cancelled check never reaches
        // this point.
        watcher.authActivity.activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}
