package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetra.wiccacalendar.utils.LinguaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import wiccaserver.WiccaServer;

/** The community book lists the server's pages of the app's language, 20 a batch, by category. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so that the last row of a batch can be wholly on screen.
@Config(qualifiers = "it-w411dp-h891dp")
public class LibroCommunityActivityTest {

    @Test
    public void listsPagesLoadsMoreFiltersAndOpensTheViewer() throws Exception {
        WiccaServer server = TestApp.server();
        long user = server.addUser("Selene", "selene@mail.example", "secret", true);
        int lingua = LinguaUtils.getLinguaCorrente();
        List<String> expected = new ArrayList<>();
        // Each later page is newer, so it goes to the front: expected is newest first.
        for (int i = 1; i <= 24; i++) {
            server.addPage(user, lingua, 2, "Page " + i, "Body " + i, 1_700_000_000_000L + i);
            expected.add(0, "Page " + i);
        }
        // Song is the newest page, so it heads the list.
        long song = server.addPage(user, lingua, 5, "Song", "A chant", 1_700_000_100_000L);
        expected.add(0, "Song");
        // A page in another language never reaches this list.
        server.addPage(user, LinguaUtils.EN, 5, "Other language", "Body", 1_700_000_200_000L);

        LibroCommunityActivity activity = TestApp.start(LibroCommunityActivity.class, new Intent()).get();
        ViewGroup list = activity.findViewById(R.id.listalibro);
        // The first batch holds 20 pages.
        waitFor(() -> titles(list).size() == 20);
        assertEquals(expected.subList(0, 20), titles(list));

        // Scrolling to the end asks for the next batch, after the last page shown.
        list.scrollBy(0, 100_000);
        waitFor(() -> titles(list).size() == 25);
        assertEquals(expected, titles(list));
        // The second batch returns 5, fewer than 20, so the end-of-list toast appears.
        assertEquals(activity.getString(R.string.no_more_page), ShadowToast.getTextOfLatestToast());

        // Category 5 in the strip reloads the list with that category only.
        ViewGroup strip = activity.findViewById(R.id.categories);
        // Strip child 5 is category 5; child 0 shows all categories.
        strip.getChildAt(5).performClick();
        waitFor(() -> titles(list).size() == 1);
        assertEquals(List.of("Song"), titles(list));

        list.getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibroPaginaComuneActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the page id to load, and the online flag.
        assertEquals(song, viewer.getSerializableExtra(LibroPaginaComuneActivity.BUNDLE_PAGE_ID));
        assertEquals(true, viewer.getBooleanExtra(LibroPaginaComuneActivity.BUNDLE_ISONLINE, false));
    }

    @Test
    public void pagingGoesOnAfterANetworkErrorAndDropsAnOldCategorysBatch() throws Exception {
        WiccaServer server = TestApp.server();
        long user = server.addUser("Selene", "selene@mail.example", "secret", true);
        int lingua = LinguaUtils.getLinguaCorrente();
        for (int i = 1; i <= 24; i++) {
            server.addPage(user, lingua, 2, "Page " + i, "Body " + i, 1_700_000_000_000L + i);
        }
        server.addPage(user, lingua, 5, "Song", "A chant", 1_700_000_100_000L);
        LibroCommunityActivity activity = TestApp.start(LibroCommunityActivity.class, new Intent()).get();
        ViewGroup list = activity.findViewById(R.id.listalibro);
        waitFor(() -> titles(list).size() == 20);

        // The server does not answer in time: the loading row goes, and scrolling asks again.
        synchronized (server) {
            list.scrollBy(0, 100_000);
            waitFor(() -> "Timeout".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the timeout the loading row is removed, leaving only the 20 pages.
        assertEquals(20, list.getChildCount());
        // Moving back one pixel lets the next scroll reach the end again and ask once more.
        list.scrollBy(0, -1);
        list.scrollBy(0, 100_000);
        waitFor(() -> titles(list).size() == 25);
        assertEquals(25, titles(list).size());

        // A batch asked for before a category switch arrives first and is dropped.
        ViewGroup strip = activity.findViewById(R.id.categories);
        strip.getChildAt(0).performClick();
        waitFor(() -> titles(list).size() == 20);
        list.scrollBy(0, 100_000);
        // Leaves time for the category-0 batch request to go out before the switch.
        Thread.sleep(500);
        strip.getChildAt(5).performClick();
        waitFor(() -> titles(list).size() == 1);
        assertEquals(List.of("Song"), titles(list));
    }

    /**
     * Rows without a title view, such as the loading row, are skipped.
     */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titololibro);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
