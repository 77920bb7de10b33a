/*
 * Checks the moon-phase screen against commons-suncalc. expected() computes the phase name and
 * visibility text for a given moment, and shown() reads the same two texts from the screen joined
 * the same way. The first test brackets the activity's start between two clock readings and
 * accepts the text for either one. It also checks that the moon image is not rotated. The second
 * test sets the southern-hemisphere preference and expects the image turned by 180 degrees.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.shredzone.commons.suncalc.MoonIllumination;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The moon screen shows the phase and visibility commons-suncalc gives for the moment it opens. */
@RunWith(RobolectricTestRunner.class)
public class FasiLunariActivityTest {

    /** Phase name and visibility line expected for suncalc's figures at this moment. */
    private static String expected(Context c, long millis) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(millis);
        // Moon illumination at the given instant, in the device's default time zone.
        MoonIllumination m = MoonIllumination.compute().on(when).timezone(TimeZone.getDefault().getID()).execute();
        // Visible percentage, rounded: a fraction of 0.494 gives 49.
        long pct = Math.round(m.getFraction() * 100);
        double phase = m.getPhase();
        int name;
        // Full and new are tested first; after that the phase angle picks a quadrant, and the
        // percentage picks between the quarter name and the crescent or gibbous name. For example,
        // phase -120 with 30% gives falce_crescente, with exactly 50% it gives primo_quarto, and
        // with 3% it gives luna_nuova.
        if (pct == 100 || phase == 0) {
            name = R.string.luna_piena;
        } else if (pct == 0) {
            name = R.string.luna_nuova;
        } else if (phase < -90) {
            name = pct == 50 ? R.string.primo_quarto : pct >= 5 && pct <= 49 ? R.string.falce_crescente : R.string.luna_nuova;
        } else if (phase < 0) {
            // The quarter band differs by quadrant: 45-51 here, 45-52 and 45-55 below.
            name = pct >= 45 && pct <= 51 ? R.string.primo_quarto : R.string.luna_crescente;
        } else if (phase < 90) {
            name = pct >= 45 && pct <= 52 ? R.string.ultimo_quarto : R.string.luna_calante;
        } else {
            name = pct >= 45 && pct <= 55 ? R.string.ultimo_quarto : R.string.falce_calante;
        }
        // The same " / " join as shown(), so the two strings can be compared directly.
        return c.getString(name) + " / " + c.getString(R.string.visibilita, pct + "%");
    }

    private static String shown(FasiLunariActivity a) {
        return ((TextView) a.findViewById(R.id.testo_fase_lunare)).getText() + " / "
                + ((TextView) a.findViewById(R.id.esbat)).getText();
    }

    @Test
    public void showsSuncalcPhaseAndVisibilityForNow() {
        Context c = RuntimeEnvironment.getApplication();
        // Readings before and after the start bound the moment the screen computed its figures, so
        // the test still passes if a rounded value changes in between.
        long before = System.currentTimeMillis();
        FasiLunariActivity a = TestApp.start(FasiLunariActivity.class, null).get();
        long after = System.currentTimeMillis();
        List<String> allowed = new ArrayList<>();
        allowed.add(expected(c, before));
        allowed.add(expected(c, after));
        assertTrue(shown(a) + " not in " + allowed, allowed.contains(shown(a)));
        // With no hemisphere preference stored, the moon image is not rotated.
        assertEquals(0f, a.findViewById(R.id.moon).getRotation(), 0f);
    }

    @Test
    public void southernHemisphereTurnsTheMoon() {
        // commit() writes the preference before the activity starts; EMISFERO set to true selects
        // the southern hemisphere.
        RuntimeEnvironment.getApplication().getSharedPreferences("EMISFEROPREFERITO", Context.MODE_PRIVATE)
                .edit().putBoolean("EMISFERO", true).commit();
        FasiLunariActivity a = TestApp.start(FasiLunariActivity.class, null).get();
        assertEquals(180f, a.findViewById(R.id.moon).getRotation(), 0f);
    }
}
