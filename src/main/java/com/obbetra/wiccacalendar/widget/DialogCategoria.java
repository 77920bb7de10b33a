/*
 * Builds a title-less Dialog whose only content is a ListView fed by an anonymous BaseAdapter over
 * the given list. Rows come from creaRiga and are filled for each position in getView. Colours,
 * background and font come from the app's TemaManager and font manager. The window is shown and
 * then widened to the screen, and a row tap closes it before the listener gets the row's position.
 */
package com.obbetra.wiccacalendar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.R;
import com.obbetra.wiccacalendar.TemaManager;
import com.obbetra.wiccacalendar.WiccaCalendarApplication;
import com.obbetra.wiccacalendar.data.CategoriaPagina;

import java.util.List;

/**
 * A dialog listing the book's categories with their icons, on the current theme's background and
 * in its text and icon colours. A tap closes it and reports the position in the given list.
 */
public class DialogCategoria {

    public interface OnCategoriaClickListener {
        /**
         * Receives the list position, not the category id, so the caller indexes the same list it
         * passed in.
         */
        void OnCategoriaClickListener(int position);
    }

    /**
     * With all true each row shows getNomeAll (the names of a filter), otherwise getNome.
     */
    public static void showDialogCategoria(Activity activity, final List<CategoriaPagina> categorie,
                                           final WiccaCalendarApplication app, final boolean all,
                                           final OnCategoriaClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final TemaManager temaManager = app.getTemaManager();
        ListView lista = new ListView(activity);
        lista.setDivider(new ColorDrawable(temaManager.getColoreMenuTema()));
        // The divider height is in pixels, so the line is one pixel thick at any density.
        lista.setDividerHeight(1);
        lista.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return categorie.size();
            }

            @Override
            public CategoriaPagina getItem(int position) {
                return categorie.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is the category's own id, but clicks report the position, so the two
                // differ whenever the ids do not follow list order.
                return categorie.get(position).getIdCategoria();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep the structure that creaRiga builds, with the icon at child 0
                // and the name at child 1, which the casts below rely on.
                if (convertView == null) {
                    convertView = creaRiga(parent.getContext(), app);
                }
                CategoriaPagina categoria = getItem(position);
                ImageView icona = (ImageView) ((ViewGroup) convertView).getChildAt(0);
                TextView nome = (TextView) ((ViewGroup) convertView).getChildAt(1);
                icona.setImageResource(categoria.getIcona());
                nome.setText(all ? categoria.getNomeAll() : categoria.getNome());
                return convertView;
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.OnCategoriaClickListener(position);
            }
        });

        dialog.setContentView(lista);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(temaManager.getSfondoTema());
        // Set before show, so the pop-up animation applies when the window appears.
        window.getAttributes().windowAnimations = R.style.DialogPopUp;
        dialog.show();
        // A MATCH_PARENT width fills the screen width, and a WRAP_CONTENT height sizes the window
        // to the list.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One row: the category's icon, then its name in the app's font.
     */
    private static View creaRiga(Context context, WiccaCalendarApplication app) {
        TemaManager temaManager = app.getTemaManager();
        // Density is truncated to an int. At 2.625 dp is 2, so the 16 dp padding becomes 32 px
        // instead of 42; at 0.75 dp is 0, and the padding and the icon size drop to zero.
        int dp = (int) context.getResources().getDisplayMetrics().density;

        LinearLayout riga = new LinearLayout(context);
        riga.setOrientation(LinearLayout.HORIZONTAL);
        riga.setGravity(Gravity.CENTER_VERTICAL);
        riga.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);

        ImageView icona = new ImageView(context);
        // The icon colour is applied once, when the row is built; getView only changes the image.
        temaManager.setColoreIcone(icona);
        riga.addView(icona, new LinearLayout.LayoutParams(32 * dp, 32 * dp));

        TextView nome = new TextView(context);
        nome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nome.setTypeface(app.getFontManager().getFont());
        temaManager.setColoreTesto(nome);
        // A zero width with weight 1 gives the name all the width left after the icon and its 16
        // dp margin.
        LinearLayout.LayoutParams paramsNome = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        paramsNome.leftMargin = 16 * dp;
        riga.addView(nome, paramsNome);
        return riga;
    }
}
