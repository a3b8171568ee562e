/*
 * Looks up typed text in the background and turns the outcome into one of three popup states.
 * findPattern runs on the worker thread and stores hits in ExtraSearchEdit.results, and showResult
 * runs on the UI thread with the returned string. An empty string accepts the typed text, the
 * sentinel disables confirm, and any other string becomes a suggested site for the owner's next
 * click.
 */
package zalvolin.android.powersearch;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import zalvolin.android.powersearch.helpers.SharedUtils;

class SearchTask extends AsyncTask<String, Integer, String> {
    final SearchClickListener owner;

    SearchTask(SearchClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String... textget) {
        return findPattern(textget);
    }


    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String str) {
        owner.valConfirmLayout.setVisibility(View.GONE);
        // Empty means the site: query found hits, so the typed text itself is accepted.
        if (str.length() == 0) {
            ExtraSearchEdit.acceptPattern(((EditText) owner.view.findViewById(R.id.editText1)).getText().toString());
            owner.popup.dismiss();
        } else if (str.equals("ERRORCODE!!!XX")) {
            owner.view.findViewById(R.id.buttonconfadd).setEnabled(false);
        } else {
            // A failure to hide the keyboard is reported and ignored so the suggestion still
            // appears.
            try {
                InputMethodManager imm = (InputMethodManager) ExtraSearchEdit.activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(owner.view.findViewById(R.id.editText1)
                        .getWindowToken(), 0);
            } catch (Exception errrorhiding) {

                crash.reporting.remote.client.ErrorReporter.report(errrorhiding);
            }
            ExtraSearchEdit.currentResult = str;
            owner.statusResult.setText(ExtraSearchEdit.activity.getString(R.string.trovatoquestosito)
                    + "\n" + ExtraSearchEdit.currentResult + "\n" + ExtraSearchEdit.activity.getString(R.string.inseriscosito));
            owner.statusResult.setVisibility(View.VISIBLE);
            // The suggestion shown comes from results entry 0, so NextResultListener cycles on
            // from index 0.
            ExtraSearchEdit.resultIndex = 0;
            owner.view.findViewById(R.id.buttonhint).setVisibility(View.VISIBLE);
            owner.view.findViewById(R.id.buttonhint).setOnClickListener(new NextResultListener(this));
        }
    }

    // Searches the site first; if nothing is found, falls back to a plain search and suggests the first hit.
    protected String findPattern(String... textget) {
        // This stays empty when the site: query has hits, which showResult reads as
        // accept-as-typed.
        String finalres = "";
        ExtraSearchEdit.results = SharedUtils.search("0", "site:" + textget[0]);
        if (ExtraSearchEdit.results.size() == 0) {

            ExtraSearchEdit.results = SharedUtils.search("0", textget[0]);
            if (ExtraSearchEdit.results.size() == 0) {
                // Both queries came back empty; showResult matches this exact literal.
                return "ERRORCODE!!!XX";
            }
            // The suggestion is extractSite applied to the lower-cased url of the first
            // plain-search hit.
            finalres = SharedUtils.extractSite(ExtraSearchEdit.results.get(0)
                    .url.toLowerCase());
        }
        return finalres;
    }
}
