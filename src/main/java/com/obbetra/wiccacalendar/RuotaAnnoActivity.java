/*
 * Shows the wheel of the year: a countdown to the next sabbat that updates every second, that
 * sabbat's name, an aura image for the current segment of the wheel, and the chosen hemisphere.
 * onCreate loads drawables named after the current theme, applies fonts and theme colours, then
 * starts the countdown and picks the label and aura from the current month index 0-11.
 * getCountdown posts a Runnable on timerHandler that re-posts itself every second; when the
 * remaining time reaches zero it moves on to the next month index and refreshes the label. The
 * hemisphere is a boolean read through richiamaEmisfero and written by salvoEmisfero. When it is
 * true the label reads south, the wheel is turned 180 degrees and aura drawables with a "sud"
 * suffix are used.
 */
package com.obbetra.wiccacalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class RuotaAnnoActivity extends BaseActivity{

    /**
     * The four countdown views are rewritten by the timer on every tick; the other two change only
     * when the sabbat or the hemisphere changes.
     */
    private TextView countDownGiorni, countDownOre, countDownMinuti, countDownSecondi, testoFestivita, latoMondo;
    private Handler timerHandler;
    /**
     * Each getCountdown call replaces this with a new Runnable, so the field always holds the
     * chain that is running, which is what removeCallbacks in onDestroy and getCountdown needs.
     */
    private Runnable timerRunnable;
    private ImageView wiccaAure, wiccaRuota, ruotaInterna, ruotaCornice;
    /**
     * Month index the timer moved to after the last countdown reached zero; 11 wraps to 0.
     */
    private int prossimaFesta;

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the self-posting timer from writing to views after the
        // activity is gone. This relies on onCreate having created timerHandler.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedOnstance) {
        super.onCreate(savedOnstance);
        setContentView(R.layout.activity_ruota_anno);
        TextView titolo = findViewById(R.id.title);
        titolo.startAnimation(getFedInAnimation());
        RelativeLayout rl = findViewById(R.id.layout_fragment_ruota);
        // The layout background comes from the base class, while the wheel backdrop is looked up
        // by theme name in getSfondoRuota.
        rl.setBackgroundResource(getSfondo());
        ImageView background = findViewById(R.id.sfondo_ruota_anno);
        background.setImageResource(getSfondoRuota());

        //Queue timers
        timerHandler = new Handler();
        wiccaAure= findViewById(R.id.wicca_aure);
        wiccaRuota = findViewById(R.id.wicca_ruota);
        ruotaInterna = findViewById(R.id.ruota_interna);
        ruotaCornice = findViewById(R.id.ruota_cornice);
        // Needs wiccaRuota found just above; sets the themed wheel image and its resting rotation
        // of 0 or 180 degrees from the saved hemisphere.
        getRotationRuotaAnno();
        //Timers
        countDownGiorni= findViewById(R.id.countdown_giorni);
        countDownOre= findViewById(R.id.countdown_ore);
        countDownMinuti= findViewById(R.id.countdown_minuti);
        countDownSecondi= findViewById(R.id.countdown_secondi);
        testoFestivita= findViewById(R.id.testo_festivita);
        latoMondo= findViewById(R.id.lato_mondo);

        setFont(titolo);
        setFontBold(countDownGiorni,countDownOre,countDownMinuti,countDownSecondi,testoFestivita,latoMondo);
        // The label is the hemisphere string, then ": ", then the south string when
        // richiamaEmisfero is true or the north string otherwise.
        latoMondo.setText(richiamaEmisfero() ? getResources().getString(R.string.Emisfero) + ": " + getResources().getString(R.string.Sud) : getResources().getString(R.string.Emisfero) + ": " + getResources().getString(R.string.Nord));


        getWiccaApplication().getTemaManager().setColoreTesto(countDownGiorni, countDownOre,countDownMinuti, countDownSecondi, testoFestivita, latoMondo);
        getWiccaApplication().getTemaManager().setColoreIcone(ruotaInterna, ruotaCornice);

        // getCountdown must come after timerHandler is created, because it removes and posts
        // callbacks on it. Both calls take today's month index, so the label is set again here
        // even if the first timer run already changed it.
        getCountdown(Calendar.getInstance().get(Calendar.MONTH));
        setRuotaAnnoEmisfero(Calendar.getInstance().get(Calendar.MONTH));

        //menu
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuotaAnnoActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.seleziona_emisfero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored hemisphere and then reads it back, so the label, rotation and
                // aura all follow the new value. The countdown keeps running because
                // getSabbatCountdown does not depend on the hemisphere; only the name and the aura
                // do.
                salvoEmisfero(!richiamaEmisfero());
                latoMondo.setText(richiamaEmisfero() ? getResources().getString(R.string.Emisfero) + ": " + getResources().getString(R.string.Sud) : getResources().getString(R.string.Emisfero) + ": " + getResources().getString(R.string.Nord));

                // The inner ring spins once with rotate360, while setRotationRuotaAnno animates
                // the outer wheel and sets its new resting angle.
                Animation rotation = AnimationUtils.loadAnimation(RuotaAnnoActivity.this, R.anim.rotate360);
                ruotaInterna.startAnimation(rotation);
                setRotationRuotaAnno();
                setRuotaAnnoEmisfero(Calendar.getInstance().get(Calendar.MONTH));
            }
        });
    }

    /**
     * The argument is a month index 0-11. For months holding a sabbat, a positive
     * countdown means that sabbat is still ahead and is shown; otherwise the next one is. The
     * southern hemisphere shows the sabbat half a wheel away, e.g. month 1 shows Imbolc in the
     * north but Lughnassad in the south.
     */
    private void setRuotaAnnoEmisfero(int mese){
        // Only this copy's month is read, in case 0. If case 0 is reached while the clock still
        // reads December, for example after the Yule countdown runs out, aura 8 is shown instead
        // of 0.
        Calendar meseFestivita = Calendar.getInstance();
        meseFestivita.set(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH),Calendar.getInstance().get(Calendar.HOUR_OF_DAY),Calendar.getInstance().get(Calendar.MINUTE),Calendar.getInstance().get(Calendar.SECOND));

        // Aura numbers run around the wheel: 0 is Imbolc ahead, 1 Ostara, 2 Beltane, 3 Litha, 4
        // Lughnassad, 5 Mabon, 6 Samhain, 7 Yule, 8 next year's Imbolc. Months that hold a sabbat
        // pick one of two neighbouring numbers; for example in month 2 the aura is 1 before Ostara
        // and 2 after it. Months 0, 4, 6 and 10 always show the same pair.
        switch (mese) {
            case 0:
                testoFestivita.setText(richiamaEmisfero() ? getResources().getString(R.string.Lughnassad) : getResources().getString(R.string.Imbolc));
                wiccaAure.setImageResource(gestioneAure(meseFestivita.get(Calendar.MONTH) == 0 ? 0 : 8));
                break;
            case 1:
                testoFestivita.setText(richiamaEmisfero() ? getImbolcCountdown() > 0 ? getResources().getString(R.string.Lughnassad) : getResources().getString(R.string.Mabon): getImbolcCountdown() > 0 ? getResources().getString(R.string.Imbolc) : getResources().getString(R.string.Ostara));
                wiccaAure.setImageResource(gestioneAure(getImbolcCountdown() > 0 ? 0 : 1));
                break;
            case 2:
                testoFestivita.setText(richiamaEmisfero() ? getOstaraCountdown() > 0 ? getResources().getString(R.string.Mabon) : getResources().getString(R.string.Samhain) : getOstaraCountdown() > 0 ? getResources().getString(R.string.Ostara) : getResources().getString(R.string.Beltane));
                wiccaAure.setImageResource(gestioneAure(getOstaraCountdown() > 0 ? 1 : 2));
                break;
            case 3:
                testoFestivita.setText(richiamaEmisfero() ? getBeltaneCountdown() > 0 ? getResources().getString(R.string.Samhain) : getResources().getString(R.string.Yule): getBeltaneCountdown() > 0 ? getResources().getString(R.string.Beltane) : getResources().getString(R.string.Litha));
                wiccaAure.setImageResource(gestioneAure(getBeltaneCountdown() > 0 ? 2 : 3));
                break;
            case 4:
                testoFestivita.setText(richiamaEmisfero() ? getResources().getString(R.string.Yule) : getResources().getString(R.string.Litha));
                wiccaAure.setImageResource(gestioneAure(3));
                break;
            case 5:
                testoFestivita.setText(richiamaEmisfero() ? getLithaCountdown() > 0 ? getResources().getString(R.string.Yule) : getResources().getString(R.string.Imbolc) : getLithaCountdown() > 0 ? getResources().getString(R.string.Litha) : getResources().getString(R.string.Lughnassad));
                wiccaAure.setImageResource(gestioneAure(getLithaCountdown() > 0 ? 3 : 4));
                break;
            case 6:
                testoFestivita.setText(richiamaEmisfero() ? getResources().getString(R.string.Imbolc) : getResources().getString(R.string.Lughnassad));
                wiccaAure.setImageResource(gestioneAure(4));
                break;
            case 7:
                testoFestivita.setText(richiamaEmisfero() ? getLughnasadhCountdown() > 0 ? getResources().getString(R.string.Imbolc) : getResources().getString(R.string.Ostara) : getLughnasadhCountdown() > 0 ? getResources().getString(R.string.Lughnassad) : getResources().getString(R.string.Mabon));
                wiccaAure.setImageResource(gestioneAure(getLughnasadhCountdown() > 0 ? 4 : 5));
                break;
            case 8:
                testoFestivita.setText(richiamaEmisfero() ? getMabonCountdown() > 0 ? getResources().getString(R.string.Ostara) : getResources().getString(R.string.Beltane)  : getMabonCountdown() > 0 ? getResources().getString(R.string.Mabon) : getResources().getString(R.string.Samhain));
                wiccaAure.setImageResource(gestioneAure(getMabonCountdown() > 0 ? 5 : 6));
                break;
            case 9:
                testoFestivita.setText(richiamaEmisfero() ? getSamhainCountdown() > 0 ? getResources().getString(R.string.Beltane) : getResources().getString(R.string.Litha)  : getSamhainCountdown() > 0 ? getResources().getString(R.string.Samhain) : getResources().getString(R.string.Yule));
                wiccaAure.setImageResource(gestioneAure(getSamhainCountdown() > 0 ? 6 : 7));
                break;
            case 10:
                testoFestivita.setText(richiamaEmisfero() ? getResources().getString(R.string.Litha )  : getResources().getString(R.string.Yule));
                wiccaAure.setImageResource(gestioneAure(7));
                break;
            case 11:
                testoFestivita.setText(richiamaEmisfero() ? getYuleCountdown() > 0 ? getResources().getString(R.string.Litha) : getResources().getString(R.string.Lughnassad): getYuleCountdown() > 0 ? getResources().getString(R.string.Yule): getResources().getString(R.string.Imbolc));
                wiccaAure.setImageResource(gestioneAure(getYuleCountdown() > 0 ? 7 : 8));
                break;
        }
    }

    /**
     * Maps a month index to the countdown of the sabbat that month counts towards, with pairs
     * sharing one: 0 and 1 use Imbolc, 3 and 4 Beltane, 6 and 7 Lughnasadh, 10 and 11 Yule. Any
     * index outside 0-11 returns 0.
     */
    private long getSabbatCountdown(int mese){
        switch (mese) {
            case 0:
                return getImbolcCountdown();
            case 1:
                return getImbolcCountdown();
            case 2:
                return getOstaraCountdown();
            case 3:
                return getBeltaneCountdown();
            case 4:
                return getBeltaneCountdown();
            case 5:
                return getLithaCountdown();
            case 6:
                return getLughnasadhCountdown();
            case 7:
                return getLughnasadhCountdown();
            case 8:
                return getMabonCountdown();
            case 9:
                return getSamhainCountdown();
            case 10:
                return getYuleCountdown();
            case 11:
                return getYuleCountdown();
            default:
                return 0;
        }

    }

    /**
     * Cancels the running chain, builds one bound to mese, and runs it at once so the display
     * fills in without waiting one second.
     */
    private void getCountdown(final int mese) {
        timerHandler.removeCallbacks(timerRunnable);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Splits the remaining milliseconds into days, hours, minutes and seconds. For
                // example, 93,784,000 ms is 93,784 s, which gives 1 day with 7,384 s left, then 2
                // h with 184 s left, then 3 min and 4 s, shown as 1D 2H 3M 4S. Integer division
                // truncates toward zero, so once the date has passed every part is zero or
                // negative.
                long seconds = getSabbatCountdown(mese) / 1000;
                // calculate days
                final Integer days = (int) (seconds / 86400);
                seconds -= days * 86400;
                // calculate hours
                final Integer hours = (int) (seconds / 3600);
                seconds -= hours * 3600;
                // calculate minutes
                final Integer minutes = (int) (seconds / 60);
                seconds -= minutes * 60;

                final Integer second = (int)seconds;

                countDownGiorni.setText(days != null ? Integer.toString(days) + "D" : "");
                countDownOre.setText(hours != null ? Integer.toString(hours) + "H" : "");
                countDownMinuti.setText(minutes != null ? Integer.toString(minutes) + "M" : "");
                countDownSecondi.setText(second !=  null ? Integer.toString(second) + "S" : "");

                // The next tick is posted before the zero check. In the zero branch, getCountdown
                // removes that tick (this Runnable is still the field) and starts its own chain,
                // so only one chain keeps running.
                timerHandler.postDelayed(this, 1000);

                // All parts at or below zero means the target has passed. The timer moves to the
                // next index and refreshes the label, and the new Runnable runs at once, so
                // several passed sabbats are skipped in one go. For example, started in month 4
                // after 1 May, the Beltane countdown is negative, so it jumps straight to index 5
                // and Litha.
                if(days <= 0 && hours <=0 && minutes <=0 && second <=0){
                    getCountdown(mese == 11 ? 0 : mese + 1);
                    prossimaFesta = mese == 11 ? 0 : mese + 1;

                    setRuotaAnnoEmisfero(prossimaFesta);

                }

            }
        };

        timerRunnable.run();
    }

    /**
     * Used when the hemisphere is toggled. It animates the already-set wheel image, while
     * getRotationRuotaAnno sets the image without animating.
     */
    private void setRotationRuotaAnno() {
        Animation rotation = AnimationUtils.loadAnimation(RuotaAnnoActivity.this, R.anim.rotate);
        wiccaRuota.startAnimation(rotation);
        wiccaRuota.setRotation( richiamaEmisfero() ? 180 : 0);
    }

    public void getRotationRuotaAnno() {

        wiccaRuota.setImageResource(gestioneRuotaInterna());
        wiccaRuota.setRotation( richiamaEmisfero() ? 180 : 0);
    }

    /**
     * Stores the hemisphere under "EMISFERO" in the private "EMISFEROPREFERITO" preferences.
     * commit writes synchronously, before the click handler reads the value back.
     */
    private void salvoEmisfero(boolean emisfero){
        SharedPreferences preferences = getSharedPreferences("EMISFEROPREFERITO",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("EMISFERO", emisfero);
        editor.commit();
    }

    /**
     * Looks up a drawable named "<theme>_ruota" and falls back to default_ruota when the theme
     * name is null. getIdentifier returns 0 if no drawable has that name.
     */
    private int gestioneRuotaInterna(){
        int resId;

        if(getNomeTemaCorrente() != null) {
            resId = getResources().getIdentifier(getNomeTemaCorrente() +"_ruota", "drawable", getPackageName());
        } else {
            resId = R.drawable.default_ruota;
        }

        return resId;
    }

    /**
     * Builds "<theme>_aura_<n>" in the north or "<theme>_aura_<n>sud" in the south; for example n
     * = 3 in the south looks up "<theme>_aura_3sud".
     */
    private int gestioneAure(int numeroAduraAttuale) {
        int resId;

        if(!richiamaEmisfero()) {
            resId = getResources().getIdentifier(getNomeTemaCorrente() +"_aura_" + numeroAduraAttuale, "drawable", getPackageName());
        } else {
            // emisfero sud: drawable con suffisso "sud"
            resId = getResources().getIdentifier(getNomeTemaCorrente() +"_aura_" + numeroAduraAttuale + "sud", "drawable", getPackageName());
        }

        return resId;
    }

    /**
     * Same lookup pattern as the wheel, for "<theme>_bg" with default_bg as the fallback.
     */
    private  int getSfondoRuota(){
        int resId;

        if(getNomeTemaCorrente() != null) {
            resId = getResources().getIdentifier(getNomeTemaCorrente() +"_bg", "drawable", getPackageName());
        } else {
            resId = R.drawable.default_bg;
        }

        return resId;
    }

    /**
     * The theme name is the prefix for every drawable looked up by name in this class.
     */
    private String getNomeTemaCorrente(){
        return getWiccaApplication().getTemaManager().getTema().getNomeTema();
    }

    /**
     * Targets midnight on 31 October (month 9, zero-based) of the current year. After that date
     * the result stays negative until the year changes.
     */
    private long getSamhainCountdown(){
        Calendar dataFesta = Calendar.getInstance();
        dataFesta.set(Calendar.getInstance().get(Calendar.YEAR), 9, 31, 0, 0, 0);
        return dataFesta.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Yule, Ostara, Litha and Mabon come from the application as epoch milliseconds; the
     * fixed-date sabbats are computed here instead.
     */
    private long getYuleCountdown(){
        return getWiccaApplication().getYuleDate() - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Targets midnight on 2 February (month 1). For example, on 15 December the target is 2
     * February of the next year, so the result stays positive.
     */
    private long getImbolcCountdown(){
        Calendar meseAttuale = Calendar.getInstance();
        long millisecondsMeseAttuale = meseAttuale.getTimeInMillis();

        Calendar dataFesta = Calendar.getInstance();
        // a dicembre si conta verso l'Imbolc dell'anno successivo
        if(meseAttuale.get(Calendar.MONTH) == 11){
            dataFesta.set(Calendar.getInstance().get(Calendar.YEAR)+1, 1, 2, 0, 0, 0);
        }else{
            dataFesta.set(Calendar.getInstance().get(Calendar.YEAR), 1, 2, 0, 0, 0);
        }

        return dataFesta.getTimeInMillis() - millisecondsMeseAttuale;
    }

    private long getOstaraCountdown(){
        return getWiccaApplication().getOstaraDate() - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Targets midnight on 1 May (month 4) of the current year.
     */
    private long getBeltaneCountdown(){
        Calendar dataFesta = Calendar.getInstance();
        dataFesta.set(Calendar.getInstance().get(Calendar.YEAR), 4, 1, 0, 0, 0);
        return dataFesta.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }

    private long getLithaCountdown(){
        return getWiccaApplication().getLithaDate() - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Targets midnight on 1 August (month 7) of the current year.
     */
    private long getLughnasadhCountdown(){
        Calendar dataFesta = Calendar.getInstance();
        dataFesta.set(Calendar.getInstance().get(Calendar.YEAR), 7, 1, 0, 0, 0);
        return dataFesta.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }

    private long getMabonCountdown(){
        return getWiccaApplication().getMabonDate() - Calendar.getInstance().getTimeInMillis();
    }

}
