/*
 * Switches the form between login (checked) and registration (unchecked) by changing the button
 * label and hiding or showing the registration layout.
 */
package zalvolin.android.powersearch.zauth;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import zalvolin.android.powersearch.R;

class RegistrationToggleListener implements CompoundButton.OnCheckedChangeListener {

    final AuthActivity authActivity;

    RegistrationToggleListener(AuthActivity a) {
        authActivity = a;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            ((Button) authActivity.findViewById(R.id.buttonAuth)).setText(authActivity.getString(R.string.account));
            // GONE removes the layout from the form's measurement, not just from view.
            authActivity.findViewById(R.id.LayoutRegistrazione).setVisibility(View.GONE);
        } else {
            ((Button) authActivity.findViewById(R.id.buttonAuth)).setText(authActivity.getString(R.string.registrationbuttonok));
            authActivity.findViewById(R.id.LayoutRegistrazione).setVisibility(View.VISIBLE);
        }

        // edit text color
        ((EditText) authActivity.findViewById(R.id.editTextUsername)).setTextColor(ContextCompat.getColor(authActivity.activity, R.color.bianco));
    }
}
