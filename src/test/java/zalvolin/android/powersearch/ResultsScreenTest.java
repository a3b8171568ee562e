/*
 * Runs SearchActivity under Robolectric. Each test sets preferences, opens the screen with a query
 * through search(), then checks what appears: row texts, links under rows, dialogs, started
 * intents, the clipboard and files in the cache folder. Results arrive asynchronously, so the
 * helpers firstRow, links and started poll with until() before reading. The @Before method clears
 * the static state SearchActivity keeps across launches so that no test sees an earlier search.
 * The last two tests call the static parsers trovarisultati and findMatches directly, without an
 * activity.
 */
package zalvolin.android.powersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zalvolin.android.powersearch.helpers.LoadMoreAdapter;
import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.LinkTextView;
import zalvolin.android.powersearch.model.SearchResult;

/** The results screen's jobs against the stand-in search server and its corpus pages. */
public class ResultsScreenTest extends AppTest {
    /** A configuration: extra text "mp3", a checked plain entry and regex, and an unchecked entry the page holds. */
    static final String MUSIC = "Music[,]mp3|-|1|,|0$,$http://files.example/music/|||"
            + "1|,|1$,$[a-z-]+\\.jpg|||0|,|0$,$Loire Castles|||";
    /**
     * A prefix, not a whole link: tests append "1-danube.mp3" and similar to it to name each
     * expected track URL.
     */
    static final String MP3 = "http://files.example/music/river-songs-0";

    @Before
    public void noEarlierSearch() {
        // These SearchActivity fields are static, so without this reset a previous test's count,
        // cached results and list contents would still be there when the next activity starts.
        SearchActivity.count = 0;
        SearchActivity.cachedResults = null;
        SearchActivity.listatmp.clear();
        SearchActivity.querylessSearch = false;
        MainActivity.language = "en";
        // Feeling-lucky and extra search start off, so only the tests that set them get either
        // behaviour.
        pref("misentofortunato", false);
        pref("extrasearchenable", 0);
        pref("listextrasearch", "");
    }

