/*
 * Sends a new-account request off the main thread, following the same steps as LoginTask.
 * performRegistration hashes the password with SHA-1 and posts username, hash, email and version
 * code to the auth endpoint. If any response comes back, it stores all three values in Prefs.
 * onRegisterResult then either finishes the activity, or re-enables the button, hides the spinner
 * and shows an error toast.
 */
package zalvolin.android.powersearch.zauth;

import android.os.AsyncTask;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import crash.reporting.remote.client.ErrorReporter;

class RegisterTask extends AsyncTask {

    final AuthActivity authActivity;
    final String password;
    final String username;
    final String email;

    RegisterTask(AuthActivity a, String pwd, String u, String m) {
        authActivity = a;
        password = pwd;
        username = u;
        email = m;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // AuthActivity.register runs this task with an empty Void array, matching the cast.
        return performRegistration((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRegisterResult((Boolean) result);
    }

    protected Boolean performRegistration(Void... stub) {

        String hashedPassword = SharedUtils.sha1Hex(password);
        SharedUtils.log("PSearch-AuthActivity", "invio pasword");

        // A null or empty hash skips the request and returns false.
        if (hashedPassword != null && hashedPassword.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("u", username);
            params.put("p", hashedPassword);
            // The email may be empty, because AuthButtonClickListener lets an empty field through.
            params.put("m", email);
            params.put("avc", "" + SharedUtils.getVersionCode(authActivity.activity.getApplicationContext()));

            try {
                String response = HttpUtil.postForm("https://login.example/app/zauth.php", params, null, HttpURLConnection.HTTP_OK, null, null, 0, 20000);
                SharedUtils.log("PSearch-AuthActivity", "risposta post " + response);

                // Any non-null response counts as success; its content is only logged.
                if (response != null) {
                    SharedUtils.log("PSearch-AuthActivity", "risposta post dentro ora salvo e chiudo");
                    Prefs.getInstance(authActivity.activity.getApplicationContext()).putAndCommit("autusername", username, true);
                    Prefs.getInstance(authActivity.activity.getApplicationContext()).putAndCommit("autpassword", hashedPassword, true);
                    // The email is stored next to the username and hash, even when it is empty.
                    Prefs.getInstance(authActivity.activity.getApplicationContext()).putAndCommit("autemail", email, true);
                    SharedUtils.log("PSearch-AuthActivity", "chiudo");
                    return true;
                }
            } catch (UnknownHostException | SocketException e) {
                // Network failure: no report is sent
            } catch (java.io.IOException e) {
                // Other I/O errors: no report is sent either
            } catch (Exception e) {
                // Only errors other than I/O errors are reported. Every caught error ends in
                // false.
                ErrorReporter.report(e);
            }

        }
        return false;
    }

    /**
     * Runs on the main thread. Success finishes the activity, and failure makes the button usable
     * again for another try.
     */
    protected void onRegisterResult(Boolean result) {

        if (result) {
            authActivity.activity.finish();

        } else {
            authActivity.findViewById(R.id.buttonAuth).setEnabled(true);
            authActivity.activity.setSupportProgressBarIndeterminateVisibility(false);
            Toast.makeText(authActivity.activity.getApplicationContext(), authActivity.getString(R.string.cestatounerrore), Toast.LENGTH_LONG).show();
        }

    }
}
