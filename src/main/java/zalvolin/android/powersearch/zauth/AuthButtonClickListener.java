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

        if (authActivity.hasAccountCheckBox.isChecked()) {
            String u = ((EditText) authActivity.findViewById(R.id.editTextUsername)).getText().toString();
            String p = ((EditText) authActivity.findViewById(R.id.editTextPassword)).getText().toString();

            if (u.length() > 5 && p.length() > 5) {
                v.setEnabled(false);
                authActivity.login(u, p);
            }

        } else {
            if (authActivity.usernameValid) {

                String u = ((EditText) authActivity.findViewById(R.id.editTextUsername)).getText().toString();
                String p = ((EditText) authActivity.findViewById(R.id.editTextPassword)).getText().toString();
                String p2 = ((EditText) authActivity.findViewById(R.id.editTextPassword2)).getText().toString();

                if (p.length() > 5 && u.length() > 5) {
                    if (p.equals(p2)) {
                        String m = ((EditText) authActivity.findViewById(R.id.editTextEmail)).getText().toString();
                        final Pattern EMAIL_ADDRESS
                                = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

                        if (m.length() != 0 && !EMAIL_ADDRESS.matcher(m).matches()) {
                            Toast.makeText(authActivity.activity.getApplicationContext(), authActivity.getString(R.string.emailnonvalida), Toast.LENGTH_SHORT).show();
                            authActivity.findViewById(R.id.editTextEmail).requestFocus();
                        } else {
                            v.setEnabled(false);
                            authActivity.register(u, p, m);
                        }
                    } else {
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
