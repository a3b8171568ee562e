/*
 * Posts a search query to a remote form endpoint on an AsyncTask background thread. The language
 * code is sent with it and, when extra search is on, a marked copy of the stored extra-search
 * list. The server reply is only logged and the task result is null, so callers get nothing back.
 * The work reads and rewrites static MainActivity fields from the background thread.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Sends the search query, the language and the active extra search list to the search server in the background.
 */
final class ListSearchTask extends AsyncTask {
    final String query;

    ListSearchTask(String query) {
        this.query = query;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return sendSearch();
    }

    protected Void sendSearch(Void... arg0) {
        try {
            if (MainActivity.extraSearchEnabled == 1) {
                MainActivity.extraSearchList = (String) Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).get("listextrasearch", "");
                // A stored list "News[,]a[,]b" becomes "News - tmp[,]a[,]b", and the marker is
                // added only once. Without "[,]" the substring call throws, the catch reports it,
                // and extraSearchList keeps the stored text.
                String actual = MainActivity.extraSearchList.substring(0, MainActivity.extraSearchList.indexOf("[,]"));
                if (actual.indexOf(" - tmp") < 0) {
                    actual += " - tmp";
                }
                actual += MainActivity.extraSearchList.substring(MainActivity.extraSearchList.indexOf("[,]"));
                MainActivity.extraSearchList = actual;
            }
        } catch (Exception e) {
            SharedUtils.logError("PSearch-MAIN", e);
            ErrorReporter.report(e);
        }
        Map params = new HashMap();
        params.put("r", this.query);
        if (MainActivity.extraSearchEnabled == 1) {
            params.put("cf", MainActivity.extraSearchList);
        }

        // Only the part before the first underscore is sent, so "it_IT" gives "it"; a value with
        // no underscore is sent whole.
        params.put("l", MainActivity.language.split("_")[0]);

        try {
            String results = HttpUtil.postForm("https://api.example/app/main_search.php", params, null, 200, null, null, 0, 20000);
            SharedUtils.log("PSearch-MAIN", "figa di tua mamma " + results);
        } catch (UnknownHostException e) {
        } catch (SocketException e) {
        } catch (IOException e) {
        } catch (Exception ex) {
            SharedUtils.logError("PSearch-MAIN", ex);
            ErrorReporter.report(ex);
        }
        return null;
    }
}
