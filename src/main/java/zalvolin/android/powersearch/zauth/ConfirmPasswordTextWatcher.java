/*
 * Shows a tick icon at the end of the confirmation field while it and the password field both hold
 * at least six characters and are equal, and clears the icon otherwise. It reruns on each change
 * to the confirmation text; PasswordTextWatcher handles changes to the other field.
 */
package zalvolin.android.powersearch.zauth;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.SharedUtils;

class ConfirmPasswordTextWatcher implements TextWatcher {

    final AuthActivity authActivity;

    ConfirmPasswordTextWatcher(AuthActivity a) {
        authActivity = a;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Drawable okPassword = ContextCompat.getDrawable(authActivity.getApplicationContext(), R.drawable.ic_register_password_ok);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to 48
        // by 48 pixels first.
        okPassword.setBounds(0, 0, 48, 48);

        String password = ((EditText) authActivity.findViewById(R.id.editTextPassword)).getText().toString();
        SharedUtils.log("PSearch-AuthActivity", "pw2 lenght " + s.length() + " e pw1 lenght " + password.length() + " e uguali " + s.toString().equals(password));

        // Example: password "secret1" and confirmation "secret" are both long enough but differ,
        // so the icon is removed.
        if (s.length() > 5 && password.length() > 5 && s.toString().equals(password))
            ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setCompoundDrawables(null, null, okPassword, null);
        else
            ((EditText) authActivity.findViewById(R.id.editTextPassword2)).setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