    /** Opens the results screen as MainActivity.launchSearch does. */
    static ActivityController<SearchActivity> search(String query) {
        // The preference is copied into the static flag before launch;
        // feelingLuckyOpensTheFirstResultAtOnce shows the flag is false again once the first
        // result has opened.
        SharedUtils.openFirstResult = (boolean) stored("misentofortunato", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("ricerca", query);
        // setup() takes the activity through create, start and resume, so the search has begun by
        // the time the controller is returned.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    static ListView list(SearchActivity a) {
        return a.findViewById(R.id.wizardSkinList);
    }

    /** The row shown for the first result, once it is there. */
    static View firstRow(SearchActivity a) {
        ListView list = list(a);
        // Waits for a child that holds the title view, not just any child, so that the returned
        // view is a result row.
        until("the first row", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.skinNetItemtitle) != null);
        return list.getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The links shown under a row, once there are some. */
    static List<LinkTextView> links(View row) {
        ViewGroup box = row.findViewById(R.id.skinNetLineraLayout);
        until("links under the row", () -> box.getChildCount() > 0);
        List<LinkTextView> links = new ArrayList<>();
        // Each child is cast to LinkTextView, so a child of any other type fails the test with a
        // ClassCastException.
        for (int i = 0; i < box.getChildCount(); i++) links.add((LinkTextView) box.getChildAt(i));
        return links;
    }

    static Intent started(SearchActivity a) {
        // Peeking leaves the intent queued, and getNextStartedActivity then takes it off, so
        // consecutive calls return the started intents in order.
        until("an activity started", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String clipboard() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this throws if nothing has been copied yet.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static File cached(String name) {
        // The file is resolved under SharedUtils.getCacheDir, the same folder the sharing and
        // old-search checks read.
        return new File(SharedUtils.getCacheDir(RuntimeEnvironment.getApplication()), name);
    }

    static void press(int button) {
        // Asserting first means a missing dialog fails here rather than clicking a button of an
        // older, closed one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the main-looper work queued by the click, so its effects can be checked next.
        idle();
    }

    /** The toolbar's home button, then the activity stops as Android stops a finishing one. */
    static void home(ActivityController<SearchActivity> c) {
        // Lets any running work finish before leaving, so nothing from this search is still in
        // flight.
        tasksDone();
        ViewGroup toolbar = c.get().findViewById(R.id.my_awesome_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's home button is an ImageButton child, so every ImageButton child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(c.get().isFinishing());
        // Finishing does not move the controller through the lifecycle, so pause, stop and destroy
        // are driven here.
        c.pause().stop().destroy();
    }

    @Test
    public void plainSearchShowsTitleHostAndSnippetRows() {
        SearchActivity a = search("danube").get();
        View row = firstRow(a);
        // The screen's title is the query in capitals: "danube" becomes "DANUBE".
        assertEquals("DANUBE", a.getTitle().toString());
        assertEquals("Danube floods reach Budapest", text(row, R.id.skinNetItemtitle));
        assertEquals("news.example", text(row, R.id.skinNetItemurl));
        // The content line starts with the title followed by the snippet text.
        assertTrue(text(row, R.id.skinNetItemcontent).startsWith("Danube floods reach Budapest The Danube rose"));
    }

    @Test
    public void loadMoreAddsPagesUntilOneIsEmpty() {
        SearchActivity a = search("example").get();
        firstRow(a);
        ListView list = list(a);
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        ListAdapter rows = adapter.getWrappedAdapter();
        // The first page alone gives 8 rows.
        assertEquals(8, rows.getCount());
        // Each poll selects the last row, which asks for the next page; loading has ended once the
        // wrapping adapter counts no row beyond the wrapped ones.
        until("every page", () -> {
            list.setSelection(rows.getCount() - 1);
            return adapter.getCount() == rows.getCount();
        });
        assertEquals(22, rows.getCount()); // every page of the corpus: 8 + 8 + 6, then none
    }

    @Test
    public void extraSearchShowsTheCheckedEntriesFoundInTheResultPage() {
        pref("extrasearchenable", 1);
        pref("listextrasearch", MUSIC);
        // With MUSIC the extra text is "mp3", so this search also carries that text.
        SearchActivity a = search("river songs").get();
        View row = firstRow(a);
        assertEquals("River Songs - a folk album", text(row, R.id.skinNetItemtitle));
        List<String> found = new ArrayList<>();
        for (LinkTextView link : links(row)) found.add(link.url);
        // The four tracks under the checked URL prefix come first, in page order, then the checked
        // regex's match; the unchecked "Loire Castles" entry adds nothing although the page holds
        // it.
        assertEquals(Arrays.asList(MP3 + "1-danube.mp3", MP3 + "2-volga.mp3", MP3 + "3-rhine.mp3",
                MP3 + "4-loire.mp3", "river-songs-cover.jpg"), found);

        SearchActivity.searchTask.cancel(true); // back pressed while the list draws a row
        ListView list = list(a);
        // A row must still be built after the task has been cancelled.
        assertNotNull(((LoadMoreAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list));
    }

    @Test
    public void extraSearchOnAnHttpsPageTakesItsSiteLinksAndRegexClasses() {
        pref("extrasearchenable", 1);
        // One checked https prefix and one checked regex, "flows \S+ km", whose \S+ must take
        // "2,850".
        pref("listextrasearch", "Wiki[,]|-|1|,|0$,$https://wiki.example/wiki/|||1|,|1$,$flows \\S+ km|||");
        SearchActivity a = search("danube wiki").get();
        firstRow(a);
        List<String> found = null;
        ListAdapter rows = ((LoadMoreAdapter) list(a).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            SearchResult r = (SearchResult) rows.getItem(i);
            // The wiki page is found by URL, since it need not be the first result.
            if (r.url.equals("https://wiki.example/wiki/Danube")) found = r.matches.links;
        }
        // a link relative to the https site, and a non-space class of the regex
        assertEquals(Arrays.asList("https://wiki.example/wiki/Mars", "flows 2,850 km"), found);
    }

    @Test
    public void extraSearchWithNothingCheckedAndShortTextFallsBackToPlainSearch() {
        pref("extrasearchenable", 1);
        // The only entry is unchecked and the extra text "pd" is short, so the screen turns extra
        // search off for this search and says so in a toast.
        pref("listextrasearch", "Docs[,]pd|-|0|,|0$,$http://files.example/docs/|||");
        SearchActivity a = search("danube").get();
        assertEquals(a.getString(R.string.disattivoricercaextratemp), ShadowToast.getTextOfLatestToast());
        View row = firstRow(a);
        assertEquals("Danube floods reach Budapest", text(row, R.id.skinNetItemtitle));
        // The snippet stays visible, as in a plain search.
        assertEquals(View.VISIBLE, row.findViewById(R.id.skinNetItemcontent).getVisibility());
    }

    @Test
    public void oldSearchDialogLoadsTheKeptResultsOrSearchesAnew() throws Exception {
        pref("extrasearchenable", 1);
        pref("listextrasearch", MUSIC);
        // The same name the share-all step writes for this search in
        // sharesCopiesAndOpensResultsAndLinks, so this file plays a search kept earlier.
        File kept = cached("0_river_songs_mp3en.txt");
        kept.getParentFile().mkdirs();
        // Written in the tagged layout that trovarisultati reads: one RESULT with title, URL and a
        // DESC/LINK pair.
        Files.write(kept.toPath(), ("<0SEARCH><RESULT><TITLE>Kept songs</TITLE><URL>http://music.example/albums/river-songs</URL>\n"
                + "<DESC>Volga Night</DESC>\n<LINK>" + MP3 + "2-volga.mp3</LINK>\n</RESULT>\n</0SEARCH>\n").getBytes(StandardCharsets.UTF_8));

        ActivityController<SearchActivity> first = search("river songs");
        // Because a kept file exists for this search, the screen asks before searching.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE); // "carica"
        View row = firstRow(first.get());
        assertEquals("Kept songs", text(row, R.id.skinNetItemtitle));
        // The link comes from the kept file, not from the server page.
        assertEquals(MP3 + "2-volga.mp3", links(row).get(0).url);
        // Closing the first screen lets the second search start with its own dialog.
        home(first);

        SearchActivity again = search("river songs").get();
        press(DialogInterface.BUTTON_POSITIVE); // "nuova"
        assertEquals("River Songs - a folk album", text(firstRow(again), R.id.skinNetItemtitle));
    }

    @Test
    public void sharesCopiesAndOpensResultsAndLinks() throws Exception {
        pref("extrasearchenable", 1);
        pref("listextrasearch", MUSIC);
        SearchActivity a = search("river songs").get();
        firstRow(a);
        // After the redraw, the row and its links are fetched again, so the checks below run on
        // rebuilt rows.
        list(a).invalidateViews(); // rows drawn again
        idle();
        View row = firstRow(a);
        List<LinkTextView> links = links(row);

        // share all (menu): the whole search goes to the file the old-search dialog reads
        android.support.v7.widget.Toolbar toolbar = a.findViewById(R.id.my_awesome_toolbar);
        // Menu item id 1 is share-all; a confirmation dialog follows.
        assertTrue(toolbar.getMenu().performIdentifierAction(1, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        File all = cached("0_river_songs_mp3en.txt");
        assertEquals(Uri.fromFile(all), share.getParcelableExtra(Intent.EXTRA_STREAM));
        List<SearchResult> kept =
                SearchActivity.trovarisultati(new String(Files.readAllBytes(all.toPath()), StandardCharsets.UTF_8));
        assertEquals("River Songs - a folk album", kept.get(0).title);
        assertEquals(MP3 + "1-danube.mp3", kept.get(0).matches.links.get(0));
        assertEquals(kept.size(), kept.stream().map(r -> r.url).distinct().count()); // each result once

        // share one result's links: long click on its row
        ListView list = list(a);
        // A long click on a row puts that result's tagged text, links included, on the clipboard
        // and asks to share it.
        assertTrue(row.performLongClick());
        assertTrue(clipboard().contains("<LINK>" + MP3 + "4-loire.mp3</LINK>"));
        press(DialogInterface.BUTTON_POSITIVE);
        share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        // A single result's file is numbered 1_, while the whole search's file is 0_.
        assertEquals(Uri.fromFile(cached("1_river_songs_mp3en.txt")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // copy a link: long click on it
        assertTrue(links.get(1).performLongClick());
        assertEquals(MP3 + "2-volga.mp3", clipboard());

        // open the result, then a link
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        assertEquals(Uri.parse("http://music.example/albums/river-songs"), started(a).getData());
        // Clicking a link under the row opens that link with ACTION_VIEW.
        links.get(2).performClick();
        Intent open = started(a);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(MP3 + "3-rhine.mp3"), open.getData());
    }

    @Test
    public void feelingLuckyOpensTheFirstResultAtOnce() {
        pref("misentofortunato", true);
        SearchActivity a = search("danube").get();
        Intent open = started(a);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://news.example/world/danube-floods"), open.getData());
        // The flag is spent after one use, so the next search does not open its first result by
        // itself.
        assertFalse(SharedUtils.openFirstResult);
    }

    @Test
    public void homeFinishesAndTheNextSearchStartsAfresh() {
        ActivityController<SearchActivity> first = search("danube");
        firstRow(first.get());
        home(first);
        // The second search shows its own first result, not the first search's rows.
        assertEquals("Pesto - Wiki Example", text(firstRow(search("pesto").get()), R.id.skinNetItemtitle));
    }

    static List<String> pairs(SearchResult r) {
        List<String> pairs = new ArrayList<>();
        // Labels and links are paired by index; this assumes there are at least as many labels as
        // links.
        for (int i = 0; i < r.matches.links.size(); i++) pairs.add(r.matches.labels.get(i) + "=" + r.matches.links.get(i));
        return pairs;
    }

    @Test
    public void trovarisultatiReadsEachResultWithItsOwnUrlAndPairs() {
        List<SearchResult> read = SearchActivity.trovarisultati("<0SEARCH><RESULT><TITLE>One</TITLE>\n"
                + "<DESC>d1</DESC>\n<LINK>l1</LINK>\n</RESULT>\n<RESULT><TITLE>Two</TITLE><URL>http://two.example/</URL>\n"
                + "<DESC>d2</DESC>\n<LINK>l2</LINK>\n<DESC>d3</DESC>\n<LINK>l3</LINK>\n</RESULT>\n</0SEARCH>");
        assertEquals(2, read.size());
        assertEquals("One", read.get(0).title);
        // An absent URL gives the empty string.
        assertEquals("", read.get(0).url); // a result without URL keeps none, not the next one's
        assertEquals(Arrays.asList("d1=l1"), pairs(read.get(0)));
        assertEquals("Two", read.get(1).title);
        assertEquals("http://two.example/", read.get(1).url);
        assertEquals(Arrays.asList("d2=l2", "d3=l3"), pairs(read.get(1)));
        // An empty search block yields an empty list.
        assertTrue(SearchActivity.trovarisultati("<0SEARCH></0SEARCH>").isEmpty());
        // Input cut off before its closing tags throws StringIndexOutOfBoundsException rather than
        // returning a partial list.
        assertThrows(StringIndexOutOfBoundsException.class, () -> SearchActivity.trovarisultati("<RESULT><TITLE>cut off"));
    }

    @Test
    public void findMatchesTakesEachLinkOnceUpToWhereItEnds() {
        // findMatches is called here outside a running search, so searchTask is given a fresh,
        // unstarted task first.
        SearchActivity.searchTask = new SearchResultsTask();
        SearchResult r = new SearchResult();
        String page = "<p><a href=\"http://files.example/docs/a.pdf\">A</a> <a href='http://files.example/docs/b.pdf'>B</a>"
                + " [http://files.example/docs/c.pdf] http%3A%2F%2Ffiles.example%2Fdocs%2Fd.pdf http://files.example/docs/a.pdf"
                + " <a href=\"/docs/e.pdf\">E</a> http://files.example/docs/f.pdf";
        // The upper-case prefix still matches the lower-case links. The page yields a
        // (double-quoted href), b (single-quoted), c (in brackets), d (percent-encoded) and f
        // (plain text); the second a is a repeat and is skipped.
        SearchActivity.findMatches(page, "HTTP://FILES.EXAMPLE/DOCS/", r, "");
        SearchActivity.findMatches(page, "/docs/", r, "http://files.example"); // a relative link gets the site
        List<String> names = new ArrayList<>();
        // split("") yields each letter, giving the expected order a, b, c, d, f, then e, which the
        // second call adds with the site in front.
        for (String file : "abcdfe".split("")) names.add("http://files.example/docs/" + file + ".pdf");
        assertEquals(names, r.matches.links);
        assertEquals(names.size(), r.matches.labels.size());
        // The first label begins with the link texts that follow it, "A B".
        assertTrue(r.matches.labels.get(0).startsWith("A B"));

        SearchResult logs = new SearchResult(); // the last link's label reaches its own text
        SearchActivity.findMatches("<ul><li><a href=\"/logs/1911.pdf\">Logbook of 1911 (PDF)</a></li>"
                + "<li><a href=\"/logs/1912.pdf\">Logbook of 1912 (PDF)</a></li></ul>", "/logs/", logs, "");
        assertTrue(logs.matches.labels.get(1).endsWith("Logbook of 1912 (PDF)"));
    }
}
