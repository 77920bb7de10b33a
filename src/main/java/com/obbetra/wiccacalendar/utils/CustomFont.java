package com.obbetra.wiccacalendar.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws and measures its text in the given Typeface, such as a font loaded from the
 * assets, which a plain TypefaceSpan family name cannot reach.
 */
public class CustomFont extends TypefaceSpan {

    private final Typeface typeface;

    public CustomFont(String family, Typeface typeface) {
        // The family name only goes to the superclass. Drawing and measuring use the typeface
        // field.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Drawing and measuring must set the same typeface. Otherwise the measured width differs
        // from the drawn text.
        applyTypeface(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(Paint paint) {
        paint.setTypeface(typeface);
    }
}
