package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The news site's feed (through the server stand-in as proxy), in Italian. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class NewsActivityTest {

    @Test
    public void listsTheFeedAndOpensAnItem() throws Exception {
        TestApp.server();
        NewsActivity a = TestApp.start(NewsActivity.class, null).get();
        ListView lista = a.findViewById(R.id.lista_news);
        // The header row alone makes the count 1, so waiting for at least 2 means feed items have
        // arrived on the main looper.
        TestApp.waitFor(() -> lista.getAdapter().getCount() >= 2);
        // The header, then the five items of the stand-in's feed.xml in feed order.
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_news).getVisibility());

        View riga = lista.getAdapter().getView(1, null, lista);
        // The expected date is formatted in the default locale, Italian under this qualifier, with
        // the row's pattern. That is why the text must begin with the Italian month name.
        assertEquals(new SimpleDateFormat("MMMM EEE d yyyy, HH:mm").format(new Date(1765791000000L)),
                ((TextView) riga.findViewById(R.id.data)).getText().toString());
        assertTrue(((TextView) riga.findViewById(R.id.data)).getText().toString().startsWith("dicembre"));
        assertEquals("Yule, il ritorno della luce", ((TextView) riga.findViewById(R.id.titolo)).getText().toString());
        assertEquals("La notte più lunga dell'anno apre la strada al Sole che rinasce...",
                ((TextView) riga.findViewById(R.id.anteprima)).getText().toString());

        // Position 2 is the second feed item after the header; the started intent must be a VIEW
        // of the link asserted below.
        lista.performItemClick(riga, 2, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.athame.it/2025/11/il-calderone-e-le-erbe-di-stagione/", open.getDataString());
    }

    @Test
    public void offlineShowsNoConnection() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NewsActivity a = TestApp.start(NewsActivity.class, null).get();
        TextView noNews = a.findViewById(R.id.no_news);
        assertEquals(View.VISIBLE, noNews.getVisibility());
        assertEquals(a.getString(R.string.no_connessione), noNews.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.lista_news).getVisibility());
    }
}
