/*
 * Tests the themes screen. The grid's items are compared, by position, with the entries of the
 * bundled temi.json asset. Then the test taps the theme already in use, which must ask nothing,
 * and the dark theme, which asks for confirmation first. After confirming, the choice is stored
 * and the next activity started shows the new colors.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Tema;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

/** The themes grid; applying the dark theme after confirming. */
@RunWith(RobolectricTestRunner.class)
public class TemiActivityTest {

    @Test
    public void confirmingTheDarkThemeAppliesIt() throws Exception {
        TemiActivity a = TestApp.start(TemiActivity.class, null).get();
        GridView griglia = a.findViewById(R.id.griglia_temi);

        JSONArray temi;
        // The `\A` delimiter makes the Scanner return the whole asset as one token, which is
        // parsed as a JSON array.
        try (InputStream in = a.getAssets().open("temi.json")) {
            temi = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals(temi.length(), griglia.getAdapter().getCount());
        int light = -1, dark = -1;
        // Each grid row shows the NOMETEMA of the JSON entry at the same position. Along the way,
        // the loop records which positions hold theme ids 0 and 4.
        for (int i = 0; i < temi.length(); i++) {
            TextView nome = griglia.getAdapter().getView(i, null, griglia).findViewById(R.id.nome_tema);
            assertEquals(temi.getJSONObject(i).getString("NOMETEMA"), nome.getText().toString());
            int id = ((Tema) griglia.getAdapter().getItem(i)).getIdTema();
            light = id == 0 ? i : light;
            dark = id == 4 ? i : dark;
        }

        // The theme in use (id 0 before any choice) asks nothing.
        griglia.performItemClick(null, light, light);
        assertNull(ShadowDialog.getLatestDialog());

        // Tapping another theme only opens the confirmation dialog; the manager still reports
        // theme 0 until "yes" is tapped.
        griglia.performItemClick(null, dark, dark);
        Dialog conferma = ShadowDialog.getLatestDialog();
        assertNotNull(conferma);
        assertEquals(0, a.getWiccaApplication().getTemaManager().getTema().getIdTema());
        conferma.findViewById(R.id.si_dialog).performClick();
        // Confirming stores the id under TEMASALVATO/IDTEMA; -1 as the default shows that the
        // value was actually written.
        assertEquals(4, a.getSharedPreferences("TEMASALVATO", Context.MODE_PRIVATE).getInt("IDTEMA", -1));

        // An activity started after the change draws the hemisphere label in white.
        RuotaAnnoActivity next = TestApp.start(RuotaAnnoActivity.class, null).get();
        assertEquals(Color.WHITE, ((TextView) next.findViewById(R.id.lato_mondo)).getCurrentTextColor());
    }
}
