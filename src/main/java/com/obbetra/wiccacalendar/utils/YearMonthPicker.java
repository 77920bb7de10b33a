/*
 * Keeps the last confirmed month and year in two fields that the constructor sets to today. Each
 * show builds two fresh NumberPickers side by side in a new AlertDialog. OK stores the picked pair
 * and reports it; the clear button reports -1, -1 and leaves the stored pair as it was; cancel
 * only closes the dialog.
 */
package com.obbetra.wiccacalendar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.obbetra.wiccacalendar.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A dialog to pick a month and a year. Confirming reports them (month 0-11, as Calendar.MONTH);
 * the clear button reports -1 for both. It opens on the last month confirmed, at first the
 * current one.
 */
public class YearMonthPicker {

    public interface OnDateSetListener {
        void onYearMonthSet(int year, int monthOfYear);
    }

    // The same years a DatePicker offers by default.
    private static final int ANNO_MIN = 1900;
    private static final int ANNO_MAX = 2100;

    private final Context context;
    private final OnDateSetListener listener;
    private int anno;
    private int mese;

    public YearMonthPicker(Context context, OnDateSetListener listener) {
        this.context = context;
        this.listener = listener;
        Calendar oggi = Calendar.getInstance();
        this.anno = oggi.get(Calendar.YEAR);
        this.mese = oggi.get(Calendar.MONTH);
    }

    public void show() {
        final NumberPicker pickerMese = new NumberPicker(context);
        pickerMese.setMinValue(0);
        pickerMese.setMaxValue(11);
        // Month names in the default locale; the array may hold a thirteenth, empty name.
        pickerMese.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
        // Picker value 0 is January, which matches both Calendar.MONTH and the index into
        // getMonths.
        pickerMese.setValue(mese);

        final NumberPicker pickerAnno = new NumberPicker(context);
        pickerAnno.setMinValue(ANNO_MIN);
        pickerAnno.setMaxValue(ANNO_MAX);
        // Without wrapping, scrolling stops at 1900 and at 2100 instead of jumping from one end to
        // the other.
        pickerAnno.setWrapSelectorWheel(false);
        // NumberPicker clamps a year outside 1900 to 2100 to the nearest bound.
        pickerAnno.setValue(anno);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(pickerMese);
        layout.addView(pickerAnno);

        new AlertDialog.Builder(context, R.style.CustomDatePicker)
                .setTitle(R.string.filtra_data)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the listener runs, so the next show opens on this pair.
                        mese = pickerMese.getValue();
                        anno = pickerAnno.getValue();
                        listener.onYearMonthSet(anno, mese);
                    }
                })
                .setNeutralButton(R.string.rimuovi_filtro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Callers have to read -1 as no filter, never as a month or a year.
                        listener.onYearMonthSet(-1, -1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
