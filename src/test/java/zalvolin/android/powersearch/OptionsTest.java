/*
 * Drives OptionActivity: sets every control, checks the preference each one writes with the type
 * its readers cast to, reopens the screen to see the values again, and then builds MainActivity to
 * read them. A second test follows the buttons to ExtraSearchEdit, DownloadConf and the
 * configuration chooser, which falls back to the system file picker when the folder holds no
 * configuration and otherwise offers its files and a new one. The two choose helpers cover the
 * screen's two kinds of choice, AlertDialog lists and popup menus.
 */
package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbetro.MenuItemData;
import com.elbetro.ViewIds;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import zalvolin.android.powersearch.helpers.SharedUtils;

/** The options screen (issue 6): what each control stores, who reads it, and the screen's buttons. */
public class OptionsTest extends AppTest {

    @Test
    public void eachControlStoresTheKeyItsReadersUse() {
        pref("wizardvalue", 99);
        OptionActivity a = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.editTexthintvocal)).setText("Ciao Mario");
        // The checkbox stores 1 under prefsharedsearch, which the radio button clicked next raises
        // to 2.
        a.findViewById(R.id.checkBoxsceglisharedsearch).performClick();
        assertEquals(1, stored("prefsharedsearch", 0));
        a.findViewById(R.id.radiobuttonscritteeconf).performClick();
        // Each box is clicked once, flipping the default it stores, as checked below.
        for (int box : new int[] {R.id.checkBoxSearchC, R.id.checkBox1, R.id.checkBox2, R.id.checkBoxSuggest,
                R.id.checkBoxMisentofortunato}) {
            a.findViewById(box).performClick();
        }
        // Position 3 of the refresh list stores 3 under tempo_prefs_num_img, which MainActivity
        // reads as a refreshDelay of 300000; position 3 of the picture count stores and shows 8.
        choose(a, R.id.linearlayoutrefresh, 3);
        choose(a, R.id.linearlayoutnumeroimg, 3);
        assertEquals("8", text(a, R.id.textViewris));

        // the readers' keys, with the types they cast to
        assertEquals("Ciao Mario", stored("preffrasepersonale", ""));
        assertEquals(2, stored("prefsharedsearch", 0));
        assertEquals(true, stored("prefssearchshare", false));
        assertEquals(1, stored("extrasearchenable", 0));
        assertEquals(0, stored("safesearchenable", 1));
        assertEquals(false, stored("suggestsearch", true));
        assertEquals(false, stored("misentofortunato", true));
        assertEquals(3, stored("tempo_prefs_num_img", 1));
        assertEquals(8, stored("prefs_num_img", 12));

        // the screen shows them again when it opens
        OptionActivity again = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("Ciao Mario", text(again, R.id.editTexthintvocal));
        assertTrue(((RadioButton) again.findViewById(R.id.radiobuttonscritteeconf)).isChecked());
        assertEquals(text(a, R.id.textViewris2), text(again, R.id.textViewris2));
        assertEquals("8", text(again, R.id.textViewris));
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxSuggest)).isChecked());

        // a new style is stored and restarts the app
        again.findViewById(R.id.radioButton1).performClick();
        // Picking a style stores it and restarts the app: the screen finishes and starts
        // MainActivity.
        assertEquals(0, stored("prefsstile", 2));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the main screen reads them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The statics are reset so that this MainActivity creates its own speech engine.
        MainActivity.textToSpeech = null;
        MainActivity.isSpeaking = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, MainActivity.themeStyle);
        assertEquals(300000, MainActivity.refreshDelay);
        assertEquals(0, main.safeSearchValue);
        assertEquals(1, MainActivity.extraSearchEnabled);
        assertTrue(MainActivity.shareSearchEnabled);
        // With suggestions off, the search box gets no suggestion adapter.
        assertNull(MainActivity.searchInput.getAdapter());
        main.findViewById(R.id.imageButtonSearch).performLongClick();
        // The long press speaks the phrase typed on the options screen.
        assertEquals("Ciao Mario", shadowOf(MainActivity.textToSpeech).getLastSpokenText());
    }

    @Test
    public void buttonsOpenTheEditorTheDownloadsAndTheFileChooser() throws Exception {
        OptionActivity a = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ShadowActivity screen = shadowOf(a);
        a.findViewById(R.id.button1).performClick();
        assertEquals(ExtraSearchEdit.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.scaricaConfBtn).performClick();
        assertEquals(DownloadConf.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // no configuration files yet: the system picker, whose file is imported
        a.findViewById(R.id.Button01).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(69, pick.requestCode);
        File picked = new File(a.getCacheDir(), "picked.txt");
        Files.write(picked.toPath(), configuration("Uno", "pdf").getBytes("UTF-8"));
        // The picked file is handed back as the result, and the import stores the configuration in
        // its serialized form.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals("Uno[,]pdf|-|1|,|0$,$manuale|||", stored("listextrasearch", ""));

        // with files in the folder: a list of them, and "new"
        File dir = new File(SharedUtils.getPowerSearchDir(a));
        // An imported file is also saved in the configuration folder under its name plus ".txt".
        assertTrue(new File(dir, "Uno.txt").exists());
        Files.write(new File(dir, "Due.txt").toPath(), configuration("Due", "mp3").getBytes("UTF-8"));
        a.findViewById(R.id.Button01).performClick();
        choose("Due.txt");
        assertEquals("Due[,]mp3|-|1|,|0$,$manuale|||", stored("listextrasearch", ""));
        a.findViewById(R.id.Button01).performClick();
        // The "new" item opens the editor with the confvuota extra set.
        choose(a.getString(R.string.nuovaconf));
        assertEquals("bu", screen.getNextStartedActivity().getStringExtra("confvuota"));
    }

    /** Opens the choice behind the view and picks the item at this position. */
    private static void choose(Activity a, int view, int position) {
        a.findViewById(view).performClick();
        // The latest dialog's list holds the choices; the click goes through the list's item
        // listener.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list, position, position);
        idle();
    }

    /** Picks the item with this title in the popup menu on screen. */
    private static void choose(String title) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ViewIds.items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItemData) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String configuration(String name, String extra) {
        // One configuration with a single element; for "Uno" and "pdf" the import stores
        // "Uno[,]pdf|-|1|,|0$,$manuale|||", carrying the name, the extra term and the element's
        // check, regex and search values.
        return "<?xml version=\"1.0\"?><0search><nomefile>" + name + "</nomefile><extrasearch>" + extra
                + "</extrasearch><element><search>manuale</search><check>1</check><regex>0</regex></element>\n</0search>";
    }
}
