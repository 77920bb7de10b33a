/*
 * Shared base for the app's activities, giving them fonts and theme colours from the application
 * object, one non-cancelable loading dialog with an optional counter, keyboard and network
 * helpers, a stored hemisphere flag, and date and HTML formatting. The dialog lives in a single
 * field: showLoadDialog replaces any open one, updateCountLoadDialog writes to it only while it is
 * showing, and dismissLoadDialog closes and clears it.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbetra.wiccacalendar.utils.LinguaUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseActivity extends AppCompatActivity {

    protected LoadDialog loadDialog;


    /**
     * Casts the application object, so the app must run with WiccaCalendarApplication as its
     * application class or this throws ClassCastException.
     */
    public WiccaCalendarApplication getWiccaApplication() {
        return (WiccaCalendarApplication) getApplication();
    }

    public Animation getFedInAnimation(){
        return AnimationUtils.loadAnimation(this, R.anim.fade_in);
    }

    // Controlla se la rete e' disponibile o no
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        // True as soon as the system reports an active network; its connection state is not
        // consulted.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public boolean richiamaEmisfero(){
        // Reads the boolean under "EMISFERO" in the private "EMISFEROPREFERITO" preferences,
        // giving false when nothing was saved yet.
        SharedPreferences prefs = getSharedPreferences("EMISFEROPREFERITO", Context.MODE_PRIVATE);
        return prefs.getBoolean("EMISFERO", false);
    }

    public void showLoadDialog() {
        showLoadDialog(0);
    }

    public void showLoadDialog(int maxCount) {
        // Closing the previous dialog first keeps at most one loading dialog tracked, so none is
        // left on screen without a reference.
        dismissLoadDialog();
        loadDialog = new LoadDialog(this, maxCount);
        loadDialog.show();
    }

    public void dismissLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Clamps the value to maxCount, so with maxCount 10 a value of 12 reads "10/10". Checking
     * isShowing means show() has already run onCreate and bound counter, and the counter is made
     * visible even if onCreate hid it.
     */
    public void updateCountLoadDialog(int value){
        if (loadDialog != null && loadDialog.isShowing()){
            value = value > loadDialog.maxCount ? loadDialog.maxCount : value;
            if (loadDialog.counter.getVisibility() != View.VISIBLE)
                loadDialog.counter.setVisibility(View.VISIBLE);
            loadDialog.counter.setText(value + "/" + loadDialog.maxCount);
        }
    }

    /**
     * Progress dialog whose counter is hidden when maxCount is zero or below and otherwise starts
     * at "0/maxCount".
     */
    private static class LoadDialog extends Dialog{

        private TextView counter;
        private int maxCount = 0;

        public LoadDialog(@NonNull Context context, int maxCount) {
            super(context);
            this.maxCount = maxCount;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getWindow() != null)
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_dialog);

            counter = findViewById(R.id.counter);

            if (maxCount <= 0) {
                counter.setVisibility(View.GONE);
            }else{
                counter.setVisibility(View.VISIBLE);
                counter.setText(0 + "/" + maxCount);
            }

            // Back presses and outside taps are ignored, so it closes only through
            // dismissLoadDialog.
            setCancelable(false);
        }
    }


    public Typeface getFontLibro(){
        return getWiccaApplication().getFontManager().getFontLibro();
    }

    /**
     * Null entries are skipped, so callers may pass views a layout might lack; setFontBold and
     * setFontLibro follow the same rule with other typefaces.
     */
    public void setFont(final TextView... views){
        Typeface face = getWiccaApplication().getFontManager().getFont();
        for (TextView txt: views) {
            if (txt!=null)
                txt.setTypeface(face);
        }
    }

    public void setFontBold(final TextView... views){
        Typeface face = getWiccaApplication().getFontManager().getFontBold();
        for (TextView txt: views) {
            if (txt!=null)
                txt.setTypeface(face);
        }
    }

    public void setFontLibro(final TextView... views){
        Typeface face = getFontLibro();
        for (TextView txt: views) {
            if (txt!=null)
                txt.setTypeface(face);
        }
    }

    public int getSfondo(){
        return getWiccaApplication().getTemaManager().getSfondoTema();
    }

    public int getColoreTesto(){
        return getWiccaApplication().getTemaManager().getColoreTestoTema();
    }

    public void openSoftKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null){
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void closeSoftKeyboard(){
        if (getCurrentFocus() != null)
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
    }


    public String calendarToDataCompleta(Calendar c) {
        if (c == null)
            return "";
        // English puts the weekday first, other languages the month first; both end with the
        // 24-hour time, in the device's default locale.
        SimpleDateFormat format = LinguaUtils.getLinguaCorrente()==LinguaUtils.EN?new SimpleDateFormat("EEE, MMMM d yyyy, HH:mm"):new SimpleDateFormat("MMMM EEE d yyyy, HH:mm");
        return format.format(c.getTime());
    }

    public String visualizzaData(Calendar c) {
        if (c == null)
            return "";
        long objTime = c.getTimeInMillis();
        long delta = (Calendar.getInstance().getTimeInMillis() - objTime) / 1000L; // delta in seconds


        // Splits the elapsed seconds into whole days, leftover hours and leftover minutes; 93784
        // seconds gives 1 day, 2 hours and 3 minutes, which in the current year returns the
        // yesterday string.
        Integer days = (int) (delta / (3600 * 24));
        Integer hours = (int) ((delta - (days * 24 * 3600)) / 3600);
        Integer minutes = (int) ((delta - (days * 24 * 3600) - (hours * 3600)) / 60);

        int mese = c.get(Calendar.MONTH) + 1;

        // Under a day: "now" below one minute, hours alone from three hours up, else hours and
        // minutes with zero parts left out, so 5400 seconds gives 1 hour, 30 minutes, then the ago
        // string.
        if (days == 0) { // days è 0
            if (hours == 0 && minutes == 0) {
                return getResources().getString(R.string.now);
            } else if (hours >= 3) {
                return hours + " " + getResources().getString(R.string.hours) + " " + getResources().getString(R.string.ago);
            } else {
                String s = "";
                if (hours != 0) {
                    s += hours + " " + getResources().getString(R.string.hours) + " ";
                }
                if (minutes != 0) {
                    s += minutes + " " + getResources().getString(R.string.minutes) + " ";
                }
                s += getResources().getString(R.string.ago);
                return s;
            }

        } else // days != 0
        if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            if (days == 1) {
                return getResources().getString(R.string.yesterday);
            } else if (mese == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                return dateToString(c, true) + ", " + c.get(Calendar.DAY_OF_MONTH) + "  " + dateToString(c, false);
            } else
                return c.get(Calendar.DAY_OF_MONTH) + "  " + dateToString(c, false);
        } else //years != Calendar.getInstance().YEAR
            return c.get(Calendar.DAY_OF_MONTH) + "  " + dateToString(c, false) + "  " + c.get(Calendar.YEAR);
    }

    protected String dateToString(Calendar c, boolean giorno) {
        if (giorno) {
            return (String) DateFormat.format("EEE", c);
        } else {
            return (String) DateFormat.format("MMM", c);
        }
    }

    /**
     * Null or empty input gives an empty string; otherwise the HTML is parsed and only its plain
     * text is kept.
     */
    public String getHtmltoString(String textHtml) {
        if (TextUtils.isEmpty(textHtml))
            return "";
        return getHtml(textHtml).toString();
    }

    protected Spanned getHtml(String textHtml) {
        // From API 24 the overload taking a mode is used with legacy mode; older versions only
        // offer the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(textHtml);
        }
    }
}
