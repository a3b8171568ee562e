/*
 * Handles the single auth button: it checks the form on the main thread, then starts a login or
 * registration through the activity. Login mode needs only six or more characters in both username
 * and password. Registration mode also needs a passed username check, a matching confirmation and
 * an email that is empty or well formed. When a check fails it shows a toast and focuses the field
 * at fault.
 */
package zalvolin.android.powersearch.zauth;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import zalvolin.android.powersearch.R;

class AuthButtonClickListener implements View.OnClickListener {

    final AuthActivity authActivity;

    AuthButtonClickListener(AuthActivity a) {
        authActivity = a;
    }

    @Override
    public void onClick(View v) {

        // Checked means the user already has an account, so the click logs in.
        if (authActivity.hasAccountCheckBox.isChecked()) {
            String username = ((EditText) authActivity.findViewById(R.id.editTextUsername)).getText().toString();
            String password = ((EditText) authActivity.findViewById(R.id.editTextPassword)).getText().toString();

            // More than 5 means at least 6 characters; shorter input does nothing and shows no
            // message.
            if (username.length() > 5 && password.length() > 5) {
                // Disabling the button stops a second tap from starting another request. The task
                // enables it again only on failure.
                v.setEnabled(false);
                authActivity.login(username, password);
            }

        } else {
            // Set by UsernameCheckTask and cleared on every username edit, so it is true only when
            // the server accepted the text now in the field.
            if (authActivity.usernameValid) {

                String username = ((EditText) authActivity.findViewById(R.id.editTextUsername)).getText().toString();
                String password = ((EditText) authActivity.findViewById(R.id.editTextPassword)).getText().toString();
                String confirmation = ((EditText) authActivity.findViewById(R.id.editTextPassword2)).getText().toString();

                // If either value is under 6 characters, the click is ignored without a message.
                if (password.length() > 5 && username.length() > 5) {
                    if (password.equals(confirmation)) {
                        String email = ((EditText) authActivity.findViewById(R.id.editTextEmail)).getText().toString();
                        final Pattern EMAIL_ADDRESS
                                = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

                        // An empty email is allowed and is sent as an empty value.
                        if (email.length() != 0 && !EMAIL_ADDRESS.matcher(email).matches()) {
                            Toast.makeText(authActivity.activity.getApplicationContext(), authActivity.getString(R.string.emailnonvalida), Toast.LENGTH_SHORT).show();
                            authActivity.findViewById(R.id.editTextEmail).requestFocus();
                        } else {
                            v.setEnabled(false);
                            authActivity.register(username, password, email);
                        }
                    } else {
                        // On a mismatch the confirmation field is cleared and focused so it can be
                        // typed again.
                        Toast.makeText(authActivity.activity.getApplicationContext(), authActivity.getString(R.string.errorepasswordconferma), Toast.LENGTH_SHORT).show();
                        ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setText("");
                        authActivity.findViewById(R.id.editTextPassword2).requestFocus();
                    }
                }
            } else {
                Toast.makeText(authActivity.activity.getApplicationContext(), authActivity.getString(R.string.usernamenonvalido), Toast.LENGTH_SHORT).show();
                authActivity.findViewById(R.id.editTextUsername).requestFocus();
            }
        }
    }
}
