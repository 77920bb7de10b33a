package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import wiccaserver.WiccaServer;

/** The sabbat dates, online from the server stand-in and offline from storage or built in. */
@RunWith(RobolectricTestRunner.class)
public class WiccaCalendarApplicationTest {

    /**
     * Both fields are set when the test instance is created, and Robolectric gives each test a
     * fresh application, so every test starts with empty WICCACALENDAR preferences.
     */
    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE);

    /** Calls getSabbat as SplashScreen does; its AsyncTask runs on a real thread: waits at most 10 s. */
    private void getSabbat(BooleanSupplier done) throws InterruptedException {
        // The result of `waitFor` is ignored; if the condition is never met within 10 seconds, the
        // assertions that follow fail instead.
        app.getSabbat();
        TestApp.waitFor(done);
    }

    private void assertDates(long yule, long ostara, long litha, long mabon) {
        assertEquals(yule, app.getYuleDate());
        assertEquals(ostara, app.getOstaraDate());
        assertEquals(litha, app.getLithaDate());
        assertEquals(mabon, app.getMabonDate());
    }

    @Test
    public void onlineDatesOfThisYearAreSetAndStored() throws Exception {
        TestApp.server();
        JSONObject year;
        try (InputStream in = WiccaServer.class.getResourceAsStream("sabbat.json")) {
            year = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        }

        getSabbat(() -> prefs.getInt("SABBATCODE", 0) == 1); // the code is stored last

        assertDates(year.getLong("YULE"), year.getLong("OSTARA"), year.getLong("LITHA"), year.getLong("MABON"));
        JSONObject stored = new JSONObject(prefs.getString("SABBATJSON", "{}"));
        assertEquals(year.getLong("YULE"), stored.getLong("YULE"));
        assertEquals(year.getLong("MABON"), stored.getLong("MABON"));
        assertEquals(1, prefs.getInt("SABBATCODE", 0));
    }

    /**
     * The stored code 1 already matches the server's. The fake dates 11 to 14 must survive an
     * online call, and a non-zero Mabon date shows the call has finished.
     */
    @Test
    public void sameCodeOnlineKeepsTheStoredDates() throws Exception {
        TestApp.server();
        prefs.edit().putInt("SABBATCODE", 1)
                .putString("SABBATJSON", "{\"YULE\":11,\"OSTARA\":12,\"LITHA\":13,\"MABON\":14}").commit();

        getSabbat(() -> app.getMabonDate() != 0);

        assertDates(11, 12, 13, 14);
    }

    /**
     * Offline, the stored JSON is used at once, with no waiting. After the preferences are
     * cleared, the built-in constants are used, and nothing is written back, so the preferences
     * stay empty.
     */
    @Test
    public void offlineUsesStoredThenBuiltInDates() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putString("SABBATJSON", "{\"YULE\":21,\"OSTARA\":22,\"LITHA\":23,\"MABON\":24}").commit();

        app.getSabbat();
        assertDates(21, 22, 23, 24);

        prefs.edit().clear().commit();
        app.getSabbat();
        assertDates(1640102400000L, 1616232900000L, 1624246200000L, 1632338400000L);
        assertTrue(prefs.getAll().isEmpty());
    }
}
