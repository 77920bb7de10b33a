/*
 * Checks the editor for own book pages, for new and stored pages. open() builds the editor's
 * intent with the page and a LASTIDPAGINA value of 1234, which the editor returns when it saves.
 * stored() writes a page and reads it back with its database id. Each test works the editor
 * through its views and dialogs, then checks the database through DbClass, along with the result
 * code 6 and the clipboard or the started intents.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.db.DbClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** The page editor of the own book. */
@RunWith(RobolectricTestRunner.class)
public class LibroPaginaActivityTest {

    /**
     * The tests read the database through the same application object the editor uses.
     */
    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    private final DbClass db = app.getDb();

    /**
     * LASTIDPAGINA travels into the editor and comes back in the result intent (checked as 1234
     * below).
     */
    private static Intent open(PaginaPropria pagina) {
        return new Intent(RuntimeEnvironment.getApplication(), LibroPaginaActivity.class)
                .putExtra("PAGINA", pagina).putExtra("LASTIDPAGINA", 1234L);
    }

    /** A stored page, read back as Your Book hands it to the editor. */
    private PaginaPropria stored() {
        PaginaPropria p = new PaginaPropria();
        p.setTitolo("Vecchio titolo");
        p.setDescrizione("Vecchio testo");
        p.setCreazione(Calendar.getInstance());
        p.setCategoria(new CategoriaPagina(2, app));
        db.insertLibro(p);
        // The database starts empty, so after one insert the only page read back is index 0, and
        // it now carries the id the database gave it.
        return db.getListLibroFromId(-1, true, 30).get(0);
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void newPageRefusesAnEmptyTitleThenSavesTitleBodyCategoryAndDate() {
        LibroPaginaActivity editor = TestApp.start(LibroPaginaActivity.class, open(new PaginaPropria())).get();
        // Only the body is filled in, so the first confirm must be refused.
        text(editor, R.id.scrivi_libro, "Rosmarino e salvia");
        editor.findViewById(R.id.conferma).performClick();
        // The refusal leaves the editor open with the title field visible and writes nothing to
        // the database.
        assertEquals(editor.getString(R.string.campivuoti), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.titolo_libro).getVisibility());
        assertFalse(editor.isFinishing());
        assertTrue(db.getAllMyBos().isEmpty());

        text(editor, R.id.titolo_libro, "Incenso di Yule");
        TextView categoria = editor.findViewById(R.id.categoria_pagina);
        categoria.performClick();
        TestApp.idle(50);
        // Row 3 is Divination, category id 3, as checked on the saved page below.
        TestApp.clickRow(TestApp.categoryRows(), 3);
        assertEquals("Divination", categoria.getText().toString());

        editor.findViewById(R.id.datacreazionepagina).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the picker and confirmed with the positive button, as a user would
        // do.
        picker.updateDate(2022, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);

        editor.findViewById(R.id.conferma).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(6, shadowOf(editor).getResultCode());
        // The editor returns, unchanged, the LASTIDPAGINA value it was given.
        assertEquals(1234L, shadowOf(editor).getResultIntent().getLongExtra("LASTIDPAGINA", -1));
        List<PaginaPropria> pages = db.getAllMyBos();
        assertEquals(1, pages.size());
        PaginaPropria saved = pages.get(0);
        assertEquals("Incenso di Yule", saved.getTitolo());
        assertEquals("Rosmarino e salvia", saved.getDescrizione());
        assertEquals(3, saved.getCategoria().getIdCategoria());
        // The saved date is compared by year, month and day only, so the time of day does not
        // matter.
        assertEquals(2022, saved.getCreazione().get(Calendar.YEAR));
        assertEquals(Calendar.MAY, saved.getCreazione().get(Calendar.MONTH));
        assertEquals(17, saved.getCreazione().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void editChangesThePageAndReturnsSix() {
        PaginaPropria pagina = stored();
        LibroPaginaActivity editor = TestApp.start(LibroPaginaActivity.class, open(pagina)).get();
        assertEquals("Vecchio titolo", ((EditText) editor.findViewById(R.id.titolo_libro)).getText().toString());
        text(editor, R.id.scrivi_libro, "Nuovo testo");
        // Only the body changes; the title and category stay as stored.
        editor.findViewById(R.id.conferma).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(6, shadowOf(editor).getResultCode());
        // The page is read back by its id, and the count of 1 shows that it was updated, not added
        // again.
        PaginaPropria changed = db.getPaginaPropria(pagina.getId());
        assertEquals("Vecchio titolo", changed.getTitolo());
        assertEquals("Nuovo testo", changed.getDescrizione());
        assertEquals(2, changed.getCategoria().getIdCategoria());
        assertEquals(1, db.countMyPages());
    }

    @Test
    public void functionsCopyThePageAndDeleteItAfterConfirming() {
        PaginaPropria pagina = stored();
        LibroPaginaActivity editor = TestApp.start(LibroPaginaActivity.class, open(pagina)).get();
        editor.findViewById(R.id.funzioni).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_linear_dialog).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the title and the body on the clipboard, joined by one space.
        assertEquals("Vecchio titolo Vecchio testo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        editor.findViewById(R.id.funzioni).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.elimina_linear_dialog).performClick();
        // Choosing delete only opens the confirmation; the page is still there until "yes".
        assertEquals(1, db.countMyPages());
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        assertEquals(0, db.countMyPages());
        assertTrue(editor.isFinishing());
        // Deleting also finishes the editor with result code 6.
        assertEquals(6, shadowOf(editor).getResultCode());
    }

    @Test
    public void grantedPermissionOpensTheChooserAndThePickedImageIsTheCover() throws Exception {
        LibroPaginaActivity editor = TestApp.start(LibroPaginaActivity.class, open(new PaginaPropria())).get();
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.funzioni).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_linear_dialog).performClick();
        // Choosing an image first asks for READ_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // the system prompt, not yet the chooser
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // the user grants it; the system hands the result to the activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test calls the permission callback itself with a granted result, as the system would
        // after the prompt.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The chooser wraps a GET_CONTENT request for any image type.
        assertEquals("image/*", pick.getType());

        File png = File.createTempFile("copertina", ".png");
        png.deleteOnExit();
        // A real 64x32 PNG in a temporary file, so the editor has an image it can decode.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // The file's Uri comes back as the picker's RESULT_OK data, which makes it the page's
        // cover.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        text(editor, R.id.titolo_libro, "Altare");
        text(editor, R.id.scrivi_libro, "Candele e sale");
        // A title and a body are needed, or the save is refused as in the first test.
        editor.findViewById(R.id.conferma).performClick();
        // The only page stored; its cover is read back by the page id.
        Bitmap cover = db.getBitmap(db.getAllMyBos().get(0).getId());
        // scaled to the cover width (LEGACY graphics decode no real pixel sizes, so no height check)
        assertNotNull(cover);
        assertEquals(512, cover.getWidth());
    }
}
