/*
 * Drives the downloads list, the sign-in screens and the update check through Robolectric against
 * the stub servers that AppTest starts, and checks what each screen shows, stores in preferences
 * and sends to the server. Each test opens an activity with Robolectric.buildActivity and drives
 * it through menu items, popup rows and view clicks. It then uses until or toast to run the main
 * looper until the asynchronous server answer appears as a list row, a toast, a dialog or a stored
 * preference. The helpers at the end read row texts straight from the list adapter and tap popup
 * items by position, so the tests rely on the order of those items. Names, user names and device
 * ids get a System.nanoTime suffix, so that entries made by other tests on the same stub server do
 * not change the answers.
 */
package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.zauth.AuthActivity;

/**
 * The downloads screen, sign-in and the update check (issue 7). The app's preferences outlive a
 * test (Prefs keeps its store in static fields), so each test sets the ones it reads.
 */
public class DownloadsTest extends AppTest {

    /**
     * Address of the stub configuration server: tests query it directly to compare with the
     * screen, and upload posts new entries to it.
     */
    private static final String CONFS = "https://conf-server.example/app/pconf.php";
    /**
     * Registration address: upload posts here to create a fresh user before sharing.
     */
    private static final String AUTH = "https://login.example/app/zauth.php";

    // ---- downloads screen ----

