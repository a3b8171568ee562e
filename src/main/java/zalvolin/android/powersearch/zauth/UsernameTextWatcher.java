/*
 * Re-checks the username on every edit. It first clears the valid flag and resets the colour, then
 * marks names containing anything but letters and digits in red. In registration mode, names of
 * six or more characters trigger a server check, and the check still running is cancelled so only
 * the newest result can apply.
 */
package zalvolin.android.powersearch.zauth;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.SharedUtils;

class UsernameTextWatcher implements TextWatcher {

    final AuthActivity authActivity;
    final Pattern usernamePattern;

    UsernameTextWatcher(AuthActivity a, Pattern p) {
        authActivity = a;
        usernamePattern = p;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        SharedUtils.log("PSearch-AuthActivity", "start " + start + " e count " + count + " e lenght da s " + s.length());

        ((EditText) authActivity.findViewById(R.id.editTextUsername)).setTextColor(ContextCompat.getColor(authActivity.activity, R.color.bianco));
        // Cleared before any check, so a name edited after a passed check cannot be registered
        // until it is checked again.
        authActivity.usernameValid = false;

        if (usernamePattern.matcher(s).matches()) {
            // In login mode, or below 6 characters, no check runs and the text stays white.
            if (!authActivity.hasAccountCheckBox.isChecked() && s.length() > 5) {
                authActivity.activity.setSupportProgressBarIndeterminateVisibility(true);

                // cancel(true) interrupts the old request. A cancelled AsyncTask's onPostExecute
                // does not run, so its answer is dropped.
                if (AuthActivity.usernameCheckTask != null && !AuthActivity.usernameCheckTask.isCancelled())
                    AuthActivity.usernameCheckTask.cancel(true);

                AuthActivity.usernameCheckTask = new UsernameCheckTask(this, s);
                AuthActivity.usernameCheckTask.execute(new String[]{s.toString()});
            }
        } else
            ((EditText) authActivity.findViewById(R.id.editTextUsername)).setTextColor(ContextCompat.getColor(authActivity.activity, R.color.rosso));
    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}
