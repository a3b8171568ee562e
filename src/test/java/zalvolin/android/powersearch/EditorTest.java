/*
 * Exercises the configuration editor screen through Robolectric, then checks SearchSerializer
 * directly. Most tests store a configuration in listextrasearch, open ExtraSearchEdit and drive it
 * through its options menu and the popups it shows. They compare what it holds, serialized from
 * buildCurrentSearch, with the text form: name, "[,]", extra words, "|-|", then each entry as
 * check flag "|,|" regex flag "$,$" text "|||". The editor's list, adapter, name field and site
 * suggestions are static fields that the tests read directly. The controller of the last opened
 * editor is kept, so tests can pause it and make it save its preference and file. Steps that wait
 * on the search server, such as the site check, are awaited with until.
 */
package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zalvolin.android.powersearch.helpers.HttpUtil;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;
import zalvolin.android.powersearch.zauth.AuthActivity;

/** The configuration editor's jobs (issue 6), then the two forms SearchSerializer reads and writes. */
public class EditorTest extends AppTest {

    /**
     * Controller of the editor opened last; pausing it is what writes the preference and the file,
     * and export needs it resumed.
     */
    private ActivityController<ExtraSearchEdit> editor;

    @Test
    public void newConfigurationFromTheConfigurationsPopupAsksForItsName() {
        // A stored configuration is set so the test can show that a new one starts empty and
        // replaces it.
        pref("wizardvalue", 99);
        pref("listextrasearch", "Vecchia[,]mp3|-|1|,|0$,$abc|||");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(2);
        // Menu item 2 of the main screen shows the configurations popup; item 0 of its list
        // creates a new configuration.
        ListView choices = (ListView) in(com.elbetro.ViewIds.items);
        choices.performItemClick(null, 0, 0);
        ExtraSearchEdit a = open(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ExtraSearchEdit.adapter.getCount());
        assertEquals("", extra(a));
        // texts gathers the text of every nested view, so the prompt is found wherever the popup
        // layout puts it.
        until("the name prompt", () -> popup().isShowing() && texts(popup().getContentView())
                .contains(a.getString(R.string.inseriscinomeconf)));
        popup().dismiss();
        // The name field is static, so after the prompt is dismissed the name is typed into it
        // directly.
        ExtraSearchEdit.searchEdit.setText("Viaggi");
        addWords(a, "danube");
        // Pausing saves: the new name and words replace the stored "Vecchia" configuration.
        editor.pause();
        assertEquals("Viaggi[,]danube|-|", stored("listextrasearch", ""));
    }

