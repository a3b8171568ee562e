package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;

/**
 * Uploads the configuration being edited to the configurations server, so the downloads screen
 * can list it: user and stored password, name, language (the share dialog's choice), type,
 * description (the extra text) and the configuration in its XML form.
 */
class ShareTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Language codes by share-dialog position, in the order All, It, De, En, Fr, Es, Ro, Ru; the
     * codes are those the downloads list asks for.
     */
    static final String[] LANGUAGES = {"all", "it", "de", "en", "fr", "es", "ro", "ru"};

    final String username;
    final String url;
    final Map<String, String> params = new HashMap<>();

    ShareTask(String username, String url) {
        this.username = username;
        this.url = url;
    }

    /**
     * The form is built on the UI thread, from the editor's views.
     */
    @Override
    protected void onPreExecute() {
        SearchSet searchSet = ExtraSearchEdit.buildCurrentSearch();
        params.put("u", username);
        params.put("p", (String) Prefs.getInstance(ExtraSearchEdit.activity.getApplicationContext()).get("autpassword", ""));
        params.put("n", searchSet.fileName);
        params.put("l", LANGUAGES[Integer.parseInt(ExtraSearchEdit.radioChoice)]);
        // The dialog has no type choice, so the configuration goes under type 0, "all".
        params.put("t", "0");
        params.put("d", searchSet.extraSearch);
        params.put("c", SearchSerializer.toXml(searchSet));
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        try {
            String response = HttpUtil.postForm(url, params, null, HttpURLConnection.HTTP_OK, null, null, 0, 20000);
            SharedUtils.log("PSearch-ExtraSearchEdit", "risposta condivisione " + response);
            return response != null && response.length() > 0;
        } catch (UnknownHostException | SocketException e) {
            // Network failure: no report is sent
        } catch (java.io.IOException e) {
            // Other I/O errors: no report is sent either
        } catch (Exception e) {
            crash.reporting.remote.client.ErrorReporter.report(e);
            SharedUtils.logError("PSearch-ExtraSearchEdit", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(ExtraSearchEdit.activity.getApplicationContext(), ExtraSearchEdit.activity.getString(R.string.confcondivisa), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ExtraSearchEdit.activity.getApplicationContext(), ExtraSearchEdit.activity.getString(R.string.errorenelcondividere), Toast.LENGTH_LONG).show();
        }
        ExtraSearchEdit.popupWindow.dismiss();
    }
}
