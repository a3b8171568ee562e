/*
 * Runs the main search screen: a search bar with typed suggestions and voice input, a first-run
 * wizard of popups, and a background of result pictures. Styles 0 and 1 scatter ShadowView
 * pictures over a RelativeLayout; any other style lays MattonellaView tiles on a three-column
 * GridLayout. onCreate reads the style and language and picks the layout, and onResume reloads
 * preferences, rewires every listener and starts the refresh cycle: a pre-draw listener for styles
 * 0/1 or a post of refreshRunnable for the others. Template lists reach placeImages or
 * populateTiles, which start an image task, or repost refreshRunnable after refreshDelay when
 * there is nothing to show. Much of the state is static (currentActivity, searchInput, mainLayout,
 * the tasks), so the static helpers need onCreate and onResume to have run first.
 */
package zalvolin.android.powersearch;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbetro.MenuItemData;
import com.elbetro.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import prompt.launch.core.LaunchPrompt;
import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.model.SearchFiles;
import zalvolin.android.powersearch.model.SearchTemplate;
import zalvolin.android.powersearch.model.ShadowView;
import zalvolin.android.powersearch.helpers.PopupFactory;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.helpers.Size;

public class MainActivity extends AppCompatActivity {
   private static final String TAG = "PSearch-MAIN";
   /**
    * Screen size in pixels, zero until set from outside this class; the placement math in
    * nextGridPosition, findFreePosition and placeImages takes its bounds from these two values.
    */
   static int screenHeight = 0;
   static int screenWidth = 0;
   public static String searchText = "";

   /**
    * Display style read from the "prefsstile" preference in onCreate: 0 and 1 use activity_main
    * with scattered pictures, any other value uses activity_main_new with the tile grid, and 2
    * also switches the search button to white icons.
    */
   public static int themeStyle = 0;
   /**
    * Delay in milliseconds before refreshRunnable runs again when a load brings no templates;
    * onResume replaces it with a seconds value from a resource array times 1000, and keeps the old
    * value if that parse fails.
    */
   public static int refreshDelay = 100000;
   static boolean shareSearchEnabled = false;
   /**
    * The single pending delayed wizard page, static so the static showWizardAfter can reach it; it
    * can be null, which is why every cancel call on it sits in a try block.
    */
   static AsyncTask<Integer, Void, Void> pageLoadTask;
   static RelativeLayout searchLayout;
   static boolean isSpeaking = false;
   /**
    * Keeps the stopCode passed to the last stopVoice call.
    */
   static int lastStopCode = 0;
   /**
    * 0 when the extra search is off and 1 when it is on; it is mirrored into the
    * "extrasearchenable" preference and picks the icon of options item 0 and the text of the
    * search hint.
    */
   public static int extraSearchEnabled = 0;
   static String personalPhrase = "";
   static String extraSearchList = "";
   /**
    * True only while the wizard popup for page 1 is on screen, because showWizard clears it before
    * choosing a layout.
    */
   static boolean wizardStepThree = false;
   /**
    * Half of the search bar's top margin, computed in onResume for styles 0 and 1.
    */
   static int searchTopOffset = 0;
   public static String language = "it_IT";
   /**
    * Set in onCreate; the static methods use it as their Context and to look views up, so none of
    * them work before the first onCreate.
    */
   public static Activity currentActivity;
   /**
    * Configuration files offered as extra menu items; onOptionsItemSelected maps menu item id n to
    * configFiles[n - 3].
    */
   public static File[] configFiles;
   public SearchFiles searchFiles;
   /**
    * -1 until the first onResume reads the safe-search preference; later resumes compare against
    * it to detect a change made elsewhere.
    */
   public int safeSearchValue = -1;
   /**
    * Pictures placed on mainLayout in styles 0/1, in placement order; on a partial reload
    * placeImages replaces entries at the same index, so the order is significant.
    */
   ArrayList<ShadowView> resultImages = new ArrayList<>();
   /**
    * Tiles of the grid styles; tileLayoutParams holds the layout params of the same tile at the
    * same index, and both lists are filled and cleared together.
    */
   ArrayList<zalvolin.android.powersearch.ui.MattonellaView> resultTiles = new ArrayList<>();
   ArrayList<GridLayout.LayoutParams> tileLayoutParams = new ArrayList<>();

   /**
    * "0" means the next reloadResults performs a full reload; onCreate and a safe-search change
    * both reset it to "0".
    */
   static String lastSyncTime = "0";
   Random random;
   GridLayout resultGrid;
   /**
    * Each picture is a square whose side is the screen width (the height in landscape) divided by
    * this value, so 4 gives a quarter of the screen, for example 270 px on a 1080 px wide screen.
    */
   public int gridDivisor = 4;
   int spacing = 10;
   /**
    * Column and row cursor of nextGridPosition; they persist between calls so each call places the
    * next cell after the previous one.
    */
   int columnIndex = 0;
   int rowIndex = 0;
   /**
    * Starts at gridDivisor * 10, that is 40, but nextGridPosition sets it to 10 before using it.
    */
   int topOffset = gridDivisor * 10;
   /**
    * Stays 0 until the rows of nextGridPosition reach the search bar; then it holds the extra
    * vertical shift that moves the following rows below the bar.
    */
   int bottomOffset = 0;
   static ViewTreeObserver.OnPreDrawListener preDrawListener;
   static ViewTreeObserver viewTreeObserver;
   AsyncTask<String, Integer, String[]> searchTask;
   static int speechPosition = 0;
   static SpeechRecognizer speechRecognizer;
   static RecognitionListener voiceListener;
   static TextToSpeech textToSpeech;
   static ArrayAdapter<String> suggestionAdapter;
   static PopupMenu configPopup;
   static AutoCompleteTextView searchInput;
   static PopupWindow wizardPopup;

   static String autoUsername = "";
   /**
    * Posted on mainLayout to trigger the next download cycle; stopAllTasks removes any pending
    * post of it.
    */
   Runnable refreshRunnable = new SearchDownloadRunnable(this);
   /**
    * Set by reloadResults: false for a full reload, which creates new views; true for a partial
    * reload, which reuses existing pictures or tiles.
    */
   boolean reloadSearch = false;
   static RelativeLayout mainLayout;
   /**
    * Holds whichever image task was started last, an ImageLoadTask for tiles or an ImageSearchTask
    * for pictures, so the next start and stopAllTasks can cancel it.
    */
   static AsyncTask<ArrayList<?>, ?, ?> imageTask;
   SuggestionWatcher suggestionWatcher;
   SearchTextWatcher hintWatcher;

   static Menu optionsMenu;
   /**
    * Hint colours captured in onResume after the blue hint is set; startVoiceCommand restores them
    * after voice input turned the hint red.
    */
   static ColorStateList defaultHintColors;
   /**
    * Index in resultImages of the next picture a partial reload replaces; placeImages counts it
    * down and wraps it to the configured picture count minus one.
    */
   int imageIndex = 0;
   /**
    * One listener instance shared by every tile built in populateTiles.
    */
   View.OnClickListener tileClickListener = new TileClickListener(this);

