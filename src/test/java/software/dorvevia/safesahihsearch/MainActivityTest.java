/*
 * Runs MainActivity under Robolectric against a local HTTP search server that answers from
 * stubs/pages.tsv, so no internet or API key is needed. The class starts the server once, and each
 * test points the customsearch.url property at it before building a fresh activity, which makes
 * HttpHandler send its requests there. The search helper types a query, clicks buttons by label,
 * waits for the background work, then reads the list rows as title|link|snippet strings. Each test
 * compares those strings with ones built from the same TSV lines.
 */
package software.dorvevia.safesahihsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Process server;
    private static String serverUrl;
    private static List<String> pages;
    private MainActivity activity;
    private ListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; it prints that port as its first stdout line,
        // which the readLine below waits for.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/CustomSearch.java", "0", "stubs/pages.tsv").start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://127.0.0.1:" + port + "/customsearch/v1";
        pages = Files.readAllLines(Path.of("stubs/pages.tsv"));
    }

    @AfterClass
    public static void stopServer() {
        // The server's HttpServer thread keeps its JVM running after main returns, so it must be
        // killed here.
        server.destroy();
    }

    @Before
    public void open() {
        // Set before the activity is built, because HttpHandler reads this property on every call
        // and swaps it in for the googleapis prefix.
        System.setProperty("customsearch.url", serverUrl);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
    }

    /** Types the query, taps these buttons and returns the rows that the list shows once every task ends. */
    private List<String> search(String query, String... buttons) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editTextInput)).setText(query);
        for (String button : buttons) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, so only the first
            // Button among the matches is clicked.
            activity.findViewById(android.R.id.content).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(found.stream().filter(v -> v instanceof Button).findFirst().get().performClick());
        }
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch opens only after
        // the background work of tasks queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Idling the main looper then delivers the results those tasks posted, such as list
        // updates and toasts.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.link)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.snippet)).getText());
        }
        return rows;
    }

    /** The row that the list shows for line index of the stand-in's pages. */
    private static String row(int index) {
        String[] page = pages.get(index).split("\t");
        // Pages lines are link, title, text, so this reorders them into the title|link|snippet
        // form that search returns.
        return page[1] + "|" + page[0] + "|" + page[2];
    }

    @Test
    public void opensWithActionBarSearchFieldAndEmptyList() {
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.editTextInput));
        assertEquals(0, list.getCount());
    }

    @Test
    public void searchListsMatchingPagesAndRowsCanBeTapped() throws Exception {
        List<String> rows = search("sahih prayer", "Search");
        assertEquals("SearchResults are downloading", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(row(3), row(4), row(9)), rows);
        assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        // The server splits the raw query on & before decoding, so one matching row means the &
        // reached it encoded inside q.
        assertEquals(List.of(row(3)), search("prayer & wiping", "Search"));
    }

    @Test
    public void pageButtonReplacesListWithThatPage() throws Exception {
        assertEquals(10, search("hadith", "Search").size());
        List<String> page2 = new ArrayList<>();
        for (int i = 10; i < 20; i++) {
            page2.add(row(i));
        }
        assertEquals(page2, search("hadith", "2"));
        assertEquals(page2, search("hadith", "Search", "2"));
        assertEquals(3, search("hadith", "3").size());
    }

    @Test
    public void reportsNothingFoundAndNoServer() throws Exception {
        assertEquals(0, search("zakat nothingmatches", "Search").size());
        // With no matches the server answers {} with no items key, which is what this parse error
        // message reports.
        assertEquals("Json parsing error: No value for items", ShadowToast.getTextOfLatestToast());
        // Nothing is expected to listen on port 1, so the connection fails and makeServiceCall
        // returns null.
        System.setProperty("customsearch.url", "http://127.0.0.1:1/customsearch/v1");
        assertEquals(0, search("zakat", "Search").size());
        assertEquals("Couldn't get json from server. Check LogCat for possible errors!", ShadowToast.getTextOfLatestToast());
    }
}