    @Test
    public void mainMenuOpensTheListAndStoresTheCountForTheNewIcon() throws Exception {
        // Each preference the screen reads is set first, because earlier tests may have left other
        // values; language 1 gives the English names asserted below, and a count of 0 shows that
        // the later value was written by this screen.
        pref("wizardvalue", 99);
        pref("linguaggioutentericerche", 1);
        pref("prefnumberdownconf", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Menu item 1 starts the downloads screen; the intent is captured rather than run, then
        // opened by open, so the screen gets exactly what the main screen sent.
        shadowOf(main.get()).clickMenuItem(1);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop(); // as the platform does when the downloads screen opens
        DownloadConf conf = open(next);

        // The list fills from a background request, so the looper runs until at least three rows
        // exist; names returns an empty list while no adapter is set.
        until("the list", () -> names(conf).size() >= 3);
        assertEquals(List.of("PDF documents", "MP3 music", "News headlines"), names(conf).subList(0, 3));
        ListView list = conf.findViewById(R.id.downloadConfList);
        assertEquals("PDF documents linked from the result pages", text(list, 0, R.id.confDesc));
        assertEquals("di tester", text(list, 0, R.id.confAuthor));
        // Asks the server for the count itself and keeps only the digits between the count tags,
        // e.g. an answer holding <count>12</count> becomes "12"; the screen must have stored that
        // same number.
        String count = HttpUtil.getHtmlAgent(CONFS + "?count=1&id=0&avc=18", false).replaceAll(".*<count>(\\d+)<.*", "$1");
        assertEquals(Integer.valueOf(count), stored("prefnumberdownconf", -1));
    }

    @Test
    public void languageAndTypePickersAndSafeSearchFilterTheList() throws Exception {
        // Adds a Romanian entry with a name the server treats as blocked, so it may show only
        // while safe search is off.
        upload("Documente xxx"); // a blocked word
        pref("linguaggioutentericerche", 1);
        pref("safesearchenable", 0);
        DownloadConf conf = open(null);
        until("the English list", () -> names(conf).contains("PDF documents"));

        // Menu item 0 opens the language picker and item 1 the type picker; pick taps a popup row
        // by position, so the trailing comments name the chosen row.
        shadowOf(conf).clickMenuItem(0);
        pick(0); // Italiano
        until("the Italian list", () -> names(conf).contains("Notizie"));
        assertFalse(names(conf).contains("PDF documents"));
        // Picking a language also stores it, here as index 0.
        assertEquals(0, stored("linguaggioutentericerche", -1));

        shadowOf(conf).clickMenuItem(1);
        pick(2); // Documenti
        // The filtered list reloads in the background, so the wait is for the other-type entry to
        // disappear.
        until("the documents only", () -> !names(conf).contains("Notizie"));
        assertTrue(names(conf).contains("Documenti PDF"));

        shadowOf(conf).clickMenuItem(0);
        pick(5); // Română
        until("the Romanian list", () -> names(conf).contains("Documente xxx"));

        // A fresh screen is built because the safe search setting is read when the screen opens; a
        // non-null searchResults marks that its answer has arrived, and only then can the absence
        // of the blocked name be checked.
        pref("safesearchenable", 1);
        DownloadConf safe = open(null);
        until("the safe Romanian list", () -> safe.searchResults != null);
        assertFalse(names(safe).contains("Documente xxx"));
    }

    @Test
    public void installWritesTheFileAndMakesItTheActiveConfiguration() {
        // These starting values let the test see installation set the wizard step to 2, turn extra
        // search on and fill the active configuration.
        pref("wizardvalue", 1);
        pref("linguaggioutentericerche", 0);
        pref("extrasearchenable", 0);
        pref("listextrasearch", "");
        DownloadConf conf = open(null);
        until("the Italian list", () -> names(conf).contains("Documenti PDF"));
        // Popup item 0 of a row installs that configuration.
        choose(conf, "Documenti PDF", 0);

        // The installation ends with this toast, so once it shows, the file and the preferences
        // checked below have been written.
        until("the installed toast", () -> conf.getString(R.string.confimportata).equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(SharedUtils.getPowerSearchDir(conf), "Documenti PDF.txt");
        assertTrue(file.exists());
        // The active configuration is the downloaded one in its stored text form: name, extra
        // text, then each entry as check flag, regex flag and text.
        assertEquals("Documenti PDF[,]pdf|-|1|,|1$,$http://[a-z0-9./_-]+\\.pdf|||0|,|0$,$ricetta|||",
                stored("listextrasearch", ""));
        assertEquals(1, stored("extrasearchenable", 0));
        assertEquals(2, stored("wizardvalue", 0));
        assertTrue(conf.isFinishing());
    }

    @Test
    public void installRefusesANameThatLeavesTheFolder() throws Exception {
        // The shared name climbs out of the app folder; installation must show the error toast,
        // write no file beside the folder and leave the active configuration as "before".
        upload("../Afara");
        // Language 5 lists the Romanian entries that upload creates.
        pref("linguaggioutentericerche", 5);
        pref("listextrasearch", "before");
        DownloadConf conf = open(null);
        until("the Romanian list", () -> names(conf).contains("../Afara"));
        choose(conf, "../Afara", 0);

        toast(conf, R.string.confimportataerrore);
        assertFalse(new File(SharedUtils.getPowerSearchDir(conf), "../Afara.txt").exists());
        assertEquals("before", stored("listextrasearch", ""));
    }

    @Test
    public void voteSecondVoteAndReportAnswerOncePerDevice() {
        // Each run gets a new device id, because the server answers a vote, a second vote and a
        // report only once per device; a reused id would make even the first attempt fail.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "votes" + System.nanoTime());
        pref("linguaggioutentericerche", 4);
        DownloadConf conf = open(null);
        until("the Spanish list", () -> names(conf).contains("Guías PDF"));
        ListView list = conf.findViewById(R.id.downloadConfList);
        // The likes text is read before voting so that the refresh can be recognized by a change
        // rather than by a fixed number.
        String likes = text(list, names(conf).indexOf("Guías PDF"), R.id.confLikes);

        // Popup items 1, 2 and 3 are vote, second vote and report; each is tried twice, and the
        // second attempt must get the refusal toast.
        choose(conf, "Guías PDF", 1);
        toast(conf, R.string.confvotata);
        until("the new likes", () -> !likes.equals(text(list, names(conf).indexOf("Guías PDF"), R.id.confLikes)));
        choose(conf, "Guías PDF", 1);
        toast(conf, R.string.confvotataerrore);

        choose(conf, "Guías PDF", 2);
        toast(conf, R.string.confvotata2);
        choose(conf, "Guías PDF", 2);
        toast(conf, R.string.confvotata2errore);

        choose(conf, "Guías PDF", 3);
        toast(conf, R.string.confsegnalata);
        choose(conf, "Guías PDF", 3);
        toast(conf, R.string.confsegnalataerrore);
    }

    // ---- update check ----

    @Test
    public void updateDialogOnlyForANewerVersionAndItsButtonOpensTheStore() {
        // lastUpdateCheck is reset to 0 before each of the three openings below; this first one
        // sees the stub's default latest version and must show no dialog.
        pref("wizardvalue", 99);
        pref("lastUpdateCheck", 0L);
        Robolectric.buildActivity(MainActivity.class).setup();
        // queuedTasksDone waits for every task queued so far, the update check among them, and
        // then runs the results posted to the main looper.
        queuedTasksDone(); // the update check has answered
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The stub's latest version is raised through this system property; the old value is kept
        // and restored in finally, so that later tests see the default.
        String latest = System.getProperty("stubs.latestVersion");
        System.setProperty("stubs.latestVersion", "2.7");
        try {
            pref("lastUpdateCheck", 0L);
            // A blocking task is queued first on the serial executor, so the update check queued
            // behind it cannot answer before the screen has finished; the answer then reaches a
            // finished screen, which must show no dialog.
            CountDownLatch answer = new CountDownLatch(1); // the answer waits until the screen is left
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // The screen is finished before the latch opens, which makes the order
            // finish-then-answer certain.
            Robolectric.buildActivity(MainActivity.class).setup().get().finish();
            answer.countDown();
            queuedTasksDone();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            pref("lastUpdateCheck", 0L);
            // This third screen stays open, so its check must show the dialog for version 2.7.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 2.7 is available"));
            // The positive button must start a view intent on the app's store page.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=zalvolin.android.powersearch", store.getDataString());
        } finally {
            // Restores the property, or clears it if it had not been set.
            if (latest == null) System.clearProperty("stubs.latestVersion");
            else System.setProperty("stubs.latestVersion", latest);
        }
    }

    // ---- sign-in ----

    @Test
    public void editorShareAsksToRegisterWithAFreeNameThenGoesOn() {
        // An empty user name means signed out, so share (editor menu item 4) must start the
        // sign-in screen.
        pref("autusername", "");
        ExtraSearchEdit editor = Robolectric.buildActivity(ExtraSearchEdit.class).setup().get();
        shadowOf(editor).clickMenuItem(4);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        EditText username = auth.findViewById(R.id.editTextUsername);
        username.setText("tester");
        // The name is checked against the server as it is typed: a taken name turns red, and the
        // button then refuses with a toast.
        until("a taken name in red", () -> username.getCurrentTextColor() == auth.getColor(R.color.rosso));
        auth.findViewById(R.id.buttonAuth).performClick();
        assertEquals(auth.getString(R.string.usernamenonvalido), ShadowToast.getTextOfLatestToast());

        // A suffix in 0..99999 makes a name that is unlikely to be taken already on the shared
        // stub server.
        String user = "newuser" + Math.floorMod(System.nanoTime(), 100000);
        username.setText(user);
        until("a free name in green", () -> username.getCurrentTextColor() == auth.getColor(R.color.verde));
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText("mypassword");
        ((EditText) auth.findViewById(R.id.editTextPassword2)).setText("mypassword");
        ((EditText) auth.findViewById(R.id.editTextEmail)).setText("new@mail.example");
        auth.findViewById(R.id.buttonAuth).performClick();
        // Registration finishes the sign-in screen and stores the name; share then starts no
        // activity, as the null next intent shows.
        until("registered", auth::isFinishing);
        assertEquals(user, stored("autusername", ""));

        shadowOf(editor).clickMenuItem(4);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesABadNameMismatchedPasswordsAndABadEmail() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        EditText username = auth.findViewById(R.id.editTextUsername);
        // An invalid name is refused without a server call, so the red color is there at once and
        // no wait is needed.
        username.setText("bad name!");
        assertEquals(auth.getColor(R.color.rosso), username.getCurrentTextColor());

        username.setText("someone" + Math.floorMod(System.nanoTime(), 100000));
        until("a free name in green", () -> username.getCurrentTextColor() == auth.getColor(R.color.verde));
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText("mypassword");
        EditText again = auth.findViewById(R.id.editTextPassword2);
        again.setText("otherpassword");
        auth.findViewById(R.id.buttonAuth).performClick();
        assertEquals(auth.getString(R.string.errorepasswordconferma), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation is cleared so it can be typed again.
        assertEquals("", again.getText().toString());

        again.setText("mypassword");
        ((EditText) auth.findViewById(R.id.editTextEmail)).setText("not-a-mail");
        auth.findViewById(R.id.buttonAuth).performClick();
        assertEquals(auth.getString(R.string.emailnonvalida), ShadowToast.getTextOfLatestToast());
        // Local refusals leave the button enabled for another try.
        assertTrue(auth.findViewById(R.id.buttonAuth).isEnabled());
    }

    @Test
    public void logInRefusesAWrongPassword() {
        // The stub accepts "tester" with "secret"; a wrong password must leave the name unstored
        // and the button enabled.
        pref("autusername", "");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((CheckBox) auth.findViewById(R.id.checkBoxHoAccount)).setChecked(true);
        ((EditText) auth.findViewById(R.id.editTextUsername)).setText("tester");
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText("wrongpass");
        Button button = auth.findViewById(R.id.buttonAuth);
        button.performClick();
        // The refusal comes from the server, so the looper runs until its toast shows.
        until("the refusal", () -> auth.getString(R.string.cestatounerrore).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertEquals("", stored("autusername", ""));

        ((EditText) auth.findViewById(R.id.editTextPassword)).setText("secret");
        button.performClick();
        until("signed in", auth::isFinishing);
        assertEquals("tester", stored("autusername", ""));
    }

    // ---- helpers ----

    private static DownloadConf open(Intent intent) {
        // A null intent lets Robolectric start the screen with a default one.
        return Robolectric.buildActivity(DownloadConf.class, intent).setup().get();
    }

    private static List<String> names(DownloadConf conf) {
        ListView list = conf.findViewById(R.id.downloadConfList);
        List<String> names = new ArrayList<>();
        // Rows are built through adapter.getView with no view to reuse, so every row's text is
        // read even if it is not laid out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(list, i, R.id.confName));
        }
        return names;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the named row, then item of its popup menu. */
    private static void choose(DownloadConf conf, String name, int item) {
        ListView list = conf.findViewById(R.id.downloadConfList);
        int row = names(conf).indexOf(name);
        // The row index serves as both position and id, as a real tap on that row would pass.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        pick(item);
    }

    /** Taps item of the popup menu shown last. */
    private static void pick(int item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Finds the item list inside the popup by the library's view id, taps the item through its
        // adapter view, then runs the looper once so the chosen action starts.
        ListView items = popup.getContentView().findViewById(com.elbetro.ViewIds.items);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
    }

    private static void toast(DownloadConf conf, int text) {
        // Waits for the toast, then resets toasts so that a later check cannot pass on the text of
        // this one.
        until(conf.getString(text), () -> conf.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Shares a Romanian configuration of documents as a new user. */
    private static void upload(String name) throws Exception {
        // Registers a fresh user with password "pw", then posts the entry as that user with
        // language ro and type 2.
        String user = "sharer" + Math.floorMod(System.nanoTime(), 100000);
        post(AUTH, "u", user, "p", "pw", "m", "");
        post(CONFS, "u", user, "p", "pw", "n", name, "l", "ro", "t", "2", "d", "", "c", "<extrasearch>x</extrasearch>");
    }

    private static void post(String url, String... fields) throws Exception {
        Map<String, String> form = new HashMap<>();
        // fields alternate names and values, e.g. "u", user becomes u=user.
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        // Fails with the address as its message when postForm returns null.
        assertTrue(url, HttpUtil.postForm(url, form, null, HttpURLConnection.HTTP_OK, null, null, 0, 20000) != null);
    }
}
