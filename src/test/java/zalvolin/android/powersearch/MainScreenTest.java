/*
 * Drives MainActivity and the screens it opens, under Robolectric, through the licence and
 * tutorial flow, trending tiles, searching, suggestions, voice commands, the language and
 * configuration menus and the back key. Each test seeds preferences with pref, opens the screen
 * through start or launch, which record every controller in screens, and reads results back
 * through stored, MainActivity's static fields and Robolectric shadows. Background work is awaited
 * with until, idle and the task helpers. freshState runs before and after every test, pausing each
 * recorded screen, letting its tasks finish and then clearing the statics that outlive an
 * activity.
 */
package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbetro.MenuItemData;
import com.elbetro.ViewIds;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.model.ShadowView;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.ui.MattonellaView;
import zalvolin.android.powersearch.wizard.Wizard2;

public class MainScreenTest extends AppTest {
    /** Indexes of Lang_nostro. */
    static final int DE = 2, FR = 3, RO = 5;

    /**
     * Every controller built by launch, in order; freshState pauses each one, and tests reach the
     * first screen they opened as screens.get(0) to pause and resume it.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    /** MainActivity's statics outlive a test; the screens' background tasks end within the test that started them. */
    @Before
    @After
    public void freshState() throws Exception {
        MainActivity.isSpeaking = false;
        // Screens are paused and their tasks awaited before textToSpeech and speechRecognizer are
        // cleared, so each test starts with both null; the voice test relies on that when it waits
        // for speechRecognizer to become non-null as the sign that listening began.
        for (ActivityController<MainActivity> screen : screens) screen.pause();
        tasksDone();
        MainActivity.textToSpeech = null;
        MainActivity.speechRecognizer = null;
    }

    @Test
    public void firstStartAsksForTheLicenceThenOpensTheTutorial() {
        // With no wizardvalue stored, the first launch shows the licence, and declining it
        // finishes the activity.
        MainActivity cancelled = launch();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled.isFinishing());

        // A second launch asks for the licence again, and accepting it starts Wizard2 instead of
        // the main screen.
        MainActivity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Wizard2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartShowsTheUpdateMessageThenTheLaunchPrompt() {
        // A wizardvalue of 5 marks the tutorial as over, so no tutorial popup appears.
        pref("wizardvalue", 5);
        System.setProperty("stubs.latestVersion", "9.9");
        // The finally block clears the property even when the wait fails, so no later test sees a
        // newer version.
        try {
            launch();
            until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            System.clearProperty("stubs.latestVersion");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.aggiornamento), shadowOf(update).getTitle().toString());
        // stored returns an Object, hence the cast; lastUpdateCheck must hold a time later than
        // the current one.
        assertTrue((long) stored("lastUpdateCheck", 0L) > System.currentTimeMillis());
        update.dismiss();

