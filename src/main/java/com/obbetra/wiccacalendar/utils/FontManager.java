/*
 * Loads three typefaces from the app's assets once, in the constructor, and hands the same
 * Typeface objects to every caller through getters, so the font files are not read again.
 */
package com.obbetra.wiccacalendar.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private Typeface norse;
    private Typeface norseBold;
    private Typeface fontLibro;

    public FontManager(Context context){
        norse = Typeface.createFromAsset(context.getAssets(), "norse.otf");
        norseBold = Typeface.createFromAsset(context.getAssets(), "norsebold.otf");
        fontLibro = Typeface.createFromAsset(context.getAssets(), "Manuskript Gothisch UNZ1A.ttf");

    }

    public Typeface getFont(){
        return norse;
    }
    public Typeface getFontBold(){
        return norseBold;
    }

    public Typeface getFontLibro(){return fontLibro;}

}
