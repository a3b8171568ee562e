/*
 * Turns speech recognizer callbacks into actions on MainActivity's static state. Errors and
 * results both first restore the search box hint color and search button icon. Errors then choose
 * a spoken reply based on the lastStopCode counter. Results are scanned for command phrases from
 * string resources. A site command hands the spoken site to SiteSearchTask, and a configuration
 * command imports a matching extra-search file and turns extra search on through
 * enableExtraSearch. A help phrase shows the command info, while prefixed phrases and plain speech
 * are put into searchInput and read back. Before the spoken replies that follow a site or
 * configuration command, isSpeaking is raised, and TtsUtteranceListener lowers it again.
 */
package zalvolin.android.powersearch;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Analyzes the results from a speech-to-text conversion.
 * User commands such as "voice search", "show commands list" etc. are recognized and processed here.
 */
final class VoiceRecognitionListener implements RecognitionListener
 {

     public void onBeginningOfSpeech()
     {
         SharedUtils.log("PSearch-MAIN", "onBeginningOfSpeech");
     }

     public void onBufferReceived(byte[] buffer)
     {
         SharedUtils.log("PSearch-MAIN", "onBufferReceived");	}

     public void onEndOfSpeech()
     {
         SharedUtils.log("PSearch-MAIN", "onEndOfSpeech");
     }

     /**
      * Each recognizer error resets the search box look, then picks a spoken reply from the
      * lastStopCode counter and increments it.
      */
     public void onError(int error)
     {
         SharedUtils.log("PSearch-MAIN", "ERRORE " + error);

         // Restores the default hint color and the search button icon: theme style 2 gets the
         // white icon and any other style the grey one. onResults repeats the same reset.
         MainActivity.searchInput.setHintTextColor(MainActivity.defaultHintColors);
         if (MainActivity.themeStyle == 2)
         {
             ((ImageButton) MainActivity.currentActivity.
                     findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_white_72);
         }
         else
         {
             ((ImageButton) MainActivity.currentActivity.
                     findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_grey_72);
         }
         // A lastStopCode below 3 gets risposta_voc8 with true as the second argument. From 3 on
         // it gets risposta_voc9 with false, except at exactly 99, where nothing is said. Starting
         // from 0, the fourth error is the first to get risposta_voc9.
         if (MainActivity.lastStopCode < 3)
         {
             MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc8), true);
         }
         else if (MainActivity.lastStopCode != 99)
         {
             MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc9), false);
         }
         // The counter rises after every error, including the silent one at 99.
         MainActivity.lastStopCode++;
     }

     public void onEvent(int eventType, Bundle params)
     {
         SharedUtils.log("PSearch-MAIN", "onEvent " + eventType);
     }

     public void onPartialResults(Bundle partialResults)
     {
         SharedUtils.log("PSearch-MAIN", "onPartialResults ");

     }

     public void onReadyForSpeech(Bundle params)
     {
     }

     /**
      * Resets the search box look, then reads the recognized alternatives and acts on the first
      * command found among them.
      */
     public void onResults(Bundle results)
     {
         SharedUtils.log("PSearch-MAIN", "onResults su recognitionlistener");
         MainActivity.searchInput.setHintTextColor(MainActivity.defaultHintColors);
         if (MainActivity.themeStyle == 2)
         {
             ((ImageButton) MainActivity.currentActivity.
                     findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_white_72);
         }
         else
         {
             ((ImageButton) MainActivity.currentActivity.
                     findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_grey_72);
         }
         try
         {
             SharedUtils.log("PSearch-MAIN", "TORNATO VALORE");
             // Alternatives come under RESULTS_RECOGNITION in the recognizer's order; a missing or
             // empty list is only logged.
             ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
             boolean vocalCommand = false;
             boolean vocalCommandsList = false;
             boolean searchSiteCommand = false;

             if (matches != null && matches.size() != 0)
             {
                 SharedUtils.log("PSearch-MAIN", "*** Printing matches: ");

                 String firstMatch = matches.get(0);
                 SharedUtils.log("PSearch-MAIN", firstMatch);
                 // text used by the plain search commands: the first match, unless a list command matched
                 String selected = null;
                 // Alternatives are checked in order, and the loop stops at the first one holding
                 // a command, so a later alternative never overrides an earlier one. The two
                 // prefix commands set only a flag and leave selected null. The three whole-phrase
                 // commands also take that alternative as selected.
                 for (String result : matches)
                 {
                     SharedUtils.log("PSearch-MAIN", "***: " + result);
                     if (firstMatch.length() < result.length())
                     {
                         int x = 0;
                         if (result.length() - result.length() > 2)
                         {
                             x = 2;
                         }
                         String ultima = result.substring(x);
                         if (ultima.indexOf(" ") != 0)
                         {
                             firstMatch = matches.get(0);
                         }
                     }

                     // Lowercased with the default locale, while the resource phrases are used as
                     // given, so those phrases can only match if they are lowercase themselves.
                     String lowered = result.toLowerCase(Locale.getDefault());
                     // The configuration phrase counts when it starts at index 0 to 4. In "ok
                     // <phrase> sport", with the phrase at index 3, it matches; at index 5 it
                     // would not.
                     if (lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc1)) == 0
                             || (lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc1)) > 0 &&
                             lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc1)) < 5))
                     {
                         vocalCommand = true;
                         break;
                     }
                     else if (lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc2)) == 0
                             || (lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc2)) > 0 &&
                             lowered.indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc2)) < 5))
                     {
                         // The site phrase is tested with the same index 0 to 4 window as the
                         // configuration phrase.
                         searchSiteCommand = true;
                         break;
                         }
                     else if (lowered.equals(MainActivity.currentActivity.getString(R.string.comandi_voc3)))
                     {
                         selected = result;
                         vocalCommandsList = false;
                         break;
                         }
                     else if (lowered.equals(MainActivity.currentActivity.getString(R.string.comandi_voc6)))
                     {
                         // Only this phrase sets vocalCommandsList, and all handling below runs
                         // only while it is false.
                         selected = result;
                         vocalCommandsList = true;
                         break;
                         }
                     else if (lowered.equals(MainActivity.currentActivity.getString(R.string.comandi_voc4)))
                     {//just in case
                         selected = result;
                         vocalCommandsList = false;
                         break;
                         }
                     }
                 if (selected == null)
                 {
                     selected = firstMatch;
                 }

                 if (vocalCommandsList == false)
                 {
                     // At most one of the two prefix flags can be set, because the loop stops at
                     // the first hit.
                     if (searchSiteCommand == true)
                     {
                         //find page
                         String nw = matches.get(0).replace("sito", "").trim();
                         // If removing the literal text from the first alternative leaves nothing,
                         // risposta_voc2 is spoken and no lookup starts. The removal is
                         // case-sensitive and always uses the first alternative, even when a later
                         // one held the site command.
                         if (nw.length() == 0)
                         {
                             MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc2), true);
                             return;
                         }
                         // SiteSearchTask gives the reply from its onPostExecute once the site is
                         // resolved, so this method returns at once with no reply of its own.
                         new SiteSearchTask(VoiceRecognitionListener.this).execute(nw);
                         return;
                     }

                     // Configuration command: look for a stored extra-search file whose name
                     // matches the spoken text, first by exact name and then by a looser
                     // containment test.
                     if (vocalCommand == true)
                     {
                         //search conf
                         boolean trovato = false;
                         // Each entry is a path string; its file name part, lowercased and cut at
                         // the first dot, is the name that is compared with the speech.
                         ArrayList<String> confFiles = SharedUtils.listExtraSearchFiles(MainActivity.currentActivity);
                         SharedUtils.log("PSearch-MAIN", "Numero conf" + confFiles.size());
                         Iterator cfiterator = confFiles.iterator();

                         String element, nw = "";
                         while (cfiterator.hasNext())
                         {
                             element = (String) cfiterator.next();
                             SharedUtils.log("PSearch-MAIN", element);
                             // Checked after next(), so once a file has matched, the loop ends
                             // without examining further files.
                             if (trovato == true)
                             {
                                 break;
                             }
                             try
                             {
                                 // For "lists/Sport.cfg" the name is "sport". With no slash the
                                 // whole string is used, and a name starting with a dot keeps it,
                                 // since only a dot after index 0 cuts.
                                 String element_nome = element.substring(element.lastIndexOf("/") + 1).toLowerCase();
                                 if (element_nome.indexOf(".") > 0)
                                 {
                                     element_nome = element_nome.substring(0, element_nome.indexOf("."));
                                 }
                                 SharedUtils.log("PSearch-MAIN", element_nome);
                                 Iterator resiterator = matches.iterator();
                                 while (resiterator.hasNext() && trovato == false)
                                 {
                                     // Every alternative is lowercased, stripped of every
                                     // occurrence of the configuration phrase and trimmed, and
                                     // must then equal the name: "<phrase> sport" gives "sport",
                                     // which matches "lists/sport.cfg".
                                     nw = (String) resiterator.next();
                                     nw = nw.toLowerCase().
                                             replace(MainActivity.currentActivity.getString(R.string.comandi_voc1), "").trim();
                                     SharedUtils.log("PSearch-MAIN", "nw " + nw);
                                     if (nw.toLowerCase().equals(element_nome))
                                     {
                                         SharedUtils.log("PSearch-MAIN", "TROVATA " + element_nome + " match " + nw);
                                         // importFromFile runs first; enableExtraSearch then turns
                                         // extra search on only if it was off, and saves that
                                         // state.
                                         SharedUtils.importFromFile(element, MainActivity.currentActivity);
                                         enableExtraSearch();
                                         try
                                         {
                                             // isSpeaking is raised before the reply so the flag
                                             // covers it; TtsUtteranceListener clears it on done
                                             // or error. A failed reply is reported but the file
                                             // still counts as found.
                                             MainActivity.isSpeaking = true;
                                             MainActivity.speechPosition = 0;
                                             SharedUtils.log("PSearch-MAIN", "TROVATA 2" + element_nome + " match " + nw);
                                             SharedUtils.log("PSearch-MAIN", "PARTO COMANDI CON  " + MainActivity.currentActivity.getString(R.string.risposta_voc4) +
                                                     element_nome + MainActivity.currentActivity.getString(R.string.risposta_voc4_bis));

                                             MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc4) +
                                                     element_nome + MainActivity.currentActivity.getString(R.string.risposta_voc4_bis), true);
                                           }
                                         catch (Exception e)
                                         {
                                             ErrorReporter.report(e);
                                             SharedUtils.logError("PSearch-MAIN", e);
                                         }
                                         trovato = true;
                                         }
                                     }
                             }
                             catch (Exception e)
                             {
                                 // A failure on one file is reported and logged, and the search
                                 // moves on to the next file.
                                 ErrorReporter.report(e);
                                 SharedUtils.logError("PSearch-MAIN", e);
                             }
                         }
