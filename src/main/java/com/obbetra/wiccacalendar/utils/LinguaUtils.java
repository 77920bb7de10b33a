/*
 * Maps the device's default locale language to one of the integer language codes declared here,
 * falling back to English.
 */
package com.obbetra.wiccacalendar.utils;

import android.util.Log;

import java.util.Locale;

public class LinguaUtils {
    private int lingua = 0;
    public static final int EN = 0;
    public static final int IT = 1;
    public static final int ES = 2;
    public static final int FR = 3;
    public static final int PT = 4;
    public static final int DE = 5;
    public static final int PL = 6;
    public static final int GR = 7;


    /**
     * Only the language part of the locale is compared, so Italian set for Switzerland or for
     * Italy both give IT; a language with no branch here gives EN.
     */
    public static int getLinguaCorrente(){
        String lc = Locale.getDefault().getLanguage();
        Log.i("Lingua", "Locale.getDefault()" + lc);
        if(lc.equals(Locale.ITALIAN.toString())){
            return IT;
        } else if(lc.equals(new Locale("es").toString())){
            return ES;
        } else if(lc.equals(Locale.FRENCH.toString())){
            return FR;
        } else if(lc.equals(new Locale("pt").toString())){
            return PT;
        } else if(lc.equals(Locale.GERMAN.toString())){
            return DE;
        }

        return EN;
    }

}
