/*
 * Checks the glossary screen: the entries listed for a letter, the empty label for a letter with
 * none, rune icons and their rotation, and the size of the letter text on a dense screen. Entry
 * rows are built straight from the adapter and keyed by their displayed name, so the checks do not
 * depend on the order of the rows.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The glossary lists a letter's entries, shows the empty label for a letter with none, turns reversed runes. */
@RunWith(RobolectricTestRunner.class)
public class GlossarioActivityTest {

    @Test
    public void letterListsItsEntriesOrTheEmptyLabel() {
        GlossarioActivity a = TestApp.start(GlossarioActivity.class, null).get();
        ListView voci = a.findViewById(R.id.listaglossario);
        View vuoto = a.findViewById(R.id.glossario_vuoto);

        // Letter A, shown first: name, definition, icon; the even (reversed) rune is turned.
        Map<String, View> righe = new HashMap<>();
        // getView is called with a null convertView, so each row is inflated fresh. Keying by name
        // means that two entries with the same name would count once.
        for (int i = 0; i < voci.getAdapter().getCount(); i++) {
            View riga = voci.getAdapter().getView(i, null, voci);
            righe.put(((TextView) riga.findViewById(R.id.nomevoce)).getText().toString(), riga);
        }
        // Letter A has five distinct entry names, so the empty label stays hidden.
        assertEquals(5, righe.size());
        assertEquals(View.GONE, vuoto.getVisibility());
        assertTrue(((TextView) righe.get("Altar").findViewById(R.id.significatovoce)).getText().toString().startsWith("A table"));
        // An entry without a rune has its icon hidden, not blank.
        assertEquals(View.GONE, righe.get("Altar").findViewById(R.id.iconavoce).getVisibility());
        View ansuz = righe.get("Ansuz reversed").findViewById(R.id.iconavoce);
        assertEquals(View.VISIBLE, ansuz.getVisibility());
        // The drawable must come from the ansuz resource itself, which shadowOf reports through
        // getCreatedFromResId.
        assertEquals(R.drawable.ansuz, shadowOf(((ImageView) ansuz).getDrawable()).getCreatedFromResId());
        // The reversed rune is turned by 180 degrees, and the upright Algiz below is not.
        assertEquals(180f, ansuz.getRotation(), 0f);
        assertEquals(0f, righe.get("Algiz").findViewById(R.id.iconavoce).getRotation(), 0f);

        // J has no entries: the empty label; then B lists its entries again.
        ListView lettere = a.findViewById(R.id.listalettere);
        // The letter list starts at A, so 'J' - 'A' = 9 is J's position; the id argument 0 is not
        // checked here.
        lettere.performItemClick(null, 'J' - 'A', 0);
        assertEquals(0, voci.getAdapter().getCount());
        assertEquals(View.VISIBLE, vuoto.getVisibility());
        // Position 1 is B, which has four entries.
        lettere.performItemClick(null, 1, 0);
        assertEquals(4, voci.getAdapter().getCount());
        assertEquals(View.GONE, vuoto.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lettersKeepTheirSizeOnADenseScreen() {
        GlossarioActivity a = TestApp.start(GlossarioActivity.class, null).get();
        ListView lettere = a.findViewById(R.id.listalettere);
        TextView lettera = lettere.getAdapter().getView(0, null, lettere).findViewById(android.R.id.text1);
        // At xhdpi, getDimension and getTextSize both return pixels, so they match only if the
        // letter's size comes from R.dimen.testo_15a with no extra scaling; the tolerance is 0.01.
        assertEquals(a.getResources().getDimension(R.dimen.testo_15a), lettera.getTextSize(), 0.01f);
    }
}
