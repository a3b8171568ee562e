package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.view.MenuItem;

import java.util.List;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.model.SearchRequest;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

class SiteSearchTask extends AsyncTask
 {
     final VoiceRecognitionListener listener;

     SiteSearchTask(VoiceRecognitionListener paramVoiceRecognitionListener)
     {
         super();
   this.listener = paramVoiceRecognitionListener;
       }
 protected Object doInBackground(Object[] paramArrayOfObject)
     {
   return findSite((String) paramArrayOfObject[0]);
 }

protected void onPostExecute(Object paramObject)
     {
   // An empty result makes showResult speak the not-found prompt.
   showResult((String)paramObject);
 }

     protected void showResult(String paramString)
     {
         SharedUtils.log("PSearch-MAIN", "qui onpost con " + paramString);

     if (paramString.length() > 0)
       {
           SearchSet localSearchSet = new SearchSet();
       localSearchSet.fileName = "vocalsearch";
   // Stores a one-entry extra search list limited to the found domain under "listextrasearch".
   localSearchSet.extraSearch = ("site:" + paramString);
       String str = SearchSerializer.serialize(localSearchSet);
       Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("listextrasearch", str, true);
       MainActivity.isSpeaking = true;
   MainActivity.speechPosition = 0;
       // Extra search is switched on only if it was off, and the flag is saved; the menu may not
       // exist yet, hence the null check.
       if (MainActivity.extraSearchEnabled == 0)
         {
             MainActivity.extraSearchEnabled = 1;
         if (MainActivity.optionsMenu != null)
           {
               MenuItem localMenuItem = MainActivity.optionsMenu.getItem(0);
           localMenuItem.setIcon(R.drawable.ic_action_power_on);
         }
           Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("extrasearchenable", Integer.valueOf(MainActivity.extraSearchEnabled), true);
       }
           MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc1), true);
         }
     else
       {
           MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc3), false);
       }
   }

     /**
      * Returns "" when nothing is found or on any error.
      */
     protected String findSite(String... paramString)
     {
         String str1 = "";
         try
         {
             String str2 = paramString[0];
       SharedUtils.log("PSearch-MAIN", "qui cerco con" + str2);
       // If the spoken text already gives results as a site filter, it is used as the domain
       // itself; otherwise the domain of the first plain result is used.
       List localList2 = SharedUtils.search("0", "site:" + str2);
       if (localList2.size() == 0)
         {
             List localList1 = SharedUtils.search("0", str2);
         if (localList1.size() == 0)
           {
             return "";
           }
         String url = ((SearchRequest)localList1.get(0)).url;
         String temp = url.toLowerCase();
         SharedUtils.log("PSearch-MAIN", "trovato " + temp);
         url = SharedUtils.extractSite(temp);
         str1 = url;
       }
       else
         {
             str1 = paramString[0];
       }
   }
         catch (Exception localException)
         {
             ErrorReporter.report(localException);
       SharedUtils.logError("PSearch-MAIN", localException);
       }
     return str1;
 }
 }
