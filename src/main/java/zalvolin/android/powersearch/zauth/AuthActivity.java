/*
 * Runs the sign-in screen, which acts as a login form or, while the "has account" box is
 * unchecked, as a registration form. onCreate wires separate listener classes to the button,
 * checkbox and text fields, and those listeners read and write this activity's fields. login and
 * register start a background task, which ends either by finishing the activity or by re-enabling
 * the button. usernameValid is set only by a finished username check, is cleared on every username
 * edit, and is read by the button before it registers.
 */
package zalvolin.android.powersearch.zauth;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Pattern;

import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.helpers.SharedUtils;
import crash.reporting.remote.client.ErrorReporter;

public class AuthActivity extends AppCompatActivity {

    /**
     * Static so that each new username check can cancel the one still running, even across
     * activity instances.
     */
    static AsyncTask<String, Integer, String> usernameCheckTask;
    /**
     * Points to this instance; the listeners and tasks reach the activity through it.
     */
    AppCompatActivity activity;
    CheckBox hasAccountCheckBox;
    /**
     * Starts false, so registration is refused until a username check has returned 200 for the
     * current text.
     */
    Boolean usernameValid = false;

    final void login(String username, String password) {

        // The spinner stays visible until the task reports back. Tasks hide it only on failure,
        // since success finishes the activity.
        activity.setSupportProgressBarIndeterminateVisibility(true);
        LoginTask lt = new LoginTask(this, password, username);
        lt.execute(new Void[0]);

    }

    final void register(String username, String password, String email) {

        activity.setSupportProgressBarIndeterminateVisibility(true);
        RegisterTask rt = new RegisterTask(this, password, username, email);
        rt.execute(new Void[0]);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTheme(R.style.Activity);

        super.onCreate(savedInstanceState);
        activity = this;
        SharedUtils.init(getApplicationContext());
        setContentView(R.layout.auth_activity);

        Toolbar my_awesome_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(my_awesome_toolbar);

        // Errors while setting up the action bar are reported and logged instead of stopping the
        // screen from opening.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(SharedUtils.getActionBarBackground());
        } catch (Exception e) {
            ErrorReporter.report(e);
            SharedUtils.logError("PSearch-AuthActivity", e);
        }

        findViewById(R.id.buttonAuth).setOnClickListener(new AuthButtonClickListener(this));

        ((Button) findViewById(R.id.buttonAuth)).setText(getString(R.string.registrationbuttonok));

        hasAccountCheckBox = (CheckBox) findViewById(R.id.checkBoxHoAccount);
        hasAccountCheckBox.setOnCheckedChangeListener(new RegistrationToggleListener(this));
        // The pattern accepts only ASCII letters and digits, and it also accepts the empty string.
        final Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9]*$");

        ((EditText) findViewById(R.id.editTextUsername)).addTextChangedListener(new UsernameTextWatcher(this, usernamePattern));

        ((EditText) findViewById(R.id.editTextPassword)).addTextChangedListener(new PasswordTextWatcher(this));

        ((EditText) findViewById(R.id.editTextPassword2)).addTextChangedListener(new ConfirmPasswordTextWatcher(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, whether handled or not.
        return true;
    }
}
