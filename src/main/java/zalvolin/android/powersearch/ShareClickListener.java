package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Share button of the share dialog: uploads the configuration for the stored user. The button
 * stays disabled while the upload runs; ShareTask closes the dialog when it ends.
 */
final class ShareClickListener implements View.OnClickListener {
    final View view;

    ShareClickListener(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String username = (String) Prefs.getInstance(ExtraSearchEdit.activity.getApplicationContext()).get("autusername", "");
        view.findViewById(R.id.buttonshareadd).setEnabled(false);
        ExtraSearchEdit.runShareTask("https://conf-server.example/app/pconf.php", username);
    }
}
