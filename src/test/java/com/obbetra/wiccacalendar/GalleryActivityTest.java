/*
 * Checks the gallery's category tabs against the gallery.json asset. entries() counts the asset's
 * entries of one category, and tiles() finds the tile container inside the single MosaicLayout.
 * tapTile() opens a tile's dialog and returns its description view. The test compares the tile
 * counts with the asset, then checks the texts and visibility shown in the dialog.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetra.wiccacalendar.widget.MosaicLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

/** The gallery's category tabs, mosaic tiles and the image dialog. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Counts the entries in gallery.json whose CAT equals cat, so the expected tile count follows
     * the asset and is not a fixed number.
     */
    private static int entries(GalleryActivity a, int cat) throws Exception {
        try (InputStream in = a.getAssets().open("gallery.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token, that is, the
            // full JSON text.
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                n += all.getJSONObject(i).getInt("CAT") == cat ? 1 : 0;
            }
            return n;
        }
    }

    private static ViewGroup tiles(GalleryActivity a) {
        ViewGroup box = a.findViewById(R.id.linear_mosaic_gallery);
        // The box must hold exactly one mosaic; its first child is the group whose children are
        // the tiles.
        assertEquals(1, box.getChildCount());
        return (ViewGroup) ((MosaicLayout) box.getChildAt(0)).getChildAt(0);
    }

    private static TextView tapTile(GalleryActivity a, int position) {
        tiles(a).getChildAt(position).performClick();
        // Idling lets the dialog show before getLatestDialog is read.
        TestApp.idle(50);
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(R.id.descrizioneimg);
    }

    @Test
    public void tabsShowTheirTilesAndATileOpensItsText() throws Exception {
        GalleryActivity a = TestApp.start(GalleryActivity.class, null).get();
        // Category 0 is the tab shown on start.
        assertEquals(entries(a, 0), tiles(a).getChildCount());
        // Newest first: the last altar of gallery.json.
        TextView testo = tapTile(a, 0);
        assertEquals(View.VISIBLE, testo.getVisibility());
        assertEquals("A small altar for Yule.", testo.getText().toString());
        // Each dialog is dismissed before the next tap, so getLatestDialog returns the new one.
        ShadowDialog.getLatestDialog().dismiss();

        // The fourth tab, categoria3, lists the entries with CAT 2.
        a.findViewById(R.id.categoria3).performClick();
        assertEquals(entries(a, 2), tiles(a).getChildCount());
        assertEquals("A besom bound with willow.", tapTile(a, 1).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // An entry with no text hides the text view.
        assertEquals(View.GONE, tapTile(a, 0).getVisibility());
    }
}