   // Position of the next image when laid out on a grid
   public Point nextGridPosition(ShadowView image) {
      // The image's current layout params supply both the cell size and, for style 1, its earlier
      // position.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
      // Reset on every call, so the field's initial value of gridDivisor * 10 does not reach this
      // calculation.
      topOffset = 10;
      Point point = new Point();
      SharedUtils.log(TAG, "QUI CON " + themeStyle + " " + layoutParams.topMargin + " " + resultImages.size());
      // Pictures from placeImages start with a negative top margin, so only a style 1 picture that
      // kept its earlier params on a reload takes this branch and stays where it was.
      if (themeStyle == 1 && layoutParams.topMargin > 0) {
         // already placed: keep its position
         point.x = layoutParams.leftMargin;
         point.y = layoutParams.topMargin;
      } else {
         // Checked only while bottomOffset is still 0; once set, later rows all keep the same
         // shift below the bar.
         if (bottomOffset == 0) {
            int rowTop = layoutParams.height * rowIndex + topOffset;
            // Example with 270 px cells, rowIndex 2 and topOffset 10: rowTop is 550; with the bar
            // at top margin 800 on a 1080 px wide screen the limit is 800 - 270 = 530, and 550 >=
            // 530 makes bottomOffset the bar height plus half the picture height.
            if (bottomOffset + rowTop >= ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin
                  - screenWidth / gridDivisor) {
               SharedUtils.log(TAG, ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin
                     + " ** " + searchLayout.getHeight());
               // from here on the rows go below the search bar
               bottomOffset = searchLayout.getHeight() + image.getHeight() / 2;
            }
         }
         // While fewer than three pictures are placed, x is shifted a whole cell to the right;
         // with 270 px cells in portrait, column 1 gives 270 + 270 - 10 = 530, while later
         // pictures give 270 + 135 - 10 = 395.
         if (resultImages.size() < 3) {
            int shift = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                  ? layoutParams.width / 2 : 10;
            point.x = layoutParams.width * columnIndex + layoutParams.width - shift;
         } else {
            int shift = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                  ? layoutParams.width / 4 : 10;
            point.x = layoutParams.width * columnIndex + layoutParams.width / 2 - shift;
         }
         // The row is read before the cursor moves, so this picture takes the current row and the
         // next call gets the following cell.
         point.y = layoutParams.height * rowIndex + topOffset + bottomOffset;
         columnIndex++;
         // Wraps to a new row when one more cell would pass the screen edge; with 270 px cells on
         // 1080 px, columnIndex 2 gives 540 + 135 - 10 + 270 = 935 and stays, while columnIndex 3
         // gives 1205 and wraps, so three pictures fit per row.
         if (layoutParams.width * columnIndex + layoutParams.width / 2 - 10 + layoutParams.width > screenWidth) {
            columnIndex = 0;
            rowIndex++;
         }
         SharedUtils.log(TAG, "QUI CN " + point.x + " " + point.y + " "
               + (layoutParams.height * rowIndex + topOffset + bottomOffset) + " "
               + (((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin - screenWidth / gridDivisor));
      }
      return point;
   }

   /**
    * Searches for a random spot where a new picture collides with none already placed: pos 0 means
    * above the search bar, any other pos below it, and landscape always uses below. It makes at
    * most 201 tries and then returns the last candidate even if it collides.
    */
   public Point findFreePosition(int pos) {
      boolean isFree = false;
      int colonne;
      int centrox = 0;
      int centroy = 0;
      Random r = new Random();
      int ritenta = 200;
      while (!isFree) {
         // The counter starts at 200 and is tested before it is decremented, so tries run with
         // counter values 200 down to 0 and the loop stops when it reaches -1.
         if (ritenta < 0) {
            // prendila come viene
            SharedUtils.log(TAG, "PRENDO COSI COME VIENE " + screenWidth);
            break;
         }
         ritenta--;

         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The x bound leaves room for one cell, widened by 30 px in landscape and narrowed by
            // 30 px in portrait; on a 1080 px portrait screen with divisor 4, x falls in 0..779.
            centrox = r.nextInt((screenWidth - (screenWidth / gridDivisor)) + 30);
         } else {
            centrox = r.nextInt((screenWidth - (screenWidth / gridDivisor)) - 30);
         }
         colonne = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : pos;
         if (colonne == 0) {
            // Above the bar, y lies anywhere from 0 up to the bar's top margin minus one cell, so
            // the picture ends above the bar.
            centroy = r.nextInt((((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin) -
                  ((screenWidth / gridDivisor)));
         } else {
            // Below the bar, y starts at the bar's bottom plus a tenth of the screen width and
            // adds a random part of the space left down to the screen bottom less one cell, so the
            // picture ends on screen (nextInt needs a bound of at least 1).
            int minY = ((screenHeight) - ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin);
            centroy = r.nextInt(Math.max(1, minY - ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).height
                  - screenWidth / 10 - ((screenWidth / gridDivisor))));
            // Example: screen height 1920, bar top 800, bar height 150, width 1080: minY 1120,
            // bound 1120 - 150 - 108 - 270 = 592, so y ends between 800 + 150 + 108 = 1058 and
            // 1649.
            centroy += ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin;
            centroy += ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).height;
            centroy += screenWidth / 10;
         }

         // The test view is only a holder for the candidate's layout params so overlaps can read
         // them; it is not added to any layout.
         ShadowView testImage = new ShadowView(getApplicationContext());
         int size = (screenWidth);
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = screenHeight;
         }
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size / gridDivisor,
                  size / gridDivisor);
         layoutParams.topMargin = centroy;
         layoutParams.leftMargin = centrox;
         testImage.setLayoutParams(layoutParams);

         // controlla se e possibile piazzarla
         isFree = true;
         // The candidate must clear every placed picture; the first collision rejects it and
         // starts a new try.
         for (int i = 0; i < resultImages.size(); i++) {
            if (overlaps(testImage, resultImages.get(i))) {
               isFree = false;
               break;
            }
         }
         if (isFree) {
            return new Point(centrox, centroy);
         }
      }
      // Reached only when all tries collided; the last random spot is used anyway.
      return new Point(centrox, centroy);
   }

   /**
    * Styles 0 and 1 get a bottom-to-top three-colour gradient and every other style plain black;
    * the black colour is resolved through currentActivity, so that must already be set.
    */
   public static Drawable backgroundForStyle(int style) {
      Drawable drawable;
      switch (style) {
         case 0:
         case 1: {
            drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                  0xFF4E606B,
                  0xFFE0FFFF,
                  0xFFC1FFFF});
            break;
         }
         default:
            drawable = new ColorDrawable(ContextCompat.getColor(currentActivity, android.R.color.black));
            break;
      }
      return drawable;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      try {
         // pageLoadTask may be null or finished; any failure here is ignored so destruction
         // continues.
         pageLoadTask.cancel(true);
      } catch (Exception ignore) {
      }


      // A destroy caused by a configuration change is skipped here; only a real finish cancels the
      // tasks and shuts the speech engine down.
      if (this.isFinishing()) {
         // is finishing, release everything.
         stopAllTasks();
         stopVoice(true, 0);
      }

      if (this.isTaskRoot()) {
      }

   }

   /**
    * Resets the speaking state and stops speech output and recognition; the recognizer is
    * cancelled and destroyed on every call. With kill the TTS engine is shut down and both
    * references dropped, which makes the next onResume create a new TextToSpeech.
    */
   void stopVoice(boolean kill, int stopCode) {
      isSpeaking = false;
      speechPosition = 0;
      lastStopCode = stopCode;
      try {
         if (textToSpeech != null) {
            textToSpeech.stop();
         }
         if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
         }
      } catch (Exception ex) {
         SharedUtils.logError(TAG, ex);
         ErrorReporter.report(ex);
      }
      if (kill) {
         if (textToSpeech != null) textToSpeech.shutdown();
         textToSpeech = null;
         speechRecognizer = null;
      }
   }

   /**
    * Shows the voice command help layout in a popup dropped down below the given icon view, with
    * the grow-from-top animation.
    */
   public static void showVocalCommandInfo(Activity activity, View iconview) {
      PopupWindow popup = PopupFactory.create(activity);
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.dialog_info_vocal_command, null, false);
      popup.setContentView(layout);
      final int[] pos = new int[2];
      iconview.getLocationOnScreen(pos);
      popup.setAnimationStyle(R.style.Animations_GrowFromTop);
      popup.showAsDropDown(iconview);

   }

   @SuppressLint("NewApi")
   public static void startVoiceCommand(String voiceOutput, boolean endOfVoiceRecognition) {
      SharedUtils.log(TAG, "qui entro in comandi vocali " + voiceOutput + " ** con parlando: " + isSpeaking);
      // A fresh listener replaces the old one; startVoiceRecognition passes whatever this field
      // holds to the next recognizer it creates.
      voiceListener = new VoiceRecognitionListener();
      isSpeaking = true;
      textToSpeech.setOnUtteranceProgressListener(new TtsUtteranceListener());

      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "fineriga");

      textToSpeech.speak(voiceOutput, TextToSpeech.QUEUE_FLUSH, params);
      WaitForReleaseTask waitForReleaseTask = new WaitForReleaseTask();
      if (endOfVoiceRecognition) {
         waitForReleaseTask.execute();
      } else {
         searchInput.setHintTextColor(defaultHintColors);
         if (themeStyle == 2) {
            ((ImageButton) currentActivity.findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_white_72);
         } else {
            ((ImageButton) currentActivity.findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_grey_72);
         }
      }
   }

   /**
    * Starts listening only when the record permission is held; the red hint and the microphone
    * icon show that recognition is on. Without permission the request is sent and nothing starts,
    * so the user has to start recognition again after granting it.
    */
   static void startVoiceRecognition(Activity activity) {
      if (checkRecordPermission(activity)) {
         searchInput.setHintTextColor(Color.RED);
         if (themeStyle == 2) {
            ((ImageButton) currentActivity.findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_white_mic_72);
         } else {
            ((ImageButton) currentActivity.findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_grey_mic_72);
         }
         speechRecognizer = SharedUtils.createSpeechRecognizer(currentActivity.getApplicationContext(), voiceListener);
      }

   }

   private static boolean checkRecordPermission(Activity activity) {
      // Below Android M the permission is granted at install time, so the check is skipped and
      // true returned.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         int permissionCheck = ContextCompat.checkSelfPermission(activity,
               Manifest.permission.RECORD_AUDIO);
         SharedUtils.log(TAG, "checkAndAskForPermission con permissionCheck " + permissionCheck);
         if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 123 is the one onRequestPermissionsResult handles.
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 123);
            return false;
         }
      }
      return true;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      SharedUtils.log(TAG, "onRequestPermissionsResult con requestcode " + requestCode);
      switch (requestCode) {
         case 123: {
            // A grant needs no action here; only a denial or an empty result shows the toast.
            if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
               Toast.makeText(getApplicationContext(), R.string.permesso_negato, Toast.LENGTH_SHORT).show();
            }
         }
         break;

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   /**
    * Each of the three steps has its own try block so a failure in one does not skip the others:
    * the image task is cancelled, the pending refresh post removed, and the delayed wizard page
    * cancelled.
    */
   public void stopAllTasks() {
      SharedUtils.log(TAG, "ORA TOLGO TUTTO");
      setSupportProgressBarIndeterminateVisibility(false);
      try {
         if (imageTask != null) {
            SharedUtils.log(TAG, "killo taskpopolaimg");
            imageTask.cancel(true);
         }
      } catch (Exception e) {
         ErrorReporter.report(e);
         SharedUtils.logError(TAG, e);
      }
      try {
         mainLayout.removeCallbacks(refreshRunnable);
      } catch (Exception e) {
         ErrorReporter.report(e);
         SharedUtils.logError(TAG, e);
      }
      try {
         pageLoadTask.cancel(true);
      } catch (Exception ignore) {
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      SharedUtils.log(TAG, "onPause");
      // Voice is stopped without kill so the TTS engine survives for the next resume, and all
      // loading stops while the screen is hidden.
      stopVoice(false, 0);
      stopAllTasks();
   }

   @Override
   public void onStop() {
      super.onStop();
      SharedUtils.log(TAG, "onStop");
   }

   /**
    * Only one delayed wizard page waits at a time; the previous one is cancelled, and a null task is
    * ignored.
    */
   public static void showWizardAfter(int delay, int page) {
      try {
         pageLoadTask.cancel(true);
      } catch (Exception ignore) {
      }
      // The page number goes to the task's constructor and the delay to execute.
      pageLoadTask = new DelayTask(page);
      pageLoadTask.execute(delay);
   }

   /**
    * Shows wizard page 0 to 4 as a centred popup over the search field, each page with its own
    * layout; any other page number falls back to the page 0 layout. A failure clears wizardPopup
    * and schedules the same page again.
    */
   public static void showWizard(int page) {
      try {
         SharedUtils.log(TAG, "1**** " + wizardPopup);
         SharedUtils.log(TAG, "**** ENTRATO");
         try {
            if (wizardPopup != null) {
               // Replaced, not closed by the user: its listener would bring the old step back.
               wizardPopup.setOnDismissListener(null);
               wizardPopup.dismiss();
            }
         } catch (Exception ignore) {
         }
         // Cleared before the layout is chosen so only page 1 leaves it true.
         wizardStepThree = false;
         wizardPopup = PopupFactory.create(currentActivity);
         LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View layout = inflater.inflate(R.layout.dialog_wizard_uno, null, false);
         if (page == 1) {
            wizardStepThree = true;
            layout = inflater.inflate(R.layout.dialog_wizard_tre, null, false);
         }
         if (page == 2) {
            layout = inflater.inflate(R.layout.dialog_wizard_quattro, null, false);
         }
         if (page == 3) {
            layout = inflater.inflate(R.layout.dialog_wizard_cinque, null, false);
         }

         if (page == 4) {
            layout = inflater.inflate(R.layout.dialog_wizard_sei, null, false);
         }

         wizardPopup.setContentView(layout);
         wizardPopup.setOutsideTouchable(true);
         wizardPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
         wizardPopup.showAtLocation(searchInput, Gravity.CENTER, 0, 0);
         // The dismiss listener is given the page number so it can act on the step that was
         // closed.
         wizardPopup.setOnDismissListener(new MainWizardDismissListener(page));
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
         wizardPopup = null;
         SharedUtils.log(TAG, "1**** RIATTIVO X ERRORE");
         // If the popup cannot be shown, the same wizard page is tried again after a delay.
         showWizardAfter(1369, page);
      }
   }

   @Override
   protected void onResume() {
      SharedUtils.log(TAG, "onResume ");
      super.onResume();
      // The first resume only records the preference; later resumes compare, and a change discards
      // every shown result.
      if (safeSearchValue == -1) {
         safeSearchValue = (int) Prefs.getInstance(getApplicationContext()).get("safesearchenable", 1);
      } else { // controllo se sono uguali.. se differenti devo cacellare tutto e ricaricare
         int currentSafeSearch = (int) Prefs.getInstance(getApplicationContext()).get("safesearchenable", 1);
         SharedUtils.log(TAG, "CONTROLLO SAFE corrent " + safeSearchValue + " e nuovo " + currentSafeSearch);
         if (safeSearchValue != currentSafeSearch) {
            safeSearchValue = currentSafeSearch;
            // Forces the next reloadResults into a full reload.
            lastSyncTime = "0";
            try {
               switch (themeStyle) {
                  // tema vecchio
                  case 0:
                  case 1: {

                     // parto con la rimozione dell'imagesview
                     try {
                        // Views are removed from the end backwards and the list is then cleared,
                        // so no stale picture stays on screen or in the list.
                        for (int z = resultImages.size() - 1; z >= 0; z--) {
                           mainLayout.removeView(resultImages.get(z));
                        }
                        resultImages.clear();
                     } catch (Exception e) {
                        SharedUtils.logError(TAG, e);
                        ErrorReporter.report(e);
                     }
                     break;
                  }
                  // tema moderno
                  default: {
                     // With resultTiles empty, any non-empty template list is larger than it, so
                     // the next populateTiles rebuilds the whole grid.
                     resultTiles.clear();
                     tileLayoutParams.clear();
                     break;
                  }
               }
            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }

         }
      }
      // Preferences are reread on every resume so changes made in other screens apply when
      // returning here.
      extraSearchEnabled = (int) Prefs.getInstance(getApplicationContext()).get("extrasearchenable", 0);
      autoUsername = (String) Prefs.getInstance(currentActivity.getApplicationContext()).get("autusername", "");
      personalPhrase = (String) Prefs.getInstance(getApplicationContext()).get("preffrasepersonale", "");
      extraSearchList = (String) Prefs.getInstance(getApplicationContext()).get("listextrasearch", "");
      // Aggiorno a secondo della preferenza share
      shareSearchEnabled = (Boolean) Prefs.getInstance(getApplicationContext()).get("prefssearchshare", false);

      // Listeners are set again on each resume; each set call replaces the listener from the
      // previous resume.
      findViewById(R.id.imageButtonSearch).setOnClickListener(new SearchButtonClickListener(this));
      findViewById(R.id.imageButtonLang).setOnClickListener(new LanguageClickListener(this));
      // Cancella tutto
      findViewById(R.id.imageButtoncancelSearch).setOnClickListener(new ClearClickListener(this));
      findViewById(R.id.imageButtonSearch).setOnLongClickListener(new SpeakLongClickListener(this));
      // The static field is refreshed from this activity's view so static methods act on the
      // current screen.
      searchInput = ((AutoCompleteTextView) findViewById(R.id.autocompletesearch));
      // Stored wizard value n opens wizard page n - 1 for values 1 to 4; value 0 is handled by the
      // licence dialog in onCreate.
      if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 1) {
         showWizard(0);
      }
      if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 2) {
         showWizard(1);
      }
      if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 3) {
         showWizard(2);
      }
      if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 4) {
         showWizard(3);
      }

      // The speech engine is created once and kept across resumes until stopVoice is called with
      // kill.
      if (textToSpeech == null) {
         SharedUtils.log(TAG, "qui creo associazione con comandi vocali");
         textToSpeech = new TextToSpeech(currentActivity.getApplicationContext(), new TtsInitListener(this));

      }
      // The blue hint colour is set before defaultHintColors is captured, so a later restore
      // brings back blue.
      searchInput.setHintTextColor(Color.argb(0xff, 0x64, 0x95, 0xED));
      if (themeStyle == 2) {
         ((ImageButton) currentActivity.findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_white_72);
      } else {
         ((ImageButton) findViewById(R.id.imageButtonSearch)).setImageResource(R.drawable.ic_layout_search_w8_grey_72);
      }
      defaultHintColors = searchInput.getHintTextColors();

      searchInput.setOnLongClickListener(new MainLongClickListener(this));
      // The watchers of an earlier resume are replaced, not added to.
      searchInput.removeTextChangedListener(hintWatcher);
      hintWatcher = new SearchTextWatcher(this);
      searchInput.addTextChangedListener(hintWatcher);
      updateSearchHint(searchInput.getText().toString());

      // When suggestions are on, a new empty adapter and watcher replace the previous ones; when
      // off, the watcher and adapter are removed only if a watcher was ever installed.
      if ((Boolean) Prefs.getInstance(getApplicationContext()).get("suggestsearch", true)) {
         // Reset config search watcher
         searchInput.removeTextChangedListener(suggestionWatcher);
         suggestionWatcher = new SuggestionWatcher(this);
         suggestionAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line,
               new String[]{});
         searchInput.setAdapter(suggestionAdapter);
         searchInput.addTextChangedListener(suggestionWatcher);
         searchInput.setOnItemClickListener(new SuggestionClickListener(this));
         searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
      } else {
         // Remove config search watcher
         if (suggestionWatcher != null) {
            try {
               searchInput.removeTextChangedListener(suggestionWatcher);
               searchInput.setAdapter((ArrayAdapter<String>) null);
            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }
         }

      }
      try {
         // optionsMenu stays null until onCreateOptionsMenu runs, which can be after the first
         // resume; item 0 is the power item added first by addOptionsMenuItems.
         if (optionsMenu != null) {

            if (extraSearchEnabled == 0) {
               optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_off);
            } else {
               optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
            }
         }
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }
      // The preference is an index into a resource array of seconds; an entry of "30" at that
      // index gives 30000 ms, and the default index is 1.
      int delayIndex = (int) Prefs.getInstance(getApplicationContext()).get("tempo_prefs_num_img", 1);
      try {
         refreshDelay = Integer.parseInt(getResources().getStringArray(R.array.tempo_refresh_nostro_secondi)[delayIndex]);
         refreshDelay = refreshDelay * 1000;
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }

      // The root layout must be found before applyBackground and the refresh posts below, which
      // all use it.
      mainLayout = (RelativeLayout) findViewById(R.id.relativelayoutmain);
      applyBackground();
      switch (themeStyle) {
         // tema vecchio
         case 0:
         case 1: {
            // Styles 0/1 hide the search bar and register a pre-draw listener on the root layout;
            // a new listener is added on every resume.
            searchLayout = (RelativeLayout) findViewById(R.id.linearLayoutsearch);

            searchTopOffset = ((RelativeLayout.LayoutParams) searchLayout.getLayoutParams()).topMargin / 2;
            searchLayout.setVisibility(View.GONE);
            viewTreeObserver = mainLayout.getViewTreeObserver();
            preDrawListener = new PreDrawLayoutListener(this);
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
            break;
         }
         // tema moderno
         default: {

            ((ImageButton) findViewById(R.id.imageButtonSearch)).setColorFilter(R.color.bianco, PorterDuff.Mode.DST);
            // Grid styles start the first refresh almost at once, 1 ms after this resume.
            mainLayout.postDelayed(refreshRunnable, 1);
            break;
         }
      }
   }

   @SuppressLint("NewApi")
   private void applyBackground() {
      try {
         // setBackground exists from API 16; older devices use the older setter with the same
         // drawable.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout.setBackground(backgroundForStyle(MainActivity.themeStyle));
         } else {
            mainLayout.setBackgroundDrawable(backgroundForStyle(MainActivity.themeStyle));
         }
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }

   }

   // Change Hint Text
   final void updateSearchHint(String newtext) {
      try {
         if (newtext.length() == 0) {
            findViewById(R.id.imageButtoncancelSearch).setVisibility(View.GONE);
            try {
               // CONF
               if (extraSearchEnabled == 1) {
                  // The stored list begins with the configuration name followed by "[,]"; without
                  // that separator indexOf gives -1, substring throws, and the catch below leaves
                  // the hint unchanged.
                  String extraSearchList = (String) Prefs.getInstance(currentActivity.getApplicationContext()).get("listextrasearch", "");
                  String name = extraSearchList.substring(0, extraSearchList.indexOf("[,]"));
                  SpannableString spanRange = new SpannableString(getString(R.string.hintsearchconf) + " " + name + " " + getString(R.string.hintsearchconf2));
                  // The bold and underline cover just the name, starting one past the first hint
                  // string; if that string had 9 characters and the name were 3, the span would
                  // run from 10 to 13.
                  spanRange.setSpan(new StyleSpan(Typeface.BOLD), getString(R.string.hintsearchconf).length() + 1, +getString(R.string.hintsearchconf).length() + name.length() + +1, 0);
                  UnderlineSpan underlineSpan = new UnderlineSpan();
                  spanRange.setSpan(underlineSpan, getString(R.string.hintsearchconf).length() + 1, +getString(R.string.hintsearchconf).length() + name.length() + +1, 0);

                  searchInput.setHint(spanRange);

               } else {
                  searchInput.setHint(getString(R.string.hintsearch));
               }

            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }

         } else {
            findViewById(R.id.imageButtoncancelSearch).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtoncancelSearch).bringToFront();
         }
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }


   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before any content is set, and the theme before
      // super.onCreate, so these lines stay first.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setTheme(R.style.Activity);
      super.onCreate(savedInstanceState);
      SharedUtils.init(getApplicationContext());
      SharedUtils.log(TAG, "dentro on create");
      // Every new instance starts with a full reload.
      lastSyncTime = "0";
      // Style 2 is the default, which means the tile grid for a first run.
      themeStyle = (int) Prefs.getInstance(getApplicationContext()).get("prefsstile", 2);
      // The stored language index defaults to the index of the device locale and is turned into a
      // language name.
      language = SharedUtils.languageName(
            getResources(),
            (int) Prefs.getInstance(getApplicationContext()).get("linguaggioutentericerche", SharedUtils.localeIndex(
                  getResources(), Locale.getDefault().toString())));

      switch (MainActivity.themeStyle) {
         case 0:
         case 1: {
            resultImages = new ArrayList<>();
            SharedUtils.log(TAG, "parto con vecchio tema");
            setContentView(R.layout.activity_main);
            break;
         }
         // tema materialDesign
         default: {
            resultTiles = new ArrayList<>();
            tileLayoutParams = new ArrayList<>();
            setContentView(R.layout.activity_main_new);
            break;

         }
      }
      Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
      setSupportActionBar(myToolbar);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      // Set after setContentView so static helpers that look views up through it can find them.
      currentActivity = this;

      try {
         getSupportActionBar().setBackgroundDrawable(SharedUtils.getActionBarBackground());

         SharedUtils.setToolbarTitle(getString(R.string.app_name_string), myToolbar, getAssets());

         // Wizard value 0 means first start, so the licence dialog is shown; it cannot be
         // cancelled, so the user must press one of its two buttons.
         if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 0) {
            AlertDialog.Builder alertEula = new AlertDialog.Builder(currentActivity);
            alertEula.setTitle(getString(R.string.eulatit));
            alertEula.setMessage(Html.fromHtml(getString(R.string.EUlAtxt)));

            alertEula.setNegativeButton(getString(R.string.annulla),
                  new FinishOnClickListener(this));

            alertEula.setPositiveButton(getString(R.string.ok),
                  new DismissDialogClickListener(this));

            alertEula.setCancelable(false);
            alertEula.create().show();
         } else {
            try {
               // The stored value is a future deadline; while now is before it the launch prompt
               // may appear with a 30-day interval, and once it passes an update check runs and
               // the deadline moves forward.
               long lastUpdateCheck = (long) Prefs.getInstance(getApplicationContext()).get("lastUpdateCheck", 0L);
               if (lastUpdateCheck != 0L && lastUpdateCheck >= System.currentTimeMillis()) {
                  LaunchPrompt.setPromptEnabled(true);
                  LaunchPrompt.setCancelable(true);
                  LaunchPrompt.setIntervalDays(30);
                  LaunchPrompt.showIfNeeded(this);
               } else {
                  // 432000000 ms is 5 × 24 × 3600 × 1000, so the deadline lands five days from
                  // now.
                  SharedUtils.checkForUpdates(currentActivity);
                  // 5 giorni
                  Prefs.getInstance(getApplicationContext()).putAndCommit("lastUpdateCheck", System.currentTimeMillis() + 432000000L, true);
               }
            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }
         }

      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }

   }

   /**
    * Opens SearchActivity with the text under the "ricerca" key and also runs ListSearchTask with
    * the same text. During wizard step 2 the search is refused with a toast until extra search is
    * on, and once it is on the wizard moves to step 3.
    */
   static void launchSearch(String txt){
      if ((int) Prefs.getInstance(currentActivity.getApplicationContext()).get("wizardvalue", 0) == 2) {
         if (MainActivity.extraSearchEnabled == 0) {
            Toast.makeText(currentActivity.getApplicationContext(), currentActivity.getString(R.string.wizardtoast), Toast.LENGTH_LONG)
                  .show();
            return;
         } else {
            // setto a 3
            Prefs.getInstance(currentActivity.getApplicationContext()).putAndCommit("wizardvalue", 3, true);
         }
      }
      // The stored choice is copied into a shared static before SearchActivity starts.
      SharedUtils.openFirstResult = (boolean) Prefs.getInstance(currentActivity.getApplicationContext()).get("misentofortunato", true);
      Intent searchActivityLaunch = new Intent(currentActivity
            .getApplicationContext(), SearchActivity.class);
      Bundle b = new Bundle();
      b.putString("ricerca", txt);
      searchActivityLaunch.putExtras(b);
      currentActivity.startActivity(searchActivityLaunch);
      new ListSearchTask(txt).execute();

   }

   /**
    * Chooses between a full reload (lastSyncTime "0") and a partial reload, sets the starting
    * imageIndex, and then starts SearchFetchTask.
    */
   final void reloadResults() {
      if (MainActivity.lastSyncTime.equals("0")) {
         reloadSearch = false;
         // il meno uno mi serve per prendere l'indice
         switch (MainActivity.themeStyle) {
            // vecchio tema
            case 0:
            case 1: {
               imageIndex = (int) Prefs.getInstance(getApplicationContext()).get(
                     "prefs_num_img", 12);
               // With the default of 12 pictures the count becomes index 11, the last slot.
               imageIndex--;
               break;
            }
            // tema materialDesign
            default: {
               imageIndex = (int) Prefs.getInstance(getApplicationContext()).get(
                     "prefs_num_img", 12);
               // The index is capped by the tiles that exist; with 5 tiles and 12 configured it is
               // 4, and with no tiles -1 falls back to 11.
               imageIndex = Math.min(resultTiles.size() - 1, imageIndex - 1);
               if (imageIndex < 0) {
                  imageIndex = ((int) Prefs.getInstance(getApplicationContext()).get("prefs_num_img", 12));
                  imageIndex--;
               }
               break;
            }
         }
         SharedUtils.log(TAG, "ho settato sss a " + imageIndex);

      } else {
         reloadSearch = true;
      }
      SharedUtils.log(TAG, "ultimoSync " + MainActivity.lastSyncTime + " e ricarica " + reloadSearch);
      new SearchFetchTask(this).execute();
   }

   /**
    * Builds the view id from the hash of "mattonella" plus the position, made non-negative, so the
    * tile at a given index gets the same id in every rebuild; the log shows the raw hash.
    */
   final int getTileId(int pos) {
      String id = "mattonella" + pos;
      int idRis = id.hashCode();
      if (idRis < 0)
         idRis = idRis * -1;
      SharedUtils.log(TAG, "getMattonellaId su " + pos + " torna " + id.hashCode());
      return idRis;
   }

   /**
    * Handles a tapped search from a picture or tile according to the "prefsharedsearch"
    * preference: 0 asks in a popup, 1 puts the text into the search field, 2 also imports its
    * configuration and turns extra search on. Other values do nothing.
    */
   public void handleSharedSearch(String searchitem, String subsearchitem, Object callingView) {
      try {
         // At wizard step 4 the pending delayed wizard page is cancelled.
         if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 4) {
            pageLoadTask.cancel(true);
         }
      } catch (Exception ignore) {
      }
      int sharedSearchPref = (int) Prefs.getInstance(getApplicationContext()).get("prefsharedsearch", 0);
      String subsearch = "";
      if (sharedSearchPref == 0) {

         PopupWindow popup = PopupFactory.create(currentActivity);
         LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View layout = inflater.inflate(R.layout.dialog_choose_sharedsearch, null, false);
         popup.setContentView(layout);
         final int[] pos = new int[2];
         SharedUtils.log(TAG, "QUI CON OB " + callingView.getClass().toString());
         // The class string has the form "class " plus the full name, so containing
         // MattonellaView's full name identifies a tile; the popup then hangs under the search
         // field, and otherwise under the tapped picture.
         if (callingView.getClass().toString().indexOf(zalvolin.android.powersearch.ui.MattonellaView.class.getName()) >= 0) {
            SharedUtils.log(TAG, "QUI ENTRO CON MATTONELLA");
            searchInput.getLocationOnScreen(pos);
            popup.setAnimationStyle(R.style.Animations_GrowFromTop);
            popup.showAsDropDown(searchInput);

         } else {
            SharedUtils.log(TAG, "QUI ENTRO CON IMAGEVIEW");
            ((ShadowView) callingView).getLocationOnScreen(pos);
            popup.setAnimationStyle(R.style.Animations_GrowFromTop);
            popup.showAsDropDown(((ShadowView) callingView));

         }
         layout.findViewById(R.id.buttonsharedscritta).setOnClickListener(new ReplaceTextClickListener(this, searchitem, popup));

         try {
            ((TextView) layout.findViewById(R.id.textView4)).setText("\"" + searchitem + "\"");
            ((TextView) layout.findViewById(R.id.textView6)).setText(subsearchitem.substring(0, subsearchitem.indexOf("[,]")));
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

         layout.findViewById(R.id.buttonsharedall).setOnClickListener(new ExtraSearchClickListener(this, searchitem, subsearchitem, popup));


      } else if (sharedSearchPref == 1) {
         searchInput.setText(searchitem);
         // The cursor is put after the last character of the inserted text.
         searchInput.setSelection(searchitem.length());
      } else if (sharedSearchPref == 2) {
         searchInput.setText(searchitem);
         searchInput.setSelection(searchitem.length());
         try {
            // The configuration name is the part before the first "[,]"; if that fails, subsearch
            // stays empty and the toast shows only the message.
            subsearch = subsearchitem.substring(0, subsearchitem.indexOf("[,]"));
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

         Toast.makeText(
               currentActivity.getApplicationContext(), subsearch.toUpperCase() + " " + currentActivity.getString(R.string.confimportata), Toast.LENGTH_LONG)
               .show();
         try {
            // The whole item string is stored as the extra search list, and extra search is
            // switched on, with its menu icon and preference updated, only if it was off.
            Prefs.getInstance(currentActivity.getApplicationContext()).putAndCommit("listextrasearch", subsearchitem, true);
            if (extraSearchEnabled == 0) {
               extraSearchEnabled = 1;
               if (optionsMenu != null) {
                  optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
               }
               Prefs.getInstance(currentActivity.getApplicationContext()).putAndCommit("extrasearchenable", extraSearchEnabled, true);
            }

         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

      }
   }

   /**
    * Builds the material-theme grid of rows from the search templates, three columns wide, and
    * then starts ImageLoadTask on the list. A null list only reschedules the refresh. A non-empty
    * list rebuilds the grid when there is no grid yet, when this is a full reload (reloadSearch
    * false), or when more templates arrived than tiles exist. Otherwise the current tiles are kept
    * and only the image task runs again.
    */
   void populateTiles(ArrayList<SearchTemplate> templates) {
      if (templates != null) {

         SharedUtils.log(TAG, "popolaMattonelle con ltp size " + templates.size() + " e ricaricaRicerche " + reloadSearch + " e gridlayout null " + (resultGrid == null) + " e mlistapassata2 size " + resultTiles.size());
         try {
            // The running image task is cancelled first so two tasks never fill the same tiles.
            if (imageTask != null) {
               imageTask.cancel(true);
            }
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

         // Se la grid non è settata o se devo fare un "Reload" totale reinizializo la grid
         if (templates.size() > 0 && ((resultGrid == null) || (!reloadSearch) || (reloadSearch && (templates.size() > resultTiles.size())))) {
            resultGrid = (GridLayout) findViewById(R.id.gridlayout);
            resultGrid.removeAllViewsInLayout();
            resultTiles.clear();
            tileLayoutParams.clear();
            // Three columns wide; each template row gets its own row index.
            resultGrid.setColumnCount(3);
            resultGrid.setRowCount(15);

            // Specs for one, two or three columns; a row is built from them as one full tile,
            // three thirds, a third plus two thirds, or two thirds plus a third.
            GridLayout.Spec firstTwoColumns = GridLayout.spec(0, 2);
            GridLayout.Spec lastTwoColumns = GridLayout.spec(1, 2);
            GridLayout.Spec allColumns = GridLayout.spec(0, 3);
            GridLayout.Spec firstColumn = GridLayout.spec(0);
            GridLayout.Spec middleColumn = GridLayout.spec(1);
            GridLayout.Spec lastColumn = GridLayout.spec(2);

            if (random == null) {
               random = new Random();
            }
            Size screenSize = SharedUtils.getScreenSize(getWindowManager().getDefaultDisplay());
            // 120 dp converted to pixels; at a density of 3 a tile is 360 px tall.
            final int tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
                  .getDisplayMetrics());
            // On a 1080 px screen this gives 719 and 359 px; the wider or middle tile gets one
            // extra pixel below.
            final int twoThirds = (int) (screenSize.width * 0.666);
            final int oneThird = (int) (screenSize.width * 0.333);
            SharedUtils.log(TAG, "unterzo " + oneThird + " dueterzi " + twoThirds + " somma " + (oneThird + twoThirds) + " e totale " + screenSize.width);
            GridLayout.Spec rowSpec;
            int lastType = -1;
            int currentType;
            int rowIndex = 0;

            int i = 0;
            while (i < templates.size()) {
               // The row type depends on how many templates remain: 1 gives type 3, one full-width
               // tile; 3 gives type 2, three thirds; 2 gives a random two-tile row of type 0 or 1,
               // except that exactly two templates in portrait use type 3; 4 or more pick any of
               // types 0 to 2.
               switch (templates.size() - i) {
                  case 1: {
                     currentType = 3;
                     break;
                  }
                  case 2: {
                     // siccome potremmo avere solo 2 elementi tanto vale fare una prova random su quello che viene prima..
                     if (templates.size() == 2) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                           currentType = random.nextInt(2);
                           if (lastType > -1 && currentType == lastType) {
                              // A random type equal to the previous row's is drawn again until it
                              // differs, so two rows in a row never share a type.
                              while (currentType == lastType) {
                                 SharedUtils.log(TAG, "1) scelgo nuovo random visto che scelto " + currentType + " e last " + lastType);
                                 currentType = random.nextInt(2);
                              }
                           }
                        } else {
                           currentType = 3;
                        }
                     } else {
                        currentType = random.nextInt(2);
                        if (lastType > -1 && currentType == lastType) {
                           while (currentType == lastType) {
                              SharedUtils.log(TAG, "2) scelgo nuovo random visto che scelto " + currentType + " e last " + lastType);
                              currentType = random.nextInt(2);
                           }
                        }
                     }


                     break;
                  }
                  case 3: {
                     currentType = 2;
                     break;
                  }
                  default: {
                     currentType = random.nextInt(3);
                     if (lastType > -1 && currentType == lastType) {
                        while (currentType == lastType) {
                           SharedUtils.log(TAG, "3) scelgo nuovo random visto che scelto " + currentType + " e last " + lastType);
                           currentType = random.nextInt(3);
                        }
                     }
                     break;
                  }
               }
               SharedUtils.log(TAG, "RANDOM CHECK current " + currentType + " e last " + lastType);
               // Each pass of the loop is one grid row.
               rowSpec = GridLayout.spec(rowIndex++);
               GridLayout.LayoutParams layoutParams;
               zalvolin.android.powersearch.ui.MattonellaView mattView;
               switch (currentType) {
                  case 3: {
                     mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                     mattView.hint = templates.get(i).text;
                     mattView.description = templates.get(i).config;
                     mattView.setId(getTileId(i));
                     mattView.setOnClickListener(tileClickListener);
                     layoutParams = new GridLayout.LayoutParams(rowSpec,
                           allColumns);
                     layoutParams.width = screenSize.width;
                     layoutParams.height = tileHeight;
                     mattView.setLayoutParams(layoutParams);
                     resultTiles.add(mattView);
                     tileLayoutParams.add(layoutParams);
                     i++;
                     break;
                  }
                  case 2: {
                     mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                     mattView.hint = templates.get(i).text;
                     mattView.description = templates.get(i).config;
                     mattView.setId(getTileId(i));
                     mattView.setOnClickListener(tileClickListener);
                     layoutParams = new GridLayout.LayoutParams(rowSpec, firstColumn);
                     layoutParams.width = oneThird;
                     layoutParams.height = tileHeight;
                     mattView.setLayoutParams(layoutParams);
                     resultTiles.add(mattView);
                     tileLayoutParams.add(layoutParams);
                     i++;
                     // Means a template is still left at index i, so a row near the end can hold
                     // fewer tiles than its type allows.
                     if ((i + 1) <= templates.size()) {
                        mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                        mattView.hint = templates.get(i).text;
                        mattView.description = templates.get(i).config;
                        mattView.setId(getTileId(i));
                        mattView.setOnClickListener(tileClickListener);
                        layoutParams = new GridLayout.LayoutParams(
                              rowSpec, middleColumn
                        );
                        layoutParams.width = oneThird + 1;
                        layoutParams.height = tileHeight;
                        mattView.setLayoutParams(layoutParams);
                        resultTiles.add(mattView);
                        tileLayoutParams.add(layoutParams);
                        i++;
                     }
                     if ((i + 1) <= templates.size()) {
                        mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                        mattView.hint = templates.get(i).text;
                        mattView.description = templates.get(i).config;
                        mattView.setId(getTileId(i));
                        mattView.setOnClickListener(tileClickListener);
                        layoutParams = new GridLayout.LayoutParams(rowSpec,
                              lastColumn);
                        layoutParams.width = oneThird;
                        layoutParams.height = tileHeight;
                        mattView.setLayoutParams(layoutParams);
                        resultTiles.add(mattView);
                        tileLayoutParams.add(layoutParams);
                        i++;
                     }
                     break;
                  }
                  case 1: {
                     mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                     mattView.hint = templates.get(i).text;
                     mattView.description = templates.get(i).config;
                     mattView.setOnClickListener(tileClickListener);
                     mattView.setId(getTileId(i));
                     layoutParams = new GridLayout.LayoutParams(rowSpec,
                           firstColumn);
                     layoutParams.width = oneThird;
                     layoutParams.height = tileHeight;
                     mattView.setLayoutParams(layoutParams);
                     resultTiles.add(mattView);
                     tileLayoutParams.add(layoutParams);
                     i++;
                     if ((i + 1) <= templates.size()) {
                        mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                        mattView.hint = templates.get(i).text;
                        mattView.description = templates.get(i).config;
                        mattView.setId(getTileId(i));
                        mattView.setOnClickListener(tileClickListener);
                        layoutParams = new GridLayout.LayoutParams(rowSpec,
                              lastTwoColumns);
                        layoutParams.width = twoThirds + 1;
                        layoutParams.height = tileHeight;
                        mattView.setLayoutParams(layoutParams);
                        resultTiles.add(mattView);
                        tileLayoutParams.add(layoutParams);
                        i++;
                     }
                     break;

                  }
                  default: {
                     mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                     mattView.hint = templates.get(i).text;
                     mattView.description = templates.get(i).config;
                     mattView.setOnClickListener(tileClickListener);
                     mattView.setId(getTileId(i));
                     layoutParams = new GridLayout.LayoutParams(
                           rowSpec, firstTwoColumns);
                     layoutParams.width = twoThirds + 1;
                     layoutParams.height = tileHeight;
                     mattView.setLayoutParams(layoutParams);
                     resultTiles.add(mattView);
                     tileLayoutParams.add(layoutParams);
                     i++;
                     if ((i + 1) <= templates.size()) {
                        mattView = new zalvolin.android.powersearch.ui.MattonellaView(getApplicationContext());
                        mattView.hint = templates.get(i).text;
                        mattView.description = templates.get(i).config;
                        mattView.setOnClickListener(tileClickListener);
                        mattView.setId(getTileId(i));
                        layoutParams = new GridLayout.LayoutParams(rowSpec,
                              lastColumn);
                        layoutParams.width = oneThird;
                        layoutParams.height = tileHeight;
                        mattView.setLayoutParams(layoutParams);
                        resultTiles.add(mattView);
                        tileLayoutParams.add(layoutParams);
                        i++;
                     }
                     break;
                  }

               }
               // Remembered so the next row can avoid the same layout.
               lastType = currentType;
            }

            // The listener gets the number of rows built and the tile height; a new one is added
            // on every rebuild.
            findViewById(R.id.gridRelativeLayout).getViewTreeObserver().addOnGlobalLayoutListener(new RowHeightLayoutListener(this, rowIndex, tileHeight));
         }
         // The previous image task was cancelled at the top of this method, so only one
         // ImageLoadTask runs at a time.
         imageTask = new ImageLoadTask(this);
         SharedUtils.log(TAG, "faccio partire");
         imageTask.execute(templates);

      } else {
         // A null list ends this cycle: the progress indicator is hidden and the next refresh is
         // scheduled after refreshDelay.
         setSupportProgressBarIndeterminateVisibility(false);
         mainLayout.postDelayed(refreshRunnable, refreshDelay);
      }

   }

   /**
    * Puts one picture per template on the root layout for styles 0/1. A full reload appends new
    * ShadowViews; a partial reload reuses resultImages entries from imageIndex downwards, wrapping
    * to the configured count minus one. It then starts ImageSearchTask on the whole list, or
    * reposts the refresh when there are no templates.
    */
   final void placeImages(ArrayList<SearchTemplate> templates) {
      SharedUtils.log(TAG, "Height tot: " + screenHeight + " Width tot: " + screenWidth
            + " e devo mettere " + templates.size() + " elementi " + imageIndex);
      for (int i = 0; i < templates.size(); i++) {
         try {
            ShadowView mImage;
            int imind = imageIndex;
            if (reloadSearch) {
               mImage = resultImages.get(imind);
               mImage.imageUrl = "";
               imageIndex--;
               if (imageIndex < 0) {
                  imageIndex = ((int) Prefs.getInstance(getApplicationContext()).get("prefs_num_img", 12));
                  imageIndex--;
               }
               SharedUtils.log(TAG, "QUI TROVO " + mImage.hint);
            } else {
               mImage = new ShadowView(getApplicationContext());
            }
            int size = (screenWidth);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               size = screenHeight;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size / gridDivisor,
                  size / gridDivisor);
            // New pictures start one cell off screen to the upper left, for example -270 px each
            // way on a 1080 px screen.
            layoutParams.leftMargin = (-screenWidth / gridDivisor);
            layoutParams.topMargin = (-screenWidth / gridDivisor);
            // Style 1 on a partial reload keeps the picture's previous params and position;
            // nextGridPosition then sees the positive top margin and leaves it there.
            if (reloadSearch && themeStyle == 1) {
               layoutParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
            }
            mImage.setLayoutParams(layoutParams);

            mImage.setOnClickListener(new ShadowViewClickListener(this));
            // Odd positions and every position after 8 get area set to 1.
            if (i % 2 != 0 || i > 8) {
               mImage.area = 1;
            }

            mImage.hint = templates.get(i).text;
            mImage.description = templates.get(i).config;

            try {
               if (reloadSearch) {
                  // The picture is removed and re-added, and put back at the same list index, so
                  // the list order is kept while the view is drawn on top again.
                  mainLayout.removeView(mImage);
                  resultImages.remove(imind);
                  resultImages.add(imind, mImage);
                  mainLayout.addView(mImage);
               } else {
                  resultImages.add(mImage);
                  mainLayout.addView(mImage);
               }
            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

      }
      // Keeps the search bar drawn above the pictures just added.
      searchLayout.bringToFront();

      if (templates.size() > 0) {
         try {
            if (imageTask != null && !imageTask.isCancelled()) {
               imageTask.cancel(true);
            }
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

         SharedUtils.log(TAG, "TASKPOPOLAIMG PARTITO");
         // The task gets every picture in resultImages, not only the ones placed in this call.
         imageTask = (AsyncTask) new ImageSearchTask(this);
         imageTask.execute(resultImages);

      } else {
         // siamo rimasti senza ricerche!!! prosegui con la prox pagina
         setSupportProgressBarIndeterminateVisibility(false);
         mainLayout.postDelayed(refreshRunnable, refreshDelay);
      }
   }

   /**
    * Tests whether any of the four corners of selected lies inside other's box. Along x a corner
    * counts when xlo <= x < xlo + Wo, and along y when ylo < y <= ylo + Ho.
    */
   private boolean overlaps(ShadowView selected, ShadowView other) {
      int xls = ((RelativeLayout.LayoutParams) selected.getLayoutParams()).leftMargin;
      int yls = ((RelativeLayout.LayoutParams) selected.getLayoutParams()).topMargin;
      int Ws = ((RelativeLayout.LayoutParams) selected.getLayoutParams()).width;
      int Hs = ((RelativeLayout.LayoutParams) selected.getLayoutParams()).height;
      int xlo = ((RelativeLayout.LayoutParams) other.getLayoutParams()).leftMargin;
      int ylo = ((RelativeLayout.LayoutParams) other.getLayoutParams()).topMargin;
      int Wo = ((RelativeLayout.LayoutParams) other.getLayoutParams()).width;
      int Ho = ((RelativeLayout.LayoutParams) other.getLayoutParams()).height;

      // Example: selected at (100,100) and other at (0,0), both 270 px: the top-left corner has 0
      // <= 100 < 270 and 0 < 100 <= 270, so they collide.
      if ((((xls >= xlo) && (xls < (xlo + Wo)) && (yls <= ylo + Ho) && (yls > ylo)) || ((xls + Ws >= xlo)
            && (xls + Ws < (xlo + Wo)) && (yls <= ylo + Ho) && (yls > ylo))
            || ((xls >= xlo) && (xls < (xlo + Wo))
            && (yls + Hs <= ylo + Ho) && (yls + Hs > ylo)) || ((xls + Ws >= xlo)
            && (xls + Ws < (xlo + Wo)) && (yls + Hs <= Ho + ylo) && (yls + Hs > ylo))

      )) {
         SharedUtils.log(TAG, "**** ATTENZIONE QUI COLLISIONE \t" + other.hint);
         return true;
      }
      return false;
   }

   /**
    * Adds the four fixed items with ids 0 to 3, which onOptionsItemSelected switches on; the power
    * icon follows extraSearchEnabled and item 3 has only an icon and is always shown. It also sets
    * the language flag image and updates language.
    */
   private void addOptionsMenuItems() {
      if (optionsMenu != null) {
         MenuItem powerButton = optionsMenu.add(0, 0, 0, R.string.attivaricercaextra_menu);
         if (extraSearchEnabled == 0) {
            powerButton.setIcon(R.drawable.ic_action_power_off);
         } else {
            powerButton.setIcon(R.drawable.ic_action_power_on);
         }
         MenuItem downloadConf = optionsMenu.add(0, 1, 1, R.string.scaricaconfigurazione);
         downloadConf.setIcon(R.drawable.ic_action_down_conf);
         MenuItem conFilesConf = optionsMenu.add(0, 2, 2, R.string.configurazioni);
         conFilesConf.setIcon(R.drawable.ic_action_conf_a_03);
         MenuItem option = optionsMenu.add(0, 3, 3, null);
         option.setIcon(R.drawable.ic_action_settings_new);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            powerButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            downloadConf.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            conFilesConf.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            option.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

         }
         language = SharedUtils.setFlagIcon(
                     (ImageView) findViewById(R.id.imageButtonLang),
                     (int) Prefs.getInstance(getApplicationContext()).get(
                           "linguaggioutentericerche", SharedUtils.localeIndex(getResources(), Locale.getDefault().toString())), getResources());
      }
   }

   /**
    * Lists every entry of the language array with the item id equal to its index, and a checked
    * icon only on the stored index; LanguageMenuListener handles the choice.
    */
   public void showLanguageDialog() {
      // Lingue di ricerca
      String[] langRicarche = getResources().getStringArray(R.array.Lang_esterno);
      SharedUtils.log(TAG, "" + langRicarche.length);
      try {

         PopupMenu popup = new PopupMenu(currentActivity);
         popup.setHeaderTitle(currentActivity.getString(R.string.sceglilinguaricerca));

         // registra un listener personalizzato
         LanguageMenuListener popupListener = new LanguageMenuListener(this);
         popup.setOnMenuItemSelectedListener(popupListener);
         int locale = 0;
         try {
            // Defaults to the index of the current language when nothing is stored.
            locale = (int) Prefs.getInstance(getApplicationContext()).get(
                  "linguaggioutentericerche", SharedUtils.localeIndex(getResources(), language));
         } catch (Exception e) {
            SharedUtils.logError(TAG, e);
            ErrorReporter.report(e);
         }

         for (int i = 0; i < langRicarche.length; i++) {
            if (locale == i) {
               MenuItemData item = popup.addItem(i, R.string.add);
               item.setIcon(ContextCompat.getDrawable(currentActivity, R.drawable.ic_action_check_mini_true));
               item.setTitle(langRicarche[i]);
            } else {
               MenuItemData item = popup.addItem(i, R.string.add);
               item.setIcon(ContextCompat.getDrawable(currentActivity, R.drawable.ic_action_check_mini_false));
               item.setTitle(langRicarche[i]);
            }
         }
         popup.showAt(findViewById(R.id.relativelayoutmain));
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }

   }

   @SuppressLint("NewApi")
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      SharedUtils.log(TAG, "STu CAZZ QUI CI SN " + item.getItemId());
      switch (item.getItemId()) {

         case 0: {
            // The list is reread from preferences here; a value of 5 characters or fewer counts as
            // having no configuration.
            extraSearchList = (String) Prefs.getInstance(getApplicationContext()).get("listextrasearch", "");
            SharedUtils.log(TAG, "ECCO QUI CON " + extraSearchList);
            if (extraSearchList.length() <= 5) {
               Toast.makeText(getApplicationContext(),
                     getString(R.string.disattivoeconsiglio),
                     Toast.LENGTH_LONG).show();
            } else {
               // The stored list is deserialized only to get the configuration's file name for the
               // toast.
               String conf = SearchSerializer.deserialize(extraSearchList,
                     getApplicationContext()).fileName;
               if (extraSearchEnabled == 0) {
                  extraSearchEnabled = 1;
                  item.setIcon(R.drawable.ic_action_power_on);
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.ricercapowerattivata) + " " + conf,
                        Toast.LENGTH_SHORT).show();
               } else {
                  extraSearchEnabled = 0;
                  item.setIcon(R.drawable.ic_action_power_off);
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.ricercapowerdisattivata),
                        Toast.LENGTH_SHORT).show();
               }
               // The hint is rebuilt because its text depends on extraSearchEnabled.
               updateSearchHint(searchInput.getText().toString());

               Prefs.getInstance(getApplicationContext()).putAndCommit("extrasearchenable", extraSearchEnabled, true);
            }
            break;
         }
         case 1: {
            Intent intent = new Intent(getApplicationContext(), zalvolin.android.powersearch.DownloadConf.class);
            startActivity(intent);
            break;
         }
         case 2: {
            openConfigDialog();
            break;
         }
         case 3: {
            // Style 0 on API 11 and above plays one of five random rotations of the root layout
            // for 969 ms, and FlipAnimationListener handles what follows; any other case opens the
            // options screen directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && themeStyle == 0) {

               Random r = new Random();
               AnimatorSet as = new AnimatorSet();
               switch (r.nextInt(5)) {
                  case 0: {
                     as.playTogether(ObjectAnimator.ofFloat(mainLayout, "rotation", 0f, 360f));
                     break;
                  }
                  case 1: {
                     as.playTogether(ObjectAnimator.ofFloat(mainLayout, "rotationY", 0f, 360f));
                     break;
                  }
                  case 2: {
                     as.playTogether(ObjectAnimator.ofFloat(mainLayout, "rotationX", 0f, 360f));
                     break;
                  }
                  case 3: {
                     as.playSequentially(ObjectAnimator.ofFloat(mainLayout, "rotationX", 0f, 360f), ObjectAnimator.ofFloat(mainLayout, "rotation", 0f, 360f));
                     break;
                  }
                  default: {
                     as.playTogether(ObjectAnimator.ofFloat(mainLayout, "rotationX", 0f, 360f), ObjectAnimator.ofFloat(mainLayout, "rotation", 0f, 360f));
                     break;
                  }

               }
               as.addListener(new FlipAnimationListener(this));
               as.setDuration(969);
               as.setStartDelay(0);
               as.start();
            } else {

               Intent optionsActivity = new Intent(getApplicationContext(),
                     zalvolin.android.powersearch.OptionActivity.class);
               startActivity(optionsActivity);
            }
            break;
         }
         case android.R.id.home: {
            finish();
            break;
         }
         default:
            try {
               // Items added beyond the four fixed ones map to configFiles by id minus 3, so id 4
               // imports configFiles[1].
               SharedUtils.importFromFile(configFiles[item.getItemId() - 3].getPath(), currentActivity);
            } catch (Exception e) {
               SharedUtils.logError(TAG, e);
               ErrorReporter.report(e);
            }
            break;
      }
      // Every case, handled or not, also returns the superclass result.
      return (super.onOptionsItemSelected(item));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      SharedUtils.log(TAG, "onCrateOptionMenu!");
      // Kept static so onResume and handleSharedSearch can change item icons later.
      optionsMenu = menu;
      addOptionsMenuItems();
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         // Request code 69 carries a chosen configuration: content URIs are imported from the URI
         // string, any other scheme from the file path. Other request codes are ignored.
         case 69: {
            if (resultCode == RESULT_OK) {
               if (data.getData() != null) {
                  Uri configUri = data.getData();
                  if (configUri.getScheme().equals("content")) {

                     SharedUtils.importFromUri(configUri.toString(), currentActivity);
                  } else {
                     SharedUtils.importFromFile(configUri.getPath(), currentActivity);
                  }

               } else {
                  Toast.makeText(getApplicationContext(),
                        "Errore durente import configurazione",
                        Toast.LENGTH_LONG).show();
               }
            }
            break;
         }
      }
   }

   /**
    * At wizard step 3 the pending wizard page is cancelled; then item 2's icon is reset and a
    * popup for importing configurations is built over the root layout from a fresh SearchFiles.
    */
   public void openConfigDialog() {
      try {
         if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) == 3) {
            pageLoadTask.cancel(true);
         }
      } catch (Exception ignore) {
      }

      MenuItemListener listener = new MenuItemListener(this);
      searchFiles = new SearchFiles();
      try {
         // Throws and is caught when the menu has not been created yet.
         optionsMenu.getItem(2).setIcon(R.drawable.ic_action_conf_a_03);
      } catch (Exception e) {
         SharedUtils.logError(TAG, e);
         ErrorReporter.report(e);
      }
      configPopup = SharedUtils.buildImportPopup(currentActivity, listener, searchFiles,
            findViewById(R.id.relativelayoutmain), false, false);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      SharedUtils.log(TAG, "ONKEYDOWN " + keyCode);
      boolean retValue;
      // Only the first back press counts, not key repeats; the result is false in both dialog
      // cases.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         // Before wizard step 4 the dialog is about the wizard; afterwards it asks to confirm
         // leaving the app.
         if ((int) Prefs.getInstance(getApplicationContext()).get("wizardvalue", 0) < 4) {
            SharedUtils.log(TAG, "ONKEYDOWN " + keyCode);
            android.support.v7.app.AlertDialog.Builder attention = new android.support.v7.app.AlertDialog.Builder(
                  currentActivity);
            attention.setTitle(currentActivity.getString(R.string.attenzione));
            attention.setMessage(getString(R.string.vuoidavversaltarewizard));
            attention.setPositiveButton(R.string.ok, new CancelDialogListener(this));
            attention.create().show();
         } else {
            android.support.v7.app.AlertDialog.Builder closeDialog = new android.support.v7.app.AlertDialog.Builder(
                  currentActivity);
            closeDialog.setTitle(currentActivity.getString(R.string.attenzione));
            closeDialog.setMessage(getString(R.string.usciredapowersearch));
            closeDialog.setPositiveButton(R.string.ok, new ExitDialogListener(this));
            closeDialog.create().show();
         }
         retValue = false;
      } else {
         switch (keyCode) {
            // opzioni
            case KeyEvent.KEYCODE_MENU:
               // The hardware menu key opens the configuration dialog and the event is consumed.
               openConfigDialog();
               retValue = true;
               break;
            default:
               retValue = super.onKeyDown(keyCode, event);
               break;
         }
      }
      return retValue;
   }
}
