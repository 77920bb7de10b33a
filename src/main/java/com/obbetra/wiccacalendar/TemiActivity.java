/*
 * Shows the available themes in a grid, each with a preview image and name. The list comes from
 * the application's shared TemaManager. Tapping a theme other than the current one opens a
 * confirmation dialog. Confirming saves the theme through TemaManager, resets the screen
 * background and redraws the grid, so each name is recoloured for the new theme.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Tema;

import java.util.List;

public class TemiActivity extends BaseActivity {

    /**
     * Loaded once in onCreate; both the adapter and the click listener index into it by grid
     * position.
     */
    private List<Tema> listaTemi;
    private TemiAdapter temiAdapter;

    /**
     * Kept as a field so the confirmation dialog can reset the background after a theme change.
     */
    private LinearLayout sfondo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temi);
        sfondo = findViewById(R.id.sfondo_temi);
        sfondo.setBackgroundResource(getSfondo());

        TextView tittle = findViewById(R.id.title);
        setFont(tittle);
        tittle.startAnimation(getFedInAnimation());

        listaTemi = getWiccaApplication().getTemaManager().getListTemi();
        temiAdapter = new TemiAdapter();
        GridView griglia = findViewById(R.id.griglia_temi);
        griglia.setAdapter(temiAdapter);
        griglia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the theme already in use does nothing, so no dialog offers to reapply
                // it.
                if(getWiccaApplication().getTemaManager().getTema().getIdTema() != listaTemi.get(i).getIdTema()){
                    new DialogApplicaTema(listaTemi.get(i)).show();
                }
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {onBackPressed();}
        });
    }

    /**
     * Backed directly by listaTemi, so grid positions and list indices are the same.
     */
    private class TemiAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listaTemi.size();
        }

        @Override
        public Object getItem(int i) {
            return listaTemi.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // Rows are recycled: a new row is inflated and its ViewHolder stored in the tag only
            // when convertView is null, and the font is set only then.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(TemiActivity.this).inflate(R.layout.singolo_tema_grid, viewGroup, false);
                vh.immagineTema = convertView.findViewById(R.id.immagine_tema);
                vh.nomeTema = convertView.findViewById(R.id.nome_tema);
                setFont(vh.nomeTema);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }

            // Text colour is reapplied on every bind, not only at inflation, so
            // notifyDataSetChanged after a theme change recolours the recycled rows too.
            getWiccaApplication().getTemaManager().setColoreTesto(vh.nomeTema);
            // The preview drawable is found by name, e.g. a theme named "x" shows
            // R.drawable.anteprima_x.
            vh.immagineTema.setImageResource(getResources().getIdentifier("anteprima_"+listaTemi.get(i).getNomeTema(),"drawable",getPackageName()));
            vh.nomeTema.setText(listaTemi.get(i).getNomeTema());

            return convertView;
        }

        private class ViewHolder {
            ImageView immagineTema;
            TextView nomeTema;
        }
    }

    private class DialogApplicaTema extends Dialog {

        /**
         * The theme that was tapped, applied only if the user confirms.
         */
        private Tema tema;

        public DialogApplicaTema(Tema tema) {
            super(TemiActivity.this);
            this.tema = tema;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_conferma);
            TextView titolo = findViewById(R.id.titolo_dialog);
            TextView noDialog = findViewById(R.id.no_dialog);
            TextView siDialog = findViewById(R.id.si_dialog);
            titolo.setText(R.string.applicare_tema);
            setFontBold(noDialog, siDialog);
            noDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            siDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The theme is saved first, so the background lookup and the grid redraw that
                    // follow already see the new theme.
                    getWiccaApplication().getTemaManager().setTemaCorrente(tema);
                    sfondo.setBackgroundResource(getSfondo());
                    temiAdapter.notifyDataSetChanged();
                    dismiss();
                }
            });
        }
    }
}
