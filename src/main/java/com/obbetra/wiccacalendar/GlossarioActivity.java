/*
 * Shows a glossary screen with a column of letters A to Z beside a list of entries whose first
 * letter matches the selected one. onCreate builds the letter list and reads every entry from a
 * JSON asset once into vociGlossario, then filters it with cercaVociperLettera to fill
 * AlfabetoAdapter. A click on a letter moves the mark from the index held in
 * lettereSegnataPrecedente to the clicked one, redraws LettereAdapter, and passes the newly
 * filtered entries through listGlossario. Both adapters read activity fields, so vociGlossario and
 * glossarioVuoto must be set before AlfabetoAdapter is built.
 */
package com.obbetra.wiccacalendar;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Lettera;
import com.obbetra.wiccacalendar.data.Voce;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlossarioActivity extends BaseActivity {



    /** Tag usato per il log */
    private final String LOG_TAG = GlossarioActivity.class.getSimpleName();

    /** Voci del glossario */
    private List<Voce> vociGlossario;

    /** Lettere dell'alfabeto */
    private List<Lettera> lettereList;

    /** ListView che contiene il glossario */
    private ListView listviewGlossario;

    /** Adapter dell'alfabeto */
    private AlfabetoAdapter adapter;

    /** Adapter della lista delle lettere */
    private LettereAdapter adapterLettere;

    /** Glossario vuoto */
    private View glossarioVuoto;

    /** Variabile usata per segnare e successivamente cancellare il segno
     * sulla lettere */
    private int lettereSegnataPrecedente = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glossario);

        View mLayout = findViewById(R.id.sfondo_glossario);
        mLayout.setBackgroundResource(getSfondo());

        TextView txt = findViewById(R.id.title);
        listviewGlossario = findViewById(R.id.listaglossario);
        ListView listviewLettere = findViewById(R.id.listalettere);
        glossarioVuoto = findViewById(R.id.glossario_vuoto);


        setFont(txt);
        txt.startAnimation(getFedInAnimation());


        lettereList = new ArrayList<>();
        char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z'};

        // Each letter gets its own Lettera, so its position in lettereList equals its offset from
        // 'A' (position 2 is 'C').
        for (int i = 0; i < letters.length; i++) {
            Lettera lettera = new Lettera();
            lettera.setLettera(letters[i]);
            lettereList.add(lettera);
        }
        // Segna l'elemento di default
        lettereList.get(0).setSegnato(true);

        // Loaded before the adapter is built, because both cercaVociperLettera and the
        // AlfabetoAdapter constructor read vociGlossario.
        vociGlossario = getListVoci();

        adapterLettere = new LettereAdapter(this);
        listviewLettere.setAdapter(adapterLettere);

        // The initial filter uses 'A' to agree with the letter marked by default at index 0.
        adapter = new AlfabetoAdapter(cercaVociperLettera('A'));
        listviewGlossario.setAdapter(adapter);

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listviewLettere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Only the previous and the new letter change, so exactly one letter stays
                    // marked; clicking the marked letter again clears and re-sets the same item.
                    lettereList.get(lettereSegnataPrecedente).setSegnato(false);
                    lettereList.get(position).setSegnato(true);
                    lettereSegnataPrecedente = position;

                    // The letter list must be redrawn for LettereAdapter.getView to apply the gray
                    // colour to the new mark and the theme colour to the old one.
                    adapterLettere.notifyDataSetChanged();

                    listGlossario(cercaVociperLettera(lettereList.get(position).getLettera()));




            }
        });
    }

    /**
     * Carica la lista delle voci dal file JSON del glossario; in caso di errore
     * restituisce le voci caricate fino a quel punto.
     * @return Lista delle voci
     */
    private List<Voce> getListVoci() {

        List<Voce> vociGlossario = new ArrayList<>();
        AssetManager assetManager = getAssets();
        String nomeFileJson = getString(R.string.glossario_json);
        // I byte vengono accumulati e decodificati tutti insieme, cosi' i caratteri
        // multibyte non vengono spezzati tra un blocco e l'altro
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        InputStream json;
        JSONArray jsonarray;
        Voce voce;

        try {
            // If opening, reading or parsing fails, the exception is caught below, so a bad asset
            // yields an empty or partial list rather than a crash.
            json=assetManager.open(nomeFileJson);
            int letti;

            while ((letti = json.read(buffer)) >= 0) {
                bytes.write(buffer, 0, letti);
            }
            json.close();

            // The asset must hold a top-level JSON array; anything else throws and leaves the list
            // empty.
            jsonarray = new JSONArray(bytes.toString());
            JSONObject jsonObject;

            for(int i = 0; i < jsonarray.length(); i++) {
                voce = new Voce();
                jsonObject = jsonarray.getJSONObject(i);
                // Each object needs all four keys with matching types; a missing key or
                // non-integer ICONA throws, keeping only the entries read before it.
                voce.setPrimalettera(jsonObject.getString("PRIMALETTERA"));
                voce.setNome(jsonObject.getString("NOME"));
                voce.setIcona(jsonObject.getInt("ICONA"));
                voce.setDefinizione(jsonObject.getString("DEFINIZIONE"));
                vociGlossario.add(voce);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vociGlossario;
    }

    /**
     * Cerca le voci in base alla lettera posta in input. Se non ci sono
     * lettere corrispondenti viene restituita la lista vuota.
     * @param lettera Lettera a cui corrispondono le voci
     * @return Lista delle voci
     */
    private List<Voce> cercaVociperLettera(char lettera) {
        List<Voce> vociFiltrate = new ArrayList<>();

        for (Voce v: vociGlossario) {
            // The match is exact and case-sensitive against a one-character string, so an entry
            // whose PRIMALETTERA is "a" or "Ab" never appears under 'A'.
            if (v.getPrimalettera().equals(String.valueOf(lettera))) {
                vociFiltrate.add(v);
            }
        }
        return vociFiltrate;
    }

    /**
     * Invia la lista degli elementi all'Adapter del glossario
     * @param vociFiltrate Voci da mostrare
     */
    private void listGlossario(List<Voce> vociFiltrate) {
        // setGlossario also calls notifyDataSetChanged, so the list redraws with the new entries.
        adapter.setGlossario(vociFiltrate);
        // The empty-view visibility tracks the filtered list, so a letter with no entries shows
        // the placeholder instead of a blank list.
        if (vociFiltrate.isEmpty()) {
            glossarioVuoto.setVisibility(View.VISIBLE);
        } else {
            glossarioVuoto.setVisibility(View.GONE);
        }
        // Theme colour for the placeholder text is applied again on each letter change.
        getWiccaApplication().getTemaManager().setColoreTesto((TextView) findViewById(R.id.lettera_vuota));

    }

    /**
     * Adapter del glossario
     */
    private class AlfabetoAdapter extends BaseAdapter {

        private List<Voce> glossario;

        public AlfabetoAdapter(List<Voce> glossario) {


            this.glossario = glossario;

            // Before the first click, the placeholder visibility depends on whether any entry was
            // loaded at all.
            if (vociGlossario.isEmpty()) {
                glossarioVuoto.setVisibility(View.VISIBLE);
            } else {
                glossarioVuoto.setVisibility(View.GONE);

            }
            getWiccaApplication().getTemaManager().setColoreTesto((TextView) findViewById(R.id.lettera_vuota));
        }

        /**
         * Cambia il glossario dell'Adapter
         * @param glossario Nuove voci del glossario
         */
        public void setGlossario(List<Voce> glossario) {
            this.glossario = glossario;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return glossario.size();
        }

        @Override
        public Object getItem(int position) {
            return glossario.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            Voce voce;

            // Rows are recycled: the layout, font and theme colours are set only when a view is
            // first inflated, and later calls reuse the cached ViewHolder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GlossarioActivity.this).inflate(R.layout.singola_voce_glossario, parent, false);

                holder.iconaVoce = convertView.findViewById(R.id.iconavoce);
                holder.titolo = convertView.findViewById(R.id.nomevoce);
                holder.significatoVoce = convertView.findViewById(R.id.significatovoce);

                setFontBold(holder.titolo);

                getWiccaApplication().getTemaManager().setColoreTesto(holder.titolo, holder.significatoVoce);
                getWiccaApplication().getTemaManager().setColoreIcone(holder.iconaVoce);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            voce = glossario.get(position);
            // Visibility is set in both branches because a recycled row may still hold the state
            // of the previous entry.
            if (voce.isIcona()) {

                holder.iconaVoce.setVisibility(View.VISIBLE);
                holder.iconaVoce.setImageResource(voce.getIconaResource());

                // Rotation is reset to 0 in the other branch, otherwise a recycled row would keep
                // the 180-degree turn from an earlier entry.
                if (voce.iconaRotateRune()) {
                   holder.iconaVoce.setRotation(180);
                } else {
                    holder.iconaVoce.setRotation(0);
                }

            } else {
                holder.iconaVoce.setVisibility(View.GONE);
            }

            holder.titolo.setText(voce.getNome());
            holder.significatoVoce.setText(voce.getDefinizione());

            return convertView;
        }

        /**
         * Il ViewHolder serve per mantenere in memoria gli oggetti utilizzati
         */
        private class ViewHolder {
            ImageView iconaVoce;
            TextView titolo;
            TextView significatoVoce;
        }
    }

    /**
     * Supplies the letter column directly from lettereList, so changes made by the click listener
     * show after notifyDataSetChanged.
     */
    private class LettereAdapter extends BaseAdapter {

        private Context context;

        public LettereAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return lettereList.size();
        }

        @Override
        public Object getItem(int position) {
            return lettereList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the letter's char code, for example 'A' gives 65.
            return lettereList.get(position).getLettera();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            Lettera lettera;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);

                holder.textLettera = convertView.findViewById(android.R.id.text1);
                holder.textLettera.setGravity(Gravity.CENTER);
                // getDimension returns pixels, so the size is given in pixels.
                holder.textLettera.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.testo_15a));
                setFont(holder.textLettera);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            lettera = (Lettera) getItem(position);

            // Both branches set a colour because a recycled view could otherwise keep the gray of
            // a previously marked letter.
            if (lettera.isSegnato()) {
                holder.textLettera.setTextColor(getResources().getColor(android.R.color.darker_gray));
            } else {
                getWiccaApplication().getTemaManager().setColoreTesto(holder.textLettera);
            }

            // Each row shows a single character taken from the Lettera at that position.
            holder.textLettera.setText(Character.toString(lettera.getLettera()));

            return convertView;
        }

        private class ViewHolder {
            TextView textLettera;
        }
    }

}
