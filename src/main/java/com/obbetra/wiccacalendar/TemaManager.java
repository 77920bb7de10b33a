/*
 * Resolves the saved theme and applies its colours, borders and backgrounds to views. The
 * constructor loads the saved theme id from SharedPreferences and fills in its name and menu
 * colour from the theme list in the temi.json asset. Every styling method branches on the same two
 * facts: whether a theme name was resolved, and whether the theme id is 4, the one isTemaScuro
 * reports as dark. setTemaCorrente saves a new id and reloads, so the styling methods follow the
 * new theme from then on.
 */
package com.obbetra.wiccacalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Tema;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemaManager {

    private Context context;
    /**
     * The same Tema instance is updated in place by getTemaCorrente, so a reference obtained from
     * getTema reflects later theme changes.
     */
    private Tema tema;

    public TemaManager(Context context){
        this.context = context;
        tema = new Tema();
        getTemaCorrente();
    }

    public Tema getTema(){
        return tema;
    }

    /**
     * Restituisce lo sfondo in base al tema corrente salvato
     */
    public int getSfondoTema(){
        int sfondo = R.drawable.sfondo_default;
        if(!TextUtils.isEmpty(tema.getNomeTema())) {
            // The drawable is looked up by name, so a theme whose NOMETEMA is "x" needs
            // R.drawable.sfondo_x; getIdentifier returns 0 when no such drawable exists.
            sfondo = context.getResources().getIdentifier("sfondo_" + tema.getNomeTema(), "drawable", context.getPackageName());
        }
        return sfondo;
    }

    public int getColoreTestoTema(){
        int colore = Color.BLACK;
        // Text is black unless a theme name was resolved and the id is 4, so an id with no match
        // in the list still gets black.
        if(!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                colore = Color.BLACK;
            }else{
                colore = Color.WHITE;
            }
        }
        return colore;
    }

    public int getColoreMenuTema(){
        int colore = context.getResources().getColor(R.color.riga_default);
        // COLOREMENU must name a color resource in this package, because the looked-up id is
        // passed straight to getColor.
        if(tema.getColoreMenu() != null) {
            colore = context.getResources().getColor(context.getResources().getIdentifier(tema.getColoreMenu(), "color", context.getPackageName()));
        }
        return colore;
    }

    /**
     * Imposta il bordo del tasto in base al tema corrente
     */
    public void setBordoTasto(View... tasti){
        // Dark theme (id 4) gets white borders; any other named theme and the no-name case both
        // get black borders.
        if (!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                for (View tasto : tasti) {
                    tasto.setBackgroundResource(R.drawable.black_border_button);
                }
            }else{
                for (View tasto : tasti) {
                    tasto.setBackgroundResource(R.drawable.white_border_button);
                }
            }
        }else{
            for (View tasto : tasti) {
                tasto.setBackgroundResource(R.drawable.black_border_button);
            }
        }
    }

    /**
     * Imposta il background in base al tema corrente
     */
    public void setColoreView(View... manyViews){
        // A named non-dark theme gets black backgrounds and the dark theme gets white; with no
        // resolved name the views fall back to white.
        if (!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                for (View v : manyViews) {
                    v.setBackgroundColor(Color.BLACK);
                }
            }else{
                for (View v : manyViews) {
                    v.setBackgroundColor(Color.WHITE);
                }
            }
        }else{
            for (View v : manyViews) {
                v.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Imposta il colore di una lista di TextView
     */
    public void setColoreTesto(TextView... manyViews){
        if (!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                for (TextView v : manyViews) {
                    v.setTextColor(Color.BLACK);
                }
            }else{
                for (TextView v : manyViews) {
                    v.setTextColor(Color.WHITE);
                }
            }
        }else{
            for (TextView v : manyViews) {
                v.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Imposta il colore di una lista di ImageView
     */
    public void setColoreIcone(ImageView... manyViews){
        // Icons are tinted black only for a named non-dark theme; the dark theme and the no-name
        // case both tint white.
        if (!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                for (ImageView v : manyViews) {
                    v.setColorFilter(Color.BLACK);
                }
            }else{
                for (ImageView v : manyViews) {
                    v.setColorFilter(Color.WHITE);
                }
            }
        }else{
            for (ImageView v : manyViews) {
                v.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Imposta il colore di background e del testo in base al tema corrente
     */
    public void setTastoNonSelezionato(TextView... manyViews){
        // With no resolved theme name this leaves the views untouched; otherwise text and border
        // are the inverse of the theme's text colour.
        if (!TextUtils.isEmpty(tema.getNomeTema())) {
            if(tema.getIdTema() != 4) {
                for (TextView v : manyViews) {
                    v.setTextColor(Color.WHITE);
                    v.setBackgroundResource(R.drawable.bordo_login_black);
                }
            }else{
                for (TextView v : manyViews) {
                    v.setTextColor(Color.BLACK);
                    v.setBackgroundResource(R.drawable.bordo_login_white);
                }
            }
        }
    }

    /**
     * Imposta lo stile di una lista di TextView come se fossero tasti selezionati
     */
    public void setTastoSelezionato(TextView... manyViews){
        // Applies the same grey style whatever the current theme.
        for (TextView v : manyViews) {
            v.setTextColor(Color.WHITE);
            v.setBackgroundResource(R.drawable.bordo_login_grey);
        }
    }

    public boolean isTemaScuro(){
        // Checks only the id, so it also holds when the id 4 has no entry in the theme list.
        return tema.getIdTema() == 4;
    }

    /**
     * Recupero tema corrente
     */
    private void getTemaCorrente(){
        SharedPreferences preferences = context.getSharedPreferences("TEMASALVATO", Context.MODE_PRIVATE);
        // With nothing saved the id defaults to 0.
        tema.setIdTema(preferences.getInt("IDTEMA", 0));
        // Reads and parses the asset again on each call. If no listed theme has the saved id, name
        // and menu colour keep whatever values they held before.
        for(Tema t : getListTemi()){
            if(t.getIdTema() == tema.getIdTema()) {
                tema.setNomeTema(t.getNomeTema());
                tema.setColoreMenu(t.getColoreMenu());
                break;
            }
        }
    }

    /**
     * Setto il nuovo tema
     */
    public void setTemaCorrente(Tema temaSelezionato){
        SharedPreferences preferences = context.getSharedPreferences("TEMASALVATO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("IDTEMA", temaSelezionato.getIdTema());
        // commit writes synchronously, so the reload on the next line reads the new id.
        edit.commit();
        getTemaCorrente();
    }

    /**
     * Recupero la lista dei temi dal file temi.json
     */
    public List<Tema> getListTemi(){
        // If opening or parsing fails, the exception is printed and the themes parsed before the
        // failure are still returned, which may be an empty list.
        List<Tema> temi = new ArrayList<>();
        AssetManager assMan = context.getAssets();
        StringBuilder json = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            InputStream inputStream = assMan.open("temi.json");
            int i = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk appends only the i
            // bytes actually read.
            while((i = inputStream.read(buffer)) >= 0){
                json.append(new String(buffer, 0, i));
            }
            inputStream.close();
            JSONArray array = new JSONArray(json.toString());
            for(int j=0;j<array.length();j++){
                Tema nuovoTema = new Tema();
                JSONObject object = array.getJSONObject(j);
                nuovoTema.setIdTema(object.getInt("IDTEMA"));
                nuovoTema.setNomeTema(object.getString("NOMETEMA"));
                nuovoTema.setColoreMenu(object.getString("COLOREMENU"));
                temi.add(nuovoTema);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temi;
    }

}
