/*
 * Resolves spoken text into a web site in the background and stores it as a one-site extra search.
 * findSite runs on the worker thread: it tries a "site:" search first and falls back to the host
 * of the first plain result. showResult then runs on the UI thread with that site. A non-empty
 * site is serialized into the "listextrasearch" preference, the key ListSearchTask reads, extra
 * search is switched on, and a spoken reply follows; an empty site gives a different reply.
 */
package zalvolin.android.powersearch;

import android.os.AsyncTask;

import java.util.List;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

class SiteSearchTask extends AsyncTask
 {
     final VoiceRecognitionListener listener;

     SiteSearchTask(VoiceRecognitionListener listener)
     {
         super();
   this.listener = listener;
       }
 protected Object doInBackground(Object[] params)
     {
   return findSite((String) params[0]);
 }

protected void onPostExecute(Object result)
     {
   showResult((String)result);
 }

     protected void showResult(String site)
     {
         SharedUtils.log("PSearch-MAIN", "qui onpost con " + site);

     if (site.length() > 0)
       {
           SearchSet searchSet = new SearchSet();
       searchSet.fileName = "vocalsearch";
   searchSet.extraSearch = ("site:" + site);
       String serialized = SearchSerializer.serialize(searchSet);
       // The serialized set replaces whatever list was stored, with fileName "vocalsearch" and a
       // single "site:" entry.
       Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("listextrasearch", serialized, true);
       // Set before the reply starts; TtsUtteranceListener clears it when the utterance ends or
       // fails.
       MainActivity.isSpeaking = true;
   MainActivity.speechPosition = 0;
       if (MainActivity.extraSearchEnabled == 0)
         {
             MainActivity.extraSearchEnabled = 1;
         if (MainActivity.optionsMenu != null)
           {
               MainActivity.optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
         }
           Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("extrasearchenable", MainActivity.extraSearchEnabled, true);
       }
           MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc1), true);
         }
     else
       {
           MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc3), false);
       }
   }

     protected String findSite(String... text)
     {
         String site = "";
         try
         {
             String query = text[0];
       SharedUtils.log("PSearch-MAIN", "qui cerco con" + query);
       // If "site:" plus the text returns anything, the text itself is taken as the site,
       // unchanged.
       List siteResults = SharedUtils.search("0", "site:" + query);
       if (siteResults.size() == 0)
         {
             List results = SharedUtils.search("0", query);
         if (results.size() == 0)
           {
             return "";
           }
         // Only the first plain result counts: its URL is lowercased and reduced by extractSite.
         String url = ((SearchResult)results.get(0)).url;
         String temp = url.toLowerCase();
         SharedUtils.log("PSearch-MAIN", "trovato " + temp);
         url = SharedUtils.extractSite(temp);
         site = url;
       }
       else
         {
             site = text[0];
       }
   }
         catch (Exception e)
         {
             // On failure, site is returned as it stands at that point; it is empty unless the
             // assignment above already ran.
             ErrorReporter.report(e);
       SharedUtils.logError("PSearch-MAIN", e);
       }
     return site;
 }
 }
