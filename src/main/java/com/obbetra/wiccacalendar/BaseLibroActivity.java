/*
 * Base for the book screens: at creation it fills categories with CategoriaPagina objects for
 * indexes 0 through 8, and it offers a helper that styles the first character of a text.
 */
package com.obbetra.wiccacalendar;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.utils.CustomFont;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLibroActivity extends BaseActivity {

    protected static final int MAX_CHARS_LENGTH = 4000;
    protected static final int LIMIT_TITLE_LIBRO = 40;

    @Deprecated
    protected static final int ERROR_USER = 2;
    @Deprecated
    protected static final int ERROR_INSERT = 1;
    @Deprecated
    protected static final int GENERIC_ERROR = -1;

    public List<CategoriaPagina> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = getCategories();
    }

    /**
     * Null or empty text gives null; otherwise the first character gets the book typeface and the
     * testo_35 size, and SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after it take the same
     * style.
     */
    public SpannableStringBuilder setFontCarattereLibro(String testo) {
        if (TextUtils.isEmpty(testo)) {
            return null;
        }
        final SpannableStringBuilder str = new SpannableStringBuilder(testo);
        str.setSpan(new CustomFont("", getFontLibro()), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.testo_35)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return str;
    }

    private List<CategoriaPagina> getCategories() {
        List<CategoriaPagina> listCategories = new ArrayList<>();
        // The bound is inclusive, so the list always holds nine entries.
        for (int i = 0; i <= 8; i++) {
            listCategories.add(new CategoriaPagina(i, this));
        }
        return listCategories;
    }

}