        // With the property cleared and lastUpdateCheck ahead of now, the second launch shows a
        // different dialog, the launch prompt, and no update message.
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(update, prompt);
        assertTrue(prompt.isShowing());
    }

    @Test
    public void trendingTilesShowTheSearchesWithPicturesAndTheUsersCount() {
        pref("linguaggioutentericerche", FR);
        MainActivity main = start();
        // Both tiles must show a fetched picture rather than the notfound drawable before their
        // contents are checked.
        until("tiles with pictures", () -> picture(tile(main, "loire")) && picture(tile(main, "châteaux de la loire")));
        // A tile's label field holds the source of its picture, not the text shown on it.
        assertEquals("https://encrypted-tbn0.example/img?q=loire", tile(main, "loire").label);
        // An English search is absent because the French set of trending searches was loaded.
        assertNull(tile(main, "danube floods"));
        // The users count arrives separately from the tiles and is then shown as a whole number of
        // at least 1.
        until("users count", () -> ((TextView) main.findViewById(R.id.buttonUsers)).getText().length() > 0);
        assertTrue(Integer.parseInt(((TextView) main.findViewById(R.id.buttonUsers)).getText().toString()) >= 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void oldThemesPlacePicturesOnTheScreenAndATapFillsTheBox() {
        // Themes 0 and 1 put result pictures straight into mainLayout; the landscape qualifier
        // makes them fit a wide screen.
        for (int theme = 0; theme <= 1; theme++) {
            pref("prefsstile", theme);
            pref("prefs_num_img", 8);
            MainActivity main = start();
            // The count must reach prefs_num_img, 8 here, and every picture must be loaded and
            // have a position before the layout is checked.
            until("pictures", () -> main.resultImages.size() == 8
                    && main.resultImages.stream().allMatch(v -> loaded(v) && v.position != null));
            for (ShadowView image : main.resultImages) {
                RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) image.getLayoutParams();
                assertTrue(image.getParent() == MainActivity.mainLayout);
                // Margins plus size must stay within screenWidth and screenHeight, so no picture
                // hangs off the screen.
                assertTrue(at.leftMargin >= 0 && at.leftMargin + at.width <= MainActivity.screenWidth);
                assertTrue(at.topMargin >= 0 && at.topMargin + at.height <= MainActivity.screenHeight);
            }
            ShadowView first = main.resultImages.get(0);
            first.performClick();
            // A tap copies the picture's hint into the search box.
            assertEquals(first.hint, MainActivity.searchInput.getText().toString());
        }
    }

    @Test
    public void tappingATileFillsTheBoxOrOffersItsSharedConfiguration() {
        // prefssearchshare lets tiles that carry a shared configuration offer it when tapped.
        pref("prefssearchshare", true);
        pref("linguaggioutentericerche", DE);
        MainActivity main = start();
        until("tiles", () -> tile(main, "rhein") != null && tile(main, "rhein hochwasser") != null);
        tile(main, "rhein").performClick();
        assertEquals("rhein", MainActivity.searchInput.getText().toString());

        // This tile carries a configuration, so a tap opens a popup asking what to do with it.
        tile(main, "rhein hochwasser").performClick();
        PopupWindow choice = latestPopup();
        assertTrue(choice.isShowing());
        // The configuration string is kept as the tag of the tile's text view, and its name is the
        // part before "[,]": "Uno[,]pdf|-|..." gives "Uno".
        String conf = (String) tile(main, "rhein hochwasser").findViewById(R.id.text).getTag();
        String name = conf.substring(0, conf.indexOf("[,]"));
        assertEquals(name, ((TextView) choice.getContentView().findViewById(R.id.textView6)).getText());
        // Taking the whole shared configuration closes the popup, fills the box, stores the string
        // as listextrasearch and turns extra search on.
        choice.getContentView().findViewById(R.id.buttonsharedall).performClick();
        assertFalse(choice.isShowing());
        assertEquals("rhein hochwasser", MainActivity.searchInput.getText().toString());
        assertEquals(conf, stored("listextrasearch", ""));
        assertEquals(1, stored("extrasearchenable", 0));

        // With prefsharedsearch at 1 the tap only fills the box: the latest popup is still the
        // earlier one.
        pref("prefsharedsearch", 1);
        tile(main, "rhein hochwasser").performClick();
        assertEquals("rhein hochwasser", MainActivity.searchInput.getText().toString());
        assertEquals(choice, latestPopup());
        // With prefsharedsearch at 2 the configuration is imported without asking, and a toast
        // names it in capitals.
        pref("prefsharedsearch", 2);
        tile(main, "rhein hochwasser").performClick();
        assertEquals(name.toUpperCase() + " " + string(R.string.confimportata), ShadowToast.getTextOfLatestToast());

        // Searched with the configuration and without, then refreshed: each tile taps with its own.
        MainActivity.searchInput.setText("mosel");
        // "mosel" is searched while the imported configuration is on, and the first menu item then
        // turns it off before "mainz" is searched.
        main.findViewById(R.id.imageButtonSearch).performClick();
        queuedTasksDone();
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(0));
        MainActivity.searchInput.setText("mainz");
        main.findViewById(R.id.imageButtonSearch).performClick();
        // Pausing and resuming reloads the trending tiles, which now include both searches.
        screens.get(0).pause().resume();
        until("the new tiles", () -> tile(main, "mosel") != null && tile(main, "mainz") != null);
        ShadowToast.reset();
        tile(main, "mainz").performClick();
        // A tile searched without a configuration imports nothing, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
        tile(main, "mosel").performClick();
        // The tile searched with it imports the configuration again, with " - TMP" after its name
        // in the toast.
        assertEquals(name.toUpperCase() + " - TMP " + string(R.string.confimportata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFromTheBoxOpensTheResultsAndBecomesTrending() {
        pref("linguaggioutentericerche", RO);
        MainActivity main = start();
        View clear = main.findViewById(R.id.imageButtoncancelSearch);
        // An empty box starts no search.
        main.findViewById(R.id.imageButtonSearch).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity.searchInput.setText("transfagarasan");
        // The clear button appears as soon as the box holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        main.findViewById(R.id.imageButtonSearch).performClick();
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        // The text reaches SearchActivity in the "ricerca" extra.
        assertEquals("transfagarasan", results.getStringExtra("ricerca"));
        clear.performClick();
        assertEquals("", MainActivity.searchInput.getText().toString());
        // Clearing empties the box and hides the clear button again.
        assertEquals(View.GONE, clear.getVisibility());

        MainActivity.searchInput.setText("sibiu");
        // The keyboard's search action starts a search just as the button does.
        MainActivity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("sibiu", shadowOf(main).getNextStartedActivity().getStringExtra("ricerca"));

        screens.get(0).pause().resume();
        // After a pause and resume the search just made shows up among the trending tiles.
        until("the search among the trending tiles", () -> tile(main, "transfagarasan") != null);
    }

    @Test
    public void typingOffersSuggestionsFromTheWeb() {
        MainActivity main = start();
        screens.get(0).pause().resume().pause().resume(); // one suggestion watcher however often it comes back
        // Only SuggestionWatcher instances are counted, so resuming must not add a second one next
        // to it.
        assertEquals(1, shadowOf(MainActivity.searchInput).getWatchers().stream().filter(w -> w instanceof SuggestionWatcher).count());
        MainActivity.searchInput.setText("risotto");
        // Suggestions are fetched in the background and shown in the box's dropdown once they
        // arrive.
        until("suggestions", () -> MainActivity.searchInput.isPopupShowing());
        assertTrue(MainActivity.searchInput.getAdapter().getCount() > 0);
        String first = (String) MainActivity.searchInput.getAdapter().getItem(0);
        assertTrue(first.toLowerCase().contains("risotto"));
        MainActivity.searchInput.setListSelection(0);
        // Completing with the first suggestion replaces the box's text with it.
        MainActivity.searchInput.performCompletion();
        assertEquals(first, MainActivity.searchInput.getText().toString());
    }

    @Test
    public void voiceCommandsApplyAConfigurationASiteShowInfoAndSearch() throws Exception {
        // Voice commands need the audio permission, and voiceSearchApp gives the recognizer an app
        // to ask for language details.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voiceSearchApp();
        writeConfiguration("fiumi");
        // The phrase stored under preffrasepersonale is what the app says when the long press
        // starts voice mode.
        pref("preffrasepersonale", "Dimmi pure");
        MainActivity main = start();
        main.findViewById(R.id.imageButtonSearch).performLongClick();
        ShadowTextToSpeech tts = shadowOf(MainActivity.textToSpeech);
        assertEquals("Dimmi pure", tts.getLastSpokenText());
        tts.getUtteranceProgressListener().onError("fineriga"); // a failed utterance ends too
        assertFalse(MainActivity.isSpeaking);
        // Listening begins only after the spoken phrase has ended, shown by a recognizer being
        // created.
        until("listening", () -> MainActivity.speechRecognizer != null);

        // "configurazione" plus a name loads the file of that name, answers with the name between
        // two strings, stores the configuration and turns extra search on.
        say(tts, "configurazione fiumi");
        assertEquals(string(R.string.risposta_voc4) + "fiumi" + string(R.string.risposta_voc4_bis), tts.getLastSpokenText());
        assertEquals("fiumi", SearchSerializer.deserialize((String) stored("listextrasearch", ""), main).fileName);
        assertEquals(1, stored("extrasearchenable", 0));

        // "sito" plus a host stores "site:" and the host as the configuration's extra search.
        say(tts, "sito news.example");
        until("site set", () -> string(R.string.risposta_voc1).equals(tts.getLastSpokenText()));
        assertEquals("site:news.example", SearchSerializer.deserialize((String) stored("listextrasearch", ""), main).extraSearch);

        // "info" opens a popup whose first child is the title of the voice command list.
        say(tts, "info");
        assertTrue(latestPopup().isShowing());
        assertEquals(string(R.string.comandivocali_titolo),
                ((TextView) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getText().toString());

        say(tts, "Cerca danubio"); // the command matches whatever its case
        assertEquals(string(R.string.risposta_voc6) + "danubio", tts.getLastSpokenText());
        // The results screen is awaited only after the answer has finished speaking.
        tts.getUtteranceProgressListener().onDone("fineriga");
        until("the results", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("danubio", shadowOf(main).getNextStartedActivity().getStringExtra("ricerca"));
    }

    @Test
    public void choosingALanguageSavesItAndReloadsTheTiles() {
        MainActivity main = start();
        // With no language stored, the English tiles load first.
        until("english tiles", () -> tile(main, "danube floods") != null);
        main.findViewById(R.id.imageButtonLang).performClick();
        // The language button opens a popup menu; choosing Deutsch stores DE, sets the language
        // code to "de" and loads the German tiles in place of the English ones.
        choose("Deutsch");
        assertEquals(DE, stored("linguaggioutentericerche", -1));
        assertEquals("de", MainActivity.language);
        until("german tiles", () -> tile(main, "rhein") != null && tile(main, "danube floods") == null);
    }

    @Test
    public void extraSearchToggleNeedsAConfigurationAndShowsItsName() {
        MainActivity main = start();
        // The first menu item toggles extra search; with no configuration stored it only shows a
        // toast and the flag stays 0.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(0));
        assertEquals(string(R.string.disattivoeconsiglio), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("extrasearchenable", 0));

        SearchSet set = new SearchSet();
        set.fileName = "fiumi";
        set.extraSearch = "danubio";
        // With a configuration stored, the toggle turns extra search on and puts the
        // configuration's name in the box's hint.
        pref("listextrasearch", SearchSerializer.serialize(set));
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(0));
        assertEquals(1, stored("extrasearchenable", 0));
        assertTrue(MainActivity.searchInput.getHint().toString().contains("fiumi"));
        // Toggling again turns it off and restores the plain hint.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(0));
        assertEquals(0, stored("extrasearchenable", 0));
        assertEquals(string(R.string.hintsearch), MainActivity.searchInput.getHint().toString());
    }

    @Test
    public void configurationsPopupLoadsAFile() throws Exception {
        // The file is written where the app looks for configurations, named fiumi.txt.
        writeConfiguration("fiumi");
        MainActivity main = start();
        // The third menu item opens a popup listing the configuration files.
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(2));
        choose("fiumi.txt");
        // The import finishes in the background; the stored string begins with the file's name and
        // "[,]".
        until("imported", () -> ((String) stored("listextrasearch", "")).startsWith("fiumi[,]"));
        assertEquals(1, stored("extrasearchenable", 0));
        assertTrue(MainActivity.searchInput.getHint().toString().contains("fiumi"));
    }

    @Test
    public void backKeyOffersToSkipTheTutorialThenToExit() {
        // A wizardvalue of 2 is a stage inside the tutorial, so the back key first offers to skip
        // it.
        pref("wizardvalue", 2);
        MainActivity main = start();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(string(R.string.vuoidavversaltarewizard));
        // Skipping sets the stage to 5, the value of a finished tutorial, and the screen stays
        // open.
        assertEquals(5, stored("wizardvalue", 0));
        assertFalse(main.isFinishing());

        // With the tutorial over, the back key asks about leaving instead, and accepting finishes
        // the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(string(R.string.usciredapowersearch));
        assertTrue(main.isFinishing());
    }

    /** First run: Wizard2's welcome page, then a popup a step, each moved on by the action it asks for. */
    @Test
    public void tutorialGoesFromTheWizardThroughEachStepToTheEnd() {
        MainActivity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The main screen is paused so that Wizard2, built from the intent it started, runs in
        // front.
        screens.get(0).pause();
        Wizard2 wizard = Robolectric.buildActivity(Wizard2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = wizard.findViewById(R.id.wizardpager);
        ImageView welcome = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.wizard2_welcome_portrait_eng_arc, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        // Showing the welcome page stores stage 1.
        assertEquals(1, stored("wizardvalue", 0));
        Robolectric.buildActivity(Wizard2.class).setup(); // turned: the welcome page is made again
        assertEquals(1, stored("wizardvalue", 0));
        pager.setCurrentItem(1); // a swipe past the welcome page ends it
        assertTrue(wizard.isFinishing());

        screens.get(0).resume().pause().resume(); // and the screen goes off and on: the popup stays
        PopupWindow shown = guide(R.string.guida_uno);
        // Tasks queued by the resumes are run, and the same popup object must still be showing
        // afterwards.
        queuedTasksDone();
        assertSame(shown, guide(R.string.guida_uno));
        shown.dismiss(); // closed by a tap elsewhere, it comes back
        guide(R.string.guida_uno).dismiss();
        // 1: install a configuration from the downloads screen
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(1));
        // The main screen is paused again while the downloads screen it started is in front.
        screens.get(0).pause();
        DownloadConf downloads = Robolectric.buildActivity(DownloadConf.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().resume().get(); // off and on here too
        // DownloadConf keeps its own static tutorial popup, apart from MainActivity's.
        shown = DownloadConf.wizardPopup;
        assertTrue(shown.isShowing());
        ListView list = downloads.findViewById(R.id.downloadConfList);
        until("the configurations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the first configuration opens a popup menu in which the download item installs
        // it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        choose(string(R.string.conf_scarica));
        until("installed", downloads::isFinishing);
        assertSame(shown, DownloadConf.wizardPopup);
        // Installing a configuration moves the tutorial to stage 2 and finishes the downloads
        // screen.
        assertEquals(2, stored("wizardvalue", 0));
        // The installed name is the stored string up to its first "[": "Uno[,]pdf|-|..." gives
        // "Uno".
        String installed = ((String) stored("listextrasearch", "")).split("\\[")[0];

        screens.get(0).resume(); // 2: search with it on
        guide(R.string.guida_tre).dismiss();
        MainActivity.searchInput.setText("danube");
        main.findViewById(R.id.imageButtonSearch).performClick();
        assertEquals("danube", shadowOf(main).getNextStartedActivity().getStringExtra("ricerca"));
        // A search made at this stage moves the tutorial to stage 3.
        assertEquals(3, stored("wizardvalue", 0));
        screens.get(0).pause().resume();
        guide(R.string.guida_quattro).dismiss(); // 3: load a configuration file
        main.onOptionsItemSelected(MainActivity.optionsMenu.findItem(2));
        // The installed configuration's file, its name plus ".txt", is chosen from the list, which
        // moves the tutorial to stage 4.
        choose(installed + ".txt");
        assertEquals(4, stored("wizardvalue", 0));
        until("tiles", () -> tile(main, "mars rover") != null);
        guide(R.string.guida_cinque).dismiss(); // 4: tap a trending search
        tile(main, "mars rover").performClick();
        // Tapping a trending tile moves the tutorial to stage 5, after which the last tutorial
        // popup shows.
        assertEquals(5, stored("wizardvalue", 0));
        guide(R.string.guida_sei);
    }

    // --- helpers

    /** A later start: licence accepted and the tutorial over. */
    private MainActivity start() {
        // Only an unset stage is changed, so tests that store their own wizardvalue keep it.
        if ((int) stored("wizardvalue", 0) == 0) pref("wizardvalue", 5);
        // optionsMenu is static, so the previous screen's menu is kept to wait until the new
        // screen has built its own.
        Menu before = MainActivity.optionsMenu;
        MainActivity main = launch();
        until("the menu", () -> MainActivity.optionsMenu != before);
        return main;
    }

    private MainActivity launch() {
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The tile showing this text, or null. */
    private static MattonellaView tile(MainActivity main, String text) {
        // resultTiles can hold tiles no longer on screen, so only those with a parent are matched.
        for (MattonellaView tile : main.resultTiles) {
            if (tile.getParent() != null && text.equals(((TextView) tile.findViewById(R.id.text)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }

    private static boolean picture(MattonellaView tile) {
        return tile != null && loaded((ImageView) tile.findViewById(R.id.picture));
    }

    /** The view shows a picture fetched from the network, not the not-found one. */
    private static boolean loaded(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        while (bitmap != null && shadowOf(bitmap).getCreatedFromBitmap() != null) bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        return bitmap != null && shadowOf(bitmap).getCreatedFromResId() != R.drawable.notfound;
    }

    /** Waits for the tutorial popup with this text; a tap elsewhere dismisses it. */
    private static PopupWindow guide(int text) {
        // The popup's second child holds its text, and the popup must also be showing.
        until(string(text), () -> MainActivity.wizardPopup != null && MainActivity.wizardPopup.isShowing() && string(text).equals(
                ((TextView) ((ViewGroup) MainActivity.wizardPopup.getContentView()).getChildAt(1)).getText().toString()));
        return MainActivity.wizardPopup;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the item with this title in the popup menu on screen. */
    private static void choose(String title) {
        // ViewIds.items is the list inside the popup menu on screen.
        ListView list = latestPopup().getContentView().findViewById(ViewIds.items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItemData) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // idle lets the work started by the choice run before the caller checks its
                // effects.
                idle();
                return;
            }
        }
        fail("no item " + title);
    }

    /** Presses OK in the dialog on screen, which must ask this question. */
    private static void answer(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(question, message.getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void writeConfiguration(String name) throws Exception {
        SearchSet set = new SearchSet();
        set.fileName = name;
        set.extraSearch = "danubio";
        // The file goes in the folder the app lists its configurations from, created if missing.
        File dir = new File(SharedUtils.getPowerSearchDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // The writer is closed before the app can read the file, so the configuration is complete.
        try (FileWriter out = new FileWriter(new File(dir, name + ".txt"))) {
            out.write(SearchSerializer.toXml(set));
        }
    }

    /** A voice search app whose language details the recognizer asks for, as on a phone. */
    private static void voiceSearchApp() {
        // ACTION_WEB_SEARCH resolves to this activity, whose metadata names a details class under
        // DETAILS_META_DATA.
        ActivityInfo info = new ActivityInfo();
        info.packageName = "voice.example";
        info.name = "voice.example.Search";
        info.metaData = new Bundle();
        info.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "voice.example.Details");
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), resolve);
    }

    /** Lets the spoken words end, waits for the app to listen, then hears these words. */
    private static void say(ShadowTextToSpeech tts, String words) {
        // While the app speaks it is not listening; ending the utterance and waiting for a new
        // recognizer makes sure the words reach a recognizer that listens after the answer.
        if (MainActivity.isSpeaking) {
            SpeechRecognizer before = MainActivity.speechRecognizer;
            tts.getUtteranceProgressListener().onDone("fineriga");
            until("listening", () -> MainActivity.speechRecognizer != null && MainActivity.speechRecognizer != before);
        }
        Bundle heard = new Bundle();
        // The words are delivered as the single recognition result, the way the recognizer reports
        // them.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(MainActivity.speechRecognizer).triggerOnResults(heard);
        idle();
    }
}
