/*
 * Runs two requests on a background thread and parses the replies on that thread. The UI thread
 * then fills the screen's list. The first request only reads a count tag and stores it in
 * preferences. The second returns conf blocks, which are cut apart by string searches into
 * SharedConf objects. Network failures give an empty or partial list, never null. showConfigs
 * builds the adapter on the first result and refills it on later ones.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.widget.ListView;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import zalvolin.android.powersearch.model.SharedConf;
import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Downloads the shared configs and shows them in DownloadConf's list.
 */
class DownloadConfTask extends AsyncTask<Void, Void, List<SharedConf>> {

  /**
   * Screen state shared with this task: language, safe-search flag, conf type and context are
   * read, while the list view, adapter and results are written.
   */
  final DownloadConf conf;

  DownloadConfTask(DownloadConf conf) {
    this.conf = conf;
  }

  @Override
  protected List<SharedConf> doInBackground(Void... params) {
    return fetchConfigs(params);
  }

  @Override
  protected void onPostExecute(List<SharedConf> result) {
    showConfigs(result);
  }

  protected List<SharedConf> fetchConfigs(Void... params) {
    // Created before any request, so every failure path returns an empty list instead of null.
    List<SharedConf> confs = new ArrayList<SharedConf>();
    try {
      String page = null;
      String rawData = null;
      SharedUtils.log("PSearch-downloadConf", "getHtml con langScelto " + conf.language);
      // The count request has its own catch, so a failure here does not stop the list request
      // below.
      try {
        page = HttpUtil
            .getHtmlAgent("https://conf-server.example/app/pconf.php?count=1&id=0&avc="
                + SharedUtils.getVersionCode(DownloadConf.instance.getApplicationContext()), false);
        String countString = "";
        // Example: a page containing "<count>12</count>" leaves rawData as "12</count>" and
        // countString as "12", stored as prefnumberdownconf 12. A non-numeric count throws
        // NumberFormatException, which is logged and reported by the generic catch.
        if (page.indexOf("<count>") >= 0) {
          rawData = page.substring(page.indexOf("<count>") + "<count>".length());
          countString = rawData.substring(0, rawData.indexOf("<"));
          SharedUtils.log("PSearch-downloadConf", "QUI DOPO GET CN " + countString);
          Prefs.getInstance(conf.getApplicationContext()).putAndCommit("prefnumberdownconf",
              Integer.parseInt(countString), true);
        }
      } catch (UnknownHostException ex) {

      } catch (SocketException ex) {

      } catch (IOException ioException) {

      } catch (Exception e) {
        SharedUtils.logError("PSearch-downloadConf", e);
        crash.reporting.remote.client.ErrorReporter.report(e);
      }
      // The language is cut at its first underscore, so "it_IT" is sent as l=it, and safe search
      // is sent as 1 or 0.
      rawData =
          HttpUtil.getHtmlAgent(
              "https://conf-server.example/app/pconf.php?avc="
                  + SharedUtils.getVersionCode(conf.mContext)
                  + "&l=" + conf.language.split("_")[0] + "&s=" + (conf.safeSearchEnabled ? 1
                  : 0) + "&t="
                  + conf.selectedConfType, false);
      SharedUtils.log("PSearch-downloadConf", "arrivato " + rawData);
      if (rawData != null && rawData.length() > 0) {
        // limit only tells whether another <conf> remains; each pass parses from the first <conf>
        // still in rawData.
        int limit = rawData.indexOf("<conf>");
        while (limit >= 0) {
          try {
            SharedConf sd = new SharedConf();
            // Tags are searched in order: id, nome, desc, down, username, likes. Each search
            // starts after the previous value. A tag missing from the rest of the data makes
            // indexOf return -1 and substring throw, which drops only this entry.
            String entry = rawData.substring(rawData.indexOf("<conf>"));
            entry = entry.substring(entry.indexOf("<id>"));
            // Skips to just past the tag's '>' so the value runs up to the next '<'.
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.id = entry.substring(0, entry.indexOf("<"));

            entry = entry.substring(entry.indexOf("<nome>"));
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.label = entry.substring(0, entry.indexOf("<"));

            entry = entry.substring(entry.indexOf("<desc>"));
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.description = entry.substring(0, entry.indexOf("<"));

            entry = entry.substring(entry.indexOf("<down>"));
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.downloads = entry.substring(0, entry.indexOf("<"));

            entry = entry.substring(entry.indexOf("<username>"));
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.author = entry.substring(0, entry.indexOf("<"));

            entry = entry.substring(entry.indexOf("<likes>"));
            entry = entry.substring(entry.indexOf(">") + 1);
            sd.likes = entry.substring(0, entry.indexOf("<"));
            confs.add(sd);
            SharedUtils.log("PSearch-downloadConf", "aggiunto elemento " + sd.label + " numero " + confs.size());
          } catch (Exception e) {
            SharedUtils.logError("PSearch-downloadConf", e);
            crash.reporting.remote.client.ErrorReporter.report(e);
          } finally {
            // Runs even when the entry failed, so rawData always moves past this block. If no
            // </conf> remains, this substring throws, which ends the loop in the outer catch with
            // the entries added so far.
            rawData = rawData.substring(rawData.indexOf("</conf>"));
            rawData = rawData.substring(rawData.indexOf(">") + 1);
            limit = rawData.indexOf("<conf>");
          }
        }
      }
    } catch (UnknownHostException ex) {

    } catch (SocketException ex) {

    } catch (IOException ioException) {

    } catch (Exception e) {
      SharedUtils.logError("PSearch-downloadConf", e);
      crash.reporting.remote.client.ErrorReporter.report(e);
    }
    return confs;
  }

  protected void showConfigs(List<SharedConf> result) {
    // The list view is looked up through the static DownloadConf.instance only while the field is
    // still null.
    if (conf.mListView == null) {
      conf.mListView = (ListView) DownloadConf.instance.findViewById(R.id.downloadConfList);
    }
    conf.mListView.setEmptyView(conf.findViewById(R.id.empty));
    if (result != null) {
      conf.searchResults = result;
      // The first result creates the adapter and attaches it and the click listener once. Later
      // results reuse it by clearing and re-adding each item.
      if (conf.confAdapter == null) {
        conf.confAdapter = new ConfAdapter(result, R.layout.download_conf_list_item);
        // and plug in the adapter (NOTE: do this once) to the menu list view
        conf.mListView.setAdapter(conf.confAdapter);
        conf.mListView.setOnItemClickListener(conf.itemClickListener);
      } else {
        conf.confAdapter.clear();
        for (int i = 0; i < result.size(); i++) {
          conf.confAdapter.add(result.get(i));
        }
        conf.confAdapter.notifyDataSetChanged();
      }
    }
    // The progress spinner is hidden on every path, including an empty or failed download.
    DownloadConf.instance.setSupportProgressBarIndeterminateVisibility(false);
  }
}