//not found  
                         if (trovato == false)
                         {
                             // Second pass, reached only if no name matched exactly: an
                             // alternative matches when it contains the name at an index above 0.
                             // "open sport" matches "sport" at index 5, while "sport news" does
                             // not, since there the name sits at index 0.
                             Iterator cfiterator2 = confFiles.iterator();
                             while (cfiterator2.hasNext())
                             {
                                 element = (String) cfiterator2.next();
                                 SharedUtils.log("PSearch-MAIN", element);
                                 if (trovato == true)
                                 {
                                     break;
                                 }
                                 try
                                 {
                                     String element_nome = element.substring(element.lastIndexOf("/") + 1).toLowerCase();
                                     if (element_nome.indexOf(".") > 0)
                                     {
                                         element_nome = element_nome.substring(0, element_nome.indexOf("."));
                                     }
                                     SharedUtils.log("PSearch-MAIN", element_nome);
                                     Iterator resiterator = matches.iterator();
                                     while (resiterator.hasNext() && trovato == false)
                                     {
                                         nw = (String) resiterator.next();
                                         SharedUtils.log("PSearch-MAIN", nw);
                                         // Unlike the first pass, the configuration phrase is not
                                         // removed here, so the phrase spoken in front of the name
                                         // places the name past index 0.
                                         if (nw.toLowerCase().indexOf(element_nome) > 0)
                                         {
                                             SharedUtils.log("PSearch-MAIN", "TROVATA " + element_nome + " match " + nw);
                                             SharedUtils.importFromFile(element, MainActivity.currentActivity);
                                             enableExtraSearch();
                                             try
                                             {
                                                 MainActivity.isSpeaking = true;
                                                 MainActivity.speechPosition = 0;
                                                 MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc4) +
                                                         element_nome + MainActivity.currentActivity.getString(R.string.risposta_voc4_bis), true);
                                               }
                                             catch (Exception e)
                                             {
                                                 ErrorReporter.report(e);
                                                 SharedUtils.logError("PSearch-MAIN", e);
                                             }
                                             trovato = true;
                                             }
                                         }
                                 }
                                 catch (Exception e)
                                 {
                                     ErrorReporter.report(e);
                                     SharedUtils.logError("PSearch-MAIN", e);
                                 }
                             }