    @Test
    public void wordsAreAddedToTheExtraTextOnce() {
        ExtraSearchEdit a = open("Doc[,]pdf|-|");
        // Added words join the extra text separated by spaces.
        addWords(a, "manuale guida");
        assertEquals("pdf manuale guida", extra(a));
        // "PDF" differs from the stored "pdf" only in case, yet it is refused with a toast and the
        // text stays unchanged.
        addWords(a, "PDF");
        assertEquals(a.getString(R.string.dialognonpuoiinserire), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editText1)).append("\nzip");
        assertEquals("pdf manuale guida zip", extra(a));
    }

    @Test
    public void siteFilterIsCheckedAgainstTheSearchServer() {
        // With fresh preferences nothing is stored, so the editor opens on a new configuration and
        // first prompts for its name.
        ExtraSearchEdit a = open(new Intent(RuntimeEnvironment.getApplication(), ExtraSearchEdit.class));
        until("the name prompt", () -> popup() != null && popup().isShowing());
        popup().dismiss();

        // a site that the site: search finds is taken as typed and names the configuration
        PopupWindow site = addSite(a, "news.example");
        // The site check asks the search server; once it is accepted the popup closes, the filter
        // becomes "site:" plus the site, and the site's first label, capitalized, names the
        // configuration: news.example gives "News".
        until("the site accepted", () -> !site.isShowing());
        assertEquals("News", ExtraSearchEdit.searchEdit.getText().toString());
        assertEquals("site:news.example", extra(a));

        // a word only a plain search finds: the sites of its results are offered in turn
        PopupWindow suggested = addSite(a, "danube");
        // textView4 of the popup shows the suggested site once the plain search has answered.
        TextView status = (TextView) in(R.id.textView4);
        until("a suggested site", () -> status.getVisibility() == View.VISIBLE);
        String first = ExtraSearchEdit.currentResult;
        Set<String> shown = new HashSet<>();
        // Tapping buttonhint once per result goes all the way round the suggestions back to the
        // first, which proves they wrap; more than one distinct site must have been shown.
        for (int i = 0; i < ExtraSearchEdit.results.size(); i++) {
            assertTrue(status.getText().toString().contains(ExtraSearchEdit.currentResult));
            shown.add(ExtraSearchEdit.currentResult);
            in(R.id.buttonhint).performClick();
        }
        assertEquals(first, ExtraSearchEdit.currentResult);
        assertTrue(shown.toString(), shown.size() > 1);
        // One more tap selects the second suggestion, which add then turns into the filter.
        in(R.id.buttonhint).performClick();
        String chosen = ExtraSearchEdit.currentResult;
        in(R.id.buttonconfadd).performClick();
        assertFalse(suggested.isShowing());
        assertEquals("site:" + chosen, extra(a));

        // nothing found: the site can't be added
        addSite(a, "zzqxv");
        // When neither search finds anything, the add button is disabled once the answer arrives.
        View add = in(R.id.buttonconfadd);
        until("the add button disabled", () -> !add.isEnabled());
    }

    @Test
    public void plainRegexAndPastedAddressEntries() {
        ExtraSearchEdit a = open("Doc[,]pdf|-|");
        addEntry(a, "manuale", false);
        addEntry(a, "\\.pdf$", true);
        // An invalid pattern keeps the popup open and shows a toast; cancel then closes it without
        // adding.
        PopupWindow invalid = addEntry(a, "([a-z", true);
        assertTrue(invalid.isShowing());
        assertEquals(a.getString(R.string.erroreregularexpression), ShadowToast.getTextOfLatestToast());
        in(R.id.buttonconfcancel).performClick();

        // an address pasted with a long press: its folder is offered instead
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press in the entry field pastes the clipboard address; add then offers the
        // folder, the address up to its last slash, here ending in /doc/.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "http://files.example/doc/report12345.html"));
        add(a, R.id.radioButton3);
        in(R.id.editText1).performLongClick();
        assertEquals("http://files.example/doc/report12345.html", ((EditText) in(R.id.editText1)).getText().toString());
        in(R.id.buttonconfadd).performClick();
        assertEquals(View.VISIBLE, in(R.id.layoutextrahint).getVisibility());
        assertTrue(((TextView) in(R.id.textViewhint)).getText().toString().contains("http://files.example/doc/\n"));
        in(R.id.buttonaddhint).performClick();
        // Three entries result: "manuale" with regex flag 0, the pattern with 1, and the folder
        // taken from the hint with 0.
        assertEquals("Doc[,]pdf|-|1|,|0$,$manuale|||1|,|1$,$\\.pdf$|||1|,|0$,$http://files.example/doc/|||", current());
    }

    @Test
    public void entriesAreCheckedReorderedAndDeleted() {
        ExtraSearchEdit a = open("Doc[,]pdf|-|1|,|0$,$uno|||1|,|0$,$due|||1|,|0$,$tre|||");
        ListView list = ExtraSearchEdit.listView;
        // Measuring and laying out the list creates its child rows; getChildAt returns null
        // without this.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Unchecks row 1 ("due"), then moves row 0 ("uno") to the end, giving due, tre, uno.
        list.getChildAt(1).findViewById(R.id.checkextra).performClick();
        ExtraSearchEdit.listView.moveItem(0, 2);
        assertEquals("Doc[,]pdf|-|0|,|0$,$due|||1|,|0$,$tre|||1|,|0$,$uno|||", current());

        // a long press enters delete mode, where a tap removes the row; OK leaves it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(a.getString(R.string.ok), a.menu.findItem(2).getTitle().toString());
        // In delete mode a tap on row 1 removes "tre"; the count drops to 2 after the looper runs.
        list.performItemClick(list.getChildAt(1), 1, 1);
        until("the row removed", () -> ExtraSearchEdit.adapter.getCount() == 2);
        // Menu item 2 leaves delete mode; a tap on row 0 afterwards toggles its check flag, so
        // "due" becomes checked again instead of being removed.
        menu(a, 2);
        assertEquals(a.getString(R.string.add), a.menu.findItem(2).getTitle().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Doc[,]pdf|-|1|,|0$,$due|||1|,|0$,$uno|||", current());
    }

    @Test
    public void leavingSavesThePreferenceAndTheFileThatExportSends() throws Exception {
        ExtraSearchEdit a = open("Doc[,]pdf|-|1|,|1$,$\\.pdf$|||");
        ((EditText) a.findViewById(R.id.editText1)).setText("pdf guida");
        // Pausing writes the preference and a file named after the configuration, in XML form, in
        // the app folder.
        editor.pause();
        assertEquals("Doc[,]pdf guida|-|1|,|1$,$\\.pdf$|||", stored("listextrasearch", ""));
        File file = new File(SharedUtils.getPowerSearchDir(a), "Doc.txt");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<nomefile>Doc</nomefile><extrasearch>pdf guida</extrasearch>"
                + "<element><search>\\.pdf$</search><check>1</check><regex>1</regex></element>"));

        // Resumed before export, which is menu item 3: it starts a chooser wrapping a send intent
        // whose stream is the file just written.
        editor.resume();
        menu(a, 3);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a name that is not a plain file name writes nothing
        ExtraSearchEdit.searchEdit.setText("../Fuori");
        menu(a, 3);
        assertEquals(a.getString(R.string.errorenelcondividere), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(file.getParentFile().getParentFile(), "Fuori.txt").exists());
    }

    @Test
    public void anExportedFileOpenedWithTheAppIsImported() {
        // Holds an unchecked entry and a regex entry, so that both flags must survive the round
        // trip.
        String set = "Viaggi[,]danube|-|0|,|0$,$http://travel.example/|||1|,|1$,$\\.pdf$|||";
        ExtraSearchEdit a = open(set);
        menu(a, 3);
        File file = new File(SharedUtils.getPowerSearchDir(a), "Viaggi.txt");
        // The exporting editor is destroyed and the preference cleared, so only the import can
        // bring the configuration back.
        editor.pause().stop().destroy();
        pref("listextrasearch", "");

        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        // A view intent on the exported file loads it into the editor and stores it as the active
        // configuration.
        open(view);
        assertEquals(set, current());
        assertEquals(set, stored("listextrasearch", ""));
    }

    @Test
    public void shareNeedsSignInThenUploadsToTheDownloadsList() throws Exception {
        ExtraSearchEdit a = open("Fiumi Europa[,]danube|-|1|,|0$,$river|||");
        // Without a signed-in user, share starts the sign-in screen.
        menu(a, 4);
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // signed in as LoginTask leaves it: the name and the password's digest
        pref("autusername", "tester");
        // The stored password is the SHA-1 hex digest of "secret", matching the stub's account.
        pref("autpassword", SharedUtils.sha1Hex("secret"));
        menu(a, 4);
        PopupWindow share = popup();
        assertEquals("Fiumi Europa", ((TextView) in(R.id.textViewtitleconf)).getText().toString());
        // Choosing English unchecks All, so the entry is shared for one language only.
        in(R.id.RadioButtonEn).performClick();
        assertFalse(((RadioButton) in(R.id.RadioButtonAll)).isChecked());
        in(R.id.buttonshareadd).performClick();
        // The upload ends by closing the share popup, followed by its toast.
        until("the upload", () -> !share.isShowing());
        assertEquals(a.getString(R.string.confcondivisa), ShadowToast.getTextOfLatestToast());

        // Lists the server's entries for this version code; the shared entry must appear for
        // English and not for Italian.
        String list = "https://conf-server.example/app/pconf.php?avc=" + SharedUtils.getVersionCode(a) + "&s=0&t=0&l=";
        assertTrue(HttpUtil.getHtmlAgent(list + "en", false).contains("<nome>Fiumi Europa</nome>"));
        assertFalse(HttpUtil.getHtmlAgent(list + "it", false).contains("Fiumi Europa"));
    }

    @Test
    public void serializerFormsAndTheirRoundTrips() {
        // The activity is built without setup and used only as a context.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        String text = "Doc[,]pdf guida|-|1|,|0$,$manuale|||0|,|1$,$\\.pdf$|||";
        SearchSet set = SearchSerializer.deserialize(text, context);
        assertEquals(text, SearchSerializer.serialize(set));
        assertEquals(text, SearchSerializer.serialize(SearchSerializer.fromXml(SearchSerializer.toXml(set), context)));
        // deserializeChecked drops unchecked entries: the regex entry, whose check flag is 0, is
        // missing from the result.
        assertEquals("Doc[,]pdf guida|-|1|,|0$,$manuale|||",
                SearchSerializer.serialize(SearchSerializer.deserializeChecked(text, context)));

        // missing name, extra text or flags read as empty and unchecked
        assertEquals("[,]pdf|-|", SearchSerializer.serialize(SearchSerializer.deserialize("pdf|-|", context)));
        assertEquals("[,]|-|0|,|0$,$manuale|||", SearchSerializer.serialize(SearchSerializer.deserialize("manuale|||", context)));
        assertEquals("[,]pdf|-|", SearchSerializer.serialize(SearchSerializer.fromXml(
                "<?xml version=\"1.0\"?><0search><extrasearch>pdf</extrasearch></0search>", context)));
        // XML without an extrasearch element makes fromXml throw.
        assertThrows(RuntimeException.class, () -> SearchSerializer.fromXml("<?xml version=\"1.0\"?><0search></0search>", context));
    }

    private ExtraSearchEdit open(Intent intent) {
        editor = Robolectric.buildActivity(ExtraSearchEdit.class, intent).setup();
        return editor.get();
    }

    /** Opens the editor on the configuration stored as the active one. */
    private ExtraSearchEdit open(String saved) {
        // Stores the configuration as the active one, which the editor loads when it opens with a
        // plain intent.
        pref("listextrasearch", saved);
        return open(new Intent(RuntimeEnvironment.getApplication(), ExtraSearchEdit.class));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A view of the latest popup. */
    private static View in(int id) {
        return popup().getContentView().findViewById(id);
    }

    private static void menu(ExtraSearchEdit a, int id) {
        // Calls the handler directly with the menu item found by id, as a tap on that item would.
        a.onOptionsItemSelected(a.menu.findItem(id));
    }

    /** Opens the add chooser and takes a choice: radioButton1 words, 2 site, 3 entry. */
    private static void add(ExtraSearchEdit a, int choice) {
        // Menu item 2 opens the add chooser; the chosen radio button sets what the popup's text
        // field adds.
        menu(a, 2);
        in(choice).performClick();
    }

    private static void addWords(ExtraSearchEdit a, String words) {
        add(a, R.id.radioButton1);
        ((EditText) in(R.id.editText1)).setText(words);
        in(R.id.buttonconfadd).performClick();
    }

    private static PopupWindow addSite(ExtraSearchEdit a, String site) {
        add(a, R.id.radioButton2);
        ((EditText) in(R.id.editText1)).setText(site);
        in(R.id.buttonconfadd).performClick();
        return popup();
    }

    private static PopupWindow addEntry(ExtraSearchEdit a, String text, boolean regex) {
        add(a, R.id.radioButton3);
        ((EditText) in(R.id.editText1)).setText(text);
        // Within the entry popup, radioButton2 marks the text as a regular expression.
        if (regex) in(R.id.radioButton2).performClick();
        in(R.id.buttonconfadd).performClick();
        return popup();
    }

    private static String extra(ExtraSearchEdit a) {
        return ((EditText) a.findViewById(R.id.editText1)).getText().toString();
    }

    /** What the editor holds now, in the form it stores. */
    private static String current() {
        // buildCurrentSearch reads the editor's static state, so this needs no activity argument.
        return SearchSerializer.serialize(ExtraSearchEdit.buildCurrentSearch());
    }

    /** The text of every TextView under v. */
    private static String texts(View v) {
        // Collects text depth first, one line per TextView, descending through every ViewGroup
        // child.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }
}
