/*
 * Shows an ok icon on the password fields of AuthActivity as the watched text changes. The first
 * field gets the icon once the text has six or more characters, and the second gets it only if its
 * own text is also that long and exactly equal. Otherwise the icons are cleared.
 */
package zalvolin.android.powersearch.zauth;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.SharedUtils;

class PasswordTextWatcher implements TextWatcher {

    final AuthActivity authActivity;

    PasswordTextWatcher(AuthActivity a) {
        authActivity = a;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Drawable okPassword = ContextCompat.getDrawable(authActivity.getApplicationContext(), R.drawable.ic_register_password_ok);
        // setCompoundDrawables draws using the drawable's existing bounds, so they must be set
        // here or the icon would not appear.
        okPassword.setBounds(0, 0, 48, 48);

        // Length above five means at least six, so "abcde" clears both icons.
        if (s.length() > 5) {
            ((EditText) authActivity.findViewById(R.id.editTextPassword)).setCompoundDrawables(null, null, okPassword, null);
            // visualizzo ok sul campo due se sono uguali
            String confirmation = ((EditText) authActivity.findViewById(R.id.editTextPassword2)).getText().toString();
            SharedUtils.log("PSearch-AuthActivity", "pw1 lenght " + s.length() + " e pw2 lenght " + confirmation.length() + " e uguali " + s.toString().equals(confirmation));
            // With "secret1" in both fields the icon shows, but "secret" against "secret1" clears
            // it.
            if (confirmation.length() > 5 && s.toString().equals(confirmation)) {
                ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setCompoundDrawables(null, null, okPassword, null);
            } else {
                ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setCompoundDrawables(null, null, null, null);
            }

        } else {
            ((EditText) authActivity.findViewById(R.id.editTextPassword)).setCompoundDrawables(null, null, null, null);
            ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
