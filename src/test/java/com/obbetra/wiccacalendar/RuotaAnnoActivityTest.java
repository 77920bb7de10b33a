/*
 * Tests the wheel-of-the-year screen against sabbat dates written straight into storage. The test
 * goes offline and calls `getSabbat`, so the application loads those stored dates. It then works
 * out which sabbat comes next from the stored dates plus fixed cross-quarter days and checks the
 * name and countdown on screen. It also checks that the countdown ticks, and that the hemisphere
 * button flips the label, rotates the wheel and saves the choice.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The wheel of the year counts down to the next sabbat of the stored dates; the hemisphere switch. */
@RunWith(RobolectricTestRunner.class)
public class RuotaAnnoActivityTest {

    /**
     * Local time with zero-based months, as Calendar uses. `clear()` zeroes the milliseconds, so
     * values are exact; for example `at(y, 11, 21, 10)` is 21 December at 10:00.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Each countdown text is a number followed by one unit character, which is stripped. For
     * example, 1 day, 2 hours, 3 minutes and 4 seconds add up to 86400 + 7200 + 180 + 4 = 93784.
     */
    private static long seconds(RuotaAnnoActivity a) {
        long total = 0;
        int[] ids = {R.id.countdown_giorni, R.id.countdown_ore, R.id.countdown_minuti, R.id.countdown_secondi};
        long[] unit = {86400, 3600, 60, 1};
        for (int i = 0; i < 4; i++) {
            String t = ((TextView) a.findViewById(ids[i])).getText().toString();
            total += Long.parseLong(t.substring(0, t.length() - 1)) * unit[i];
        }
        return total;
    }

    @Test
    public void countsDownToTheNextSabbatOfTheStoredDatesAndSwitchesHemisphere() throws Exception {
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        int y = Calendar.getInstance().get(Calendar.YEAR);
        long yule = at(y, 11, 21, 10), ostara = at(y, 2, 20, 9), litha = at(y, 5, 21, 3), mabon = at(y, 8, 22, 18);
        String json = new JSONObject().put("YULE", yule).put("OSTARA", ostara).put("LITHA", litha).put("MABON", mabon).toString();
        app.getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE).edit().putString("SABBATJSON", json).commit();
        // With no network, `getSabbat` reads the JSON just stored under SABBATJSON instead of
        // asking the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.getSabbat(); // offline: loads the stored dates

        RuotaAnnoActivity a = TestApp.start(RuotaAnnoActivity.class, null).get();
        long now = System.currentTimeMillis();

        // The next sabbat: the stored solstices/equinoxes and the fixed cross-quarter days.
        long[] dates = {at(y, 1, 2, 0), at(y + 1, 1, 2, 0), at(y, 4, 1, 0), at(y, 7, 1, 0), at(y, 9, 31, 0), yule, ostara, litha, mabon};
        // Imbolc appears twice: 2 February of this year and of next year. Any moment after this
        // year's Yule still has a future sabbat.
        int[] names = {R.string.Imbolc, R.string.Imbolc, R.string.Beltane, R.string.Lughnassad, R.string.Samhain,
                R.string.Yule, R.string.Ostara, R.string.Litha, R.string.Mabon};
        // Picks the earliest date still in the future, which is the sabbat the screen must be
        // counting down to.
        int next = -1;
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] > now && (next < 0 || dates[i] < dates[next])) {
                next = i;
            }
        }
        assertEquals(a.getString(names[next]), ((TextView) a.findViewById(R.id.testo_festivita)).getText().toString());
        long shown = seconds(a);
        // Allows 3 seconds between the activity computing its countdown and this reading of the
        // clock.
        assertTrue(shown + " vs " + (dates[next] - now) / 1000, Math.abs(shown - (dates[next] - now) / 1000) <= 3);

        // Real time has to pass, and the main looper has to run, for the countdown's timer to post
        // a smaller value.
        Thread.sleep(1100);
        TestApp.idle(1000);
        assertTrue("the countdown ticks", seconds(a) < shown);

        TextView lato = a.findViewById(R.id.lato_mondo);
        assertEquals("Hemisphere: North", lato.getText().toString());
        // Each tap toggles the hemisphere. The first tap turns the label to South and rotates the
        // wheel 180 degrees. The second restores North and saves false; with true as the read
        // default, false can only come from a stored value.
        a.findViewById(R.id.seleziona_emisfero).performClick();
        assertTrue(a.richiamaEmisfero());
        assertEquals("Hemisphere: South", lato.getText().toString());
        assertEquals(180f, a.findViewById(R.id.wicca_ruota).getRotation(), 0f);
        a.findViewById(R.id.seleziona_emisfero).performClick();
        assertFalse(app.getSharedPreferences("EMISFEROPREFERITO", Context.MODE_PRIVATE).getBoolean("EMISFERO", true));
        assertEquals("Hemisphere: North", lato.getText().toString());
    }
}