//not found not found
                             if (trovato == false)
                             {
                                 // Neither pass found a file, so risposta_voc5 is spoken with
                                 // false as the second argument. Either way, the configuration
                                 // command returns at the end of this block.
                                 SharedUtils.log("PSearch-MAIN", "NON TROVATA ");
                                 MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc5), false);
                             } return;
                             }

                         // Only a first-pass match reaches this check, since the block above
                         // always returns.
                         if (trovato == true)
                         {
                             return;
                         }
                         }
                     else if ((selected.toLowerCase().
                             indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc3)) == 0
                             || selected.toLowerCase().indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc4)) == 0)
                             && selected.length() < 10)
                     {
                         // Help is shown only for a selected text that begins with the
                         // comandi_voc3 or comandi_voc4 phrase and is shorter than 10 characters;
                         // longer texts fall through to the search branches below.
                         MainActivity.showVocalCommandInfo(MainActivity.currentActivity, MainActivity.searchInput);
                         }
                     else if (selected.toLowerCase().indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc5)) == 0)
                     {
                         // The prefix test ignores case; the text after the command, untrimmed, is searched.
                         String nw = selected.substring(MainActivity.currentActivity.getString(R.string.comandi_voc5).length());
                         MainActivity.searchInput.setText(nw);
                         MainActivity.searchInput.setSelection(nw.length());
                         // speechPosition 1 is set here and in the other text branches, whereas
                         // the configuration and site replies set 0.
                         MainActivity.speechPosition = 1;
                         MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc6) +
                                 nw, true);
                         }
                     else if (selected.toLowerCase().indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc5_bis)) == 0)
                     {
                         // Same handling as the comandi_voc5 prefix, for the comandi_voc5_bis
                         // phrase: the prefix is tested on lowercased text but cut from the
                         // original.
                         String nw = selected.substring(MainActivity.currentActivity.getString(R.string.comandi_voc5_bis).length());
                         MainActivity.searchInput.setText(nw);
                         MainActivity.searchInput.setSelection(nw.length());
                         MainActivity.speechPosition = 1;
                         MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc6) +
                                 nw, true);
                         }
                     else if (selected.toLowerCase().indexOf(MainActivity.currentActivity.getString(R.string.comandi_voc5_tris)) == 0)
                     {
                         // Same handling for the comandi_voc5_tris phrase. The three prefixes are
                         // tried in order, so a text that starts with two of them uses the first
                         // one listed.
                         String nw = selected.substring(MainActivity.currentActivity.getString(R.string.comandi_voc5_tris).length());
                         MainActivity.searchInput.setText(nw);
                         MainActivity.searchInput.setSelection(nw.length());
                         MainActivity.speechPosition = 1;
                         MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc6) +
                                 nw, true);
                         }
                     else {
                         // No command phrase matched: the whole selected text is put in the search
                         // box and read back after risposta_voc7.
                         MainActivity.searchInput.setText(selected);
                         MainActivity.searchInput.setSelection(selected.length());
                         MainActivity.speechPosition = 1;
                         MainActivity.startVoiceCommand(MainActivity.currentActivity.getString(R.string.risposta_voc7) + selected, true);
                         }
                     }
             }
             else
             {
                 // The hint color and icon were already reset above, so an empty result only adds
                 // a log line.
                 SharedUtils.log("PSearch-MAIN", "No voice results");
             }
         }
         catch (Exception ex)
         {
             // Any exception while handling results is reported and logged; the search box reset
             // above has already taken place.
             ErrorReporter.report(ex);
             SharedUtils.logError("PSearch-MAIN", ex);
         }
     }

     /**
      * The configuration just loaded is said to be active, so extra search is switched on, as the
      * configurations popup does.
      */
     private static void enableExtraSearch()
     {
         // Does nothing when extra search is already on. Otherwise it sets the flag, switches the
         // icon of the first options menu item when the menu exists, and saves the flag under
         // "extrasearchenable".
         if (MainActivity.extraSearchEnabled == 0)
         {
             MainActivity.extraSearchEnabled = 1;
             if (MainActivity.optionsMenu != null)
             {
                 MainActivity.optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
             }
             Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("extrasearchenable", MainActivity.extraSearchEnabled, true);
         }
     }

     public void onRmsChanged(float rmsdB)
     {
     }

 }
