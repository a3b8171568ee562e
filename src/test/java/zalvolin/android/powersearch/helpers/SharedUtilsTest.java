/*
 * Checks SharedUtils helpers under Robolectric. extractSite reduces a URL to its site and
 * localeIndex maps a language code to an index. buildImportPopup lists the files of the app's
 * folder after two fixed entries and stars the active configuration. saveSearchSet writes a
 * serialized set into that folder. The popup and saving tests build an Activity, write files into
 * SharedUtils.getPowerSearchDir, and read back the popup's list, the written files and the latest
 * toast.
 */
package zalvolin.android.powersearch.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elbetro.MenuItemData;
import com.elbetro.ViewIds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalvolin.android.powersearch.AppTest;
import zalvolin.android.powersearch.R;
import zalvolin.android.powersearch.model.SearchFiles;
import zalvolin.android.powersearch.model.SearchSet;
import zalvolin.android.powersearch.serialization.SearchSerializer;

public class SharedUtilsTest extends AppTest {

    @Test
    public void extractSiteKeepsTheHostBehindHttp() {
        assertEquals("http://wiki.example", SharedUtils.extractSite("https://wiki.example/wiki/Mars"));
        assertEquals("http://news.example", SharedUtils.extractSite("http://news.example"));
        // Without a scheme, http is put in front and the path is dropped.
        assertEquals("http://files.example", SharedUtils.extractSite("files.example/docs/a.html"));
    }

    @Test
    public void localeIndexMatchesExactlyAndFallsBackToEnglish() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(0, SharedUtils.localeIndex(res, "it"));
        assertEquals(6, SharedUtils.localeIndex(res, "ru"));
        // "de_DE" is not an exact match, so it gets index 1, the same as null.
        assertEquals(1, SharedUtils.localeIndex(res, "de_DE"));
        assertEquals(1, SharedUtils.localeIndex(res, null));
    }

    @Test
    public void importPopupNumbersFilesAfterTheFixedEntriesAndStarsTheActiveSet() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(SharedUtils.getPowerSearchDir(activity));
        dir.mkdirs();
        // Three of the four names end in txt, ignoring case, and three files are expected to be
        // picked.
        for (String name : new String[] {"news.txt", "video.txt", "files.TXT", "notes.md"}) {
            write(new File(dir, name), "x");
        }
        // The stored active configuration is named "video", so video.txt should be the only
        // starred row.
        Prefs.getInstance(activity).putAndCommit("listextrasearch", "video[,]|-|1|,|0$,$mars|||", true);

        SearchFiles pick = new SearchFiles();
        SharedUtils.buildImportPopup(activity, null, pick, activity.findViewById(android.R.id.content), false, false);

        assertEquals(3, pick.files.length);
        // The number of configuration files found is also stored in prefnumberconf.
        assertEquals(3, Prefs.getInstance(activity).get("prefnumberconf", 0));
        ListView list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ViewIds.items);
        ListAdapter rows = list.getAdapter();
        // Two fixed rows, new configuration and edit the one in use, then one row for each of the
        // three files.
        assertEquals(5, rows.getCount());
        assertEquals(activity.getString(R.string.nuovaconf), item(rows, 0).getTitle());
        assertEquals(activity.getString(R.string.modconfusata), item(rows, 1).getTitle());
        int stars = 0;
        for (int position = 0; position < 5; position++) {
            MenuItemData row = item(rows, position);
            assertEquals(position, row.getItemId());
            if (position < 2) continue;
            // File rows' ids start at 2, so id minus 2 indexes pick.files.
            String name = pick.files[row.getItemId() - 2].getName();
            assertEquals(name, row.getTitle());
            boolean active = name.equals("video.txt");
            if (active) stars++;
            // The active file gets the light star and every other file the dark one.
            assertEquals(active ? R.drawable.ic_conf_list_star_holo : R.drawable.ic_conf_list_star_holodark,
                    shadowOf(row.getIcon()).getCreatedFromResId());
        }
        assertEquals(1, stars);
    }

    @Test
    public void saveSearchSetWritesOnlyInsideTheFolderAndOnlyWithStorage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(SharedUtils.getPowerSearchDir(activity));
        SearchSet set = new SearchSet();
        set.fileName = "mine";
        set.extraSearch = "mars";

        SharedUtils.saveSearchSet(set, activity);
        // The file holds exactly SearchSerializer's XML for the set, named fileName plus ".txt".
        assertEquals(SearchSerializer.toXml(set), SharedUtils.readFile(new File(dir, "mine.txt")));

        // "../outside" would point outside the folder, so nothing is written there and an error
        // toast is shown.
        set.fileName = "../outside";
        SharedUtils.saveSearchSet(set, activity);
        assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
        assertEquals(activity.getString(R.string.errorenelcondividere), ShadowToast.getTextOfLatestToast());

        // With storage permission denied, nothing is written, a toast says so, and the permission
        // is requested with code 1.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set.fileName = "later";
        SharedUtils.saveSearchSet(set, activity);
        assertFalse(new File(dir, "later.txt").exists());
        assertEquals(activity.getString(R.string.permesso_negato), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    private static MenuItemData item(ListAdapter rows, int position) {
        return (MenuItemData) rows.getItem(position);
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }
}
