/*
 * Shows today's moon phase: onCreate asks the suncalc MoonIllumination calculator for the current
 * moment in the default time zone, writes the lit percentage into the esbat view, and passes the
 * phase angle and rounded percentage to moonPhase. moonPhase returns the caption and, through
 * setLunaLocale, picks one of eight moon drawables. On a full moon setEsabat may overwrite the
 * percentage text with a month name, so it must run after the visibility text is set. The views
 * and calendarMoon are fields filled in onCreate and read by the helper methods, so those helpers
 * only work after onCreate has run. Zodiac sign and element display are handled by
 * setSegniZodiacali and segniElementi, which look their views up on each call.
 */
package com.obbetra.wiccacalendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.utils.MoonPhase;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.shredzone.commons.suncalc.MoonIllumination;

public class FasiLunariActivity extends BaseActivity {
	
	private TextView faseLunare;
	private TextView esbat;
	private ImageView luna;
	/**
	 * Captured once in onCreate, so the phase shown is for the moment the screen opened and does
	 * not change while the screen stays open.
	 */
	private Calendar calendarMoon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fasi_lunari);
		
		TextView title = this.findViewById(R.id.title);
		title.startAnimation(this.getFedInAnimation());
		faseLunare = this.findViewById(R.id.testo_fase_lunare);
		esbat = this.findViewById(R.id.esbat);
		luna = this.findViewById(R.id.moon);
		calendarMoon = Calendar.getInstance();  
		// The rotation is set on the view, not on an image, so every drawable that setLunaLocale
		// puts in later is also shown upside down when richiamaEmisfero() returns true.
		luna.setRotation(richiamaEmisfero() ? 180 : 0);
		setFont(title, esbat);
		setFontBold(faseLunare);

		
		// getFraction() is the lit part of the disc from 0 to 1, and getPhase() is the phase angle
		// in degrees that moonPhase splits into four quarters.
		MoonIllumination m = MoonIllumination.compute() // Calculate illumination
                .on(calendarMoon)
                .timezone(TimeZone.getDefault().getID())
                .execute();
		// The fraction is rounded to a whole percent before the phase is classified, so 0.996
		// becomes 100 and counts as full moon, and 0.004 becomes 0 and counts as new moon.
        // The visibility text comes first; on a full moon in the Italian locale moonPhase() then
        // replaces it with the esbat name.
        esbat.setText(getString(R.string.visibilita, Math.round(m.getFraction()*100)+"%"));
		faseLunare.setText(moonPhase(m.getPhase(), Math.round(m.getFraction()*100)));

		this.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


    /**
     * Classifies first by the rounded percentage, so exactly 100 or 0 wins over any angle.
     * Otherwise it uses the quarter of the phase angle from -180 to 180, each quarter with its own
     * percentage window for the quarter-moon label. Every branch sets the drawable as a side
     * effect before returning the caption. Example: phase -120 with percent 30 falls in the first
     * quarter and inside 5 to 49, so luna1 and the waxing-crescent string are used; with percent 3
     * the same angle gives the new-moon image and text.
     */
    private String moonPhase(double phase, double percent) {
        if (percent == 100 ){
            // Only this branch calls setEsabat; the phase == 0 branch below shows the same
            // full-moon image and text but leaves the percentage in esbat.
            setEsabat();
            setLunaLocale(4);
            return getString(R.string.luna_piena);

        } else if (percent == 0) {
            setLunaLocale(0);
            return getString(R.string.luna_nuova);

        } else if (phase >= -180 && phase < -90) {
            // Waxing crescent
            if (percent >= 5 && percent <= 49){
                setLunaLocale(1);
                return getString(R.string.falce_crescente);
                // First quarter
            } else if (percent == 50) {
                setLunaLocale(2);
                return getString(R.string.primo_quarto);
            } else {
                // Between -180 and -90 degrees, any percentage outside 5 to 50, such as 3 or 60,
                // falls back to the new-moon image and text.
                setLunaLocale(0);
                return getString(R.string.luna_nuova);
            }

        } else if (phase >= -90 && phase < 0) {
            // Waxing gibbous
            // First quarter
            if (percent >= 45 && percent <= 51){
                // In this quarter, 45 to 51 percent counts as first quarter; any other value is
                // shown as waxing gibbous with luna3.
                setLunaLocale(2);
                return getString(R.string.primo_quarto);
            } else {
                setLunaLocale(3);
                return getString(R.string.luna_crescente);
            }

        } else if (phase == 0) {
            // Full moon
            setLunaLocale(4);
            return getString(R.string.luna_piena);
        } else if (phase > 0 && phase < 90) {
            // Waning gibbous
            if (percent >= 45 && percent <= 52){
                // Last quarter
                setLunaLocale(6);
                // Between 0 and 90 degrees the last-quarter window is 45 to 52 percent; any other
                // value gives waning gibbous with luna5.
                return getString(R.string.ultimo_quarto);
            } else {
                setLunaLocale(5);
                return getString(R.string.luna_calante);
            }


        } else if (phase >= 90 && phase <= 180) {
            // Waning
            // Last quarter
            if (percent >= 45 && percent <= 55){
                // In this half the last-quarter window widens to 45 to 55 percent.
                setLunaLocale(6);
                return getString(R.string.ultimo_quarto);
                // New moon

            } else if (percent == 0) {
                setLunaLocale(0);
                return getString(R.string.luna_nuova);
            } else {
                // Waning	crescent
                setLunaLocale(7);
                // Anything else between 90 and 180 degrees, for example 20 percent, is shown as
                // waning crescent with luna7.
                return getString(R.string.falce_calante);
            }
        } else {
            // Reached only for an angle outside -180 to 180, or for NaN. The caption is then empty
            // and the moon image is left unchanged.
            return "";
        }
    }



	/**
	 * Takes the phase from the MoonPhase helper instead of suncalc. Its index both selects the
	 * caption and is passed straight to setLunaLocale, so it is read with the same 0 to 7
	 * numbering, and index 4 is treated as full moon because only that value calls setEsabat.
	 */
	private void setMoonPhases() {
		MoonPhase moonPhase = new MoonPhase(calendarMoon, this);
		int phaseIndex = moonPhase.getPhaseIndex();
		String phaseString = moonPhase.getPhaseIndexString(phaseIndex);
		faseLunare.setText(phaseString);
		setLunaLocale(moonPhase.getPhaseIndex());
		if (moonPhase.getPhaseIndex() == 4) {
			setEsabat();
		}
	}

	private void setEsabat() {

		// Locale.ITALY means Italian language with country Italy. A device set to Italian for
		// another country, or to Italian with no country, keeps the percentage text.
		if (Locale.getDefault().equals(Locale.ITALY)) {
		
			// The month comes from a fresh Calendar, not from calendarMoon. Calendar.MONTH is
			// zero-based, so 0 is January and 11 is December. The names below are fixed Italian
			// strings, not resources.
			int month = Calendar.getInstance().get(Calendar.MONTH);
		switch (month) {
		case 0:
			esbat.setText("Luna del lupo");
			break;
		case 1:
			esbat.setText("Luna del ghiaccio");
			break;
		case 2:
			esbat.setText("Luna del seme");
			break;
		case 3:
			esbat.setText("Luna delle gemme");
			break;
		case 4:
			esbat.setText("Luna del fiore");
			break;
		case 5:
			esbat.setText("Luna del miele");
			break;
		case 6:
			esbat.setText("Luna del raccolto");
			break;
		case 7:
			esbat.setText("Luna del grano");
			break;
		case 8:
			esbat.setText("Luna della vendemmia");
			break;
		case 9:
			esbat.setText("Luna delle foglie");
			break;
		case 10:
			esbat.setText("Luna della neve");
			break;
		case 11:
			esbat.setText("Luna fredda");
			break;
		}

	}		
		
	}

	/**
	 * Reads today's day and month and picks the sign whose start day in that month has been
	 * reached; otherwise it picks the sign carried over from the previous month. Each case also
	 * passes segniElementi a group code. Example: 25 January is month 0 with day 25 >= 21, giving
	 * acquario and code 2, while 20 January gives capricorno and code 3.
	 */
	private void setSegniZodiacali() {

		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	    int  month = Calendar.getInstance().get(Calendar.MONTH);


		// The sign views are looked up here rather than in onCreate, so this method needs the
		// layout that onCreate sets.
		ImageView segno = this.findViewById(R.id.segno_zodiacale);
		TextView segnoTesto = this.findViewById(R.id.testo_segno_zodiacale);
		setFont(segnoTesto);

		  switch (month) {
	      // JANUARY == 0
	      case 0: if (day >= 21) {
	    	  		segno.setImageResource(R.drawable.acquario);
	    	  		segnoTesto.setText(getResources().getString(R.string.acquario));
	    	  		segniElementi(2);
	              } else {
	                  segno.setImageResource(R.drawable.capricorno);
	    	  		segnoTesto.setText(getResources().getString(R.string.capricorno));
	    	  		segniElementi(3);
	              }
	    	      break;
	      // FEBRUARY == 1
	      case 1:  if (day >= 20) {
	    	  		segno.setImageResource(R.drawable.pesci);
	    	  		segnoTesto.setText(getResources().getString(R.string.pesci));
	    	  		segniElementi(4);
	    	  		
	                } else {
	                	segno.setImageResource(R.drawable.acquario);
	    	  			segnoTesto.setText(getResources().getString(R.string.acquario));
	    	  			segniElementi(2);
	                }
	      			break;
	      // MARCH == 2
	      case 2:  if (day >= 21) {
	    	  		segno.setImageResource(R.drawable.ariete);
	    	  		segnoTesto.setText(getResources().getString(R.string.ariete));
	    	  		segniElementi(1);
	                } else {
	                  segno.setImageResource(R.drawable.pesci);
	    	  		segnoTesto.setText(getResources().getString(R.string.pesci));
	    	  		segniElementi(4);
	                }
	    	  		break;
	      // APRIL == 3
	      case 3:  if (day >= 21) {
	    	  		segno.setImageResource(R.drawable.toro);
	    	  		segnoTesto.setText(getResources().getString(R.string.toro));
	    	  		segniElementi(3);
	                } else {
	                    segno.setImageResource(R.drawable.ariete);
	    	  			segnoTesto.setText(getResources().getString(R.string.ariete));
	    	  			segniElementi(1);
	                }
	    	  		break;
	      // MAY == 4
	      case 4:  if (day >= 21) {
	    	  		segno.setImageResource(R.drawable.gemelli);
	    	  		segnoTesto.setText(getResources().getString(R.string.gemelli));
	    	  		segniElementi(2);
	                } else {
	                    segno.setImageResource(R.drawable.toro);
		    	  		segnoTesto.setText(getResources().getString(R.string.toro));
		    	  		segniElementi(3);
	                }
	    	  		break;
	      // JUNE == 5
	      case 5:  if (day >= 22) {
	    	  		segno.setImageResource(R.drawable.cancro);
	    	  		segnoTesto.setText(getResources().getString(R.string.cancro));
	    	  		segniElementi(4);
	                } else {
	                    segno.setImageResource(R.drawable.gemelli);
		    	  		segnoTesto.setText(getResources().getString(R.string.gemelli));
		    	  		segniElementi(2);
	                }
	    	  		break;
	      // JULY == 6
	      case 6:  if (day >= 23) {
	    	  		segno.setImageResource(R.drawable.leone);
	    	  		segnoTesto.setText(getResources().getString(R.string.leone));
	    	  		segniElementi(1);
	                } else {
	                  segno.setImageResource(R.drawable.cancro);
		    	  		segnoTesto.setText(getResources().getString(R.string.cancro));
		    	  		segniElementi(4);
	                }
	    	  		break;
	      // AUGUST == 7
	      case 7:  if (day >= 24) {
	    	  		segno.setImageResource(R.drawable.vergine);
	    	  		segnoTesto.setText(getResources().getString(R.string.vergine));
	    	  		segniElementi(3);
	                } else {
	                  segno.setImageResource(R.drawable.leone);
		    	  		segnoTesto.setText(getResources().getString(R.string.leone));
		    	  		segniElementi(1);
	                }   
	    	  		break;
	      // SEPTEMBER == 8
	      case 8:  if (day >= 23) {
	    	  		segno.setImageResource(R.drawable.bilancia);
	    	  		segnoTesto.setText(getResources().getString(R.string.bilancia));
	    	  		segniElementi(2);
	    	  	  } else { 
	    	  		segno.setImageResource(R.drawable.vergine);
		    	  	segnoTesto.setText(getResources().getString(R.string.vergine));
		    	  	segniElementi(3);
	    	  	  }
	    	  		break;
	      // OCTOBER == 9
	      case 9:  if (day >= 23) {
	    	  		segno.setImageResource(R.drawable.scorpione);
	    	  		segnoTesto.setText(getResources().getString(R.string.scorpione));
	    	  		segniElementi(4);
	                } else {
	                  segno.setImageResource(R.drawable.bilancia);
		    	  		segnoTesto.setText(getResources().getString(R.string.bilancia));
		    	  		segniElementi(2);
	                }
	    	  		break;
	    	   // NOVEMBER == 10
	      case 10: if (day >= 23) {
	    	  		 segno.setImageResource(R.drawable.sagittario);
	    	  		 segnoTesto.setText(getResources().getString(R.string.sagittario));
	    	  		 segniElementi(1);
	                } else {
	                segno.setImageResource(R.drawable.scorpione);
	    	 		 segnoTesto.setText(getResources().getString(R.string.scorpione));
	    	 		 segniElementi(4);
	                }
	    	  		break;  
	    	  
	    	   // DECEMBER == 11
	      case 11: if (day >= 22) {
	    	  		segno.setImageResource(R.drawable.capricorno);
	    	 		segnoTesto.setText(getResources().getString(R.string.capricorno));
	    	 		segniElementi(3);
                  } else {
                  segno.setImageResource(R.drawable.sagittario);
		    	 	segnoTesto.setText(getResources().getString(R.string.sagittario));
		    	 	segniElementi(1);
                  }
	    	  		break;   
		  
	      		}
	}


	/**
	 * Maps a group code to element and sex icons and labels. 1 gives fuoco with mars and maschio,
	 * 2 gives aria with mars and maschio, and 3 gives terra with venus and femmina. 4 and any
	 * other value reach the default, with acqua, venus and femmina.
	 */
	private void segniElementi( int segnoElemento) {
		TextView testoElemento = this.findViewById(R.id.testo_segno_elemento);
		TextView testoSesso = this.findViewById(R.id.testo_segno_sesso);
		ImageView imgElemento = this.findViewById(R.id.segno_elemento);
		ImageView imgSesso = this.findViewById(R.id.segno_sesso);
		setFont(testoElemento, testoSesso);
	
		switch (segnoElemento) {
		case 1: 
			imgElemento.setImageResource(R.drawable.fuoco);
			imgSesso.setImageResource(R.drawable.mars);
			testoElemento.setText(getResources().getString(R.string.fuoco));
			testoSesso.setText(getResources().getString(R.string.maschio));
			break;
			case 2: 
				imgElemento.setImageResource(R.drawable.aria);
				imgSesso.setImageResource(R.drawable.mars);
				testoElemento.setText(getResources().getString(R.string.aria));
				testoSesso.setText(getResources().getString(R.string.maschio));
				break;
			case 3: 
				imgElemento.setImageResource(R.drawable.terra);
				imgSesso.setImageResource(R.drawable.venus);
				testoElemento.setText(getResources().getString(R.string.terra));
				testoSesso.setText(getResources().getString(R.string.femmina));
				break;
			default:
				imgElemento.setImageResource(R.drawable.acqua);
				imgSesso.setImageResource(R.drawable.venus);
				testoElemento.setText(getResources().getString(R.string.acqua));
				testoSesso.setText(getResources().getString(R.string.femmina));
		}
		
	}

	/**
	 * Maps 0 to 7 onto the drawables luna0 to luna7. Any other value has no case, so the previous
	 * image stays. moonPhase uses 0 for new moon, 4 for full moon and 7 for waning crescent.
	 */
	private void setLunaLocale(int i) {
		switch (i) {
		case 0:
			luna.setImageResource(R.drawable.luna0);
			break;
		case 1:
			luna.setImageResource(R.drawable.luna1);
			break;
		case 2:
			luna.setImageResource(R.drawable.luna2);
			break;
		case 3:
			luna.setImageResource(R.drawable.luna3);
			break;
		case 4:
			luna.setImageResource(R.drawable.luna4);
			break;
		case 5:
			luna.setImageResource(R.drawable.luna5);
			break;
		case 6:
			luna.setImageResource(R.drawable.luna6);
			break;
		case 7:
			luna.setImageResource(R.drawable.luna7);
			break;

		}
		
	}

    /**
     * Labels a cycle fraction from 0 to 1 in eight equal bands of 0.125, returning fixed English
     * text rather than string resources. Example: 0.3 is at least 0.25 and below 0.375, so it
     * returns first quarter. Negative values give new moon, and anything from 0.875 up, including
     * values above 1, gives waning crescent.
     */
    private String getMoonPhase(double moonPercent) {
        if (moonPercent < 0.125) {
            return "new moon";
        } else if(moonPercent >= 0.125 && moonPercent < 0.250) {
            return "waxing crescent";
        } else if(moonPercent >= 0.250 && moonPercent < 0.375) {
            return "first quarter";
        } else if(moonPercent >= 0.375 && moonPercent < 0.500) {
            return "waxing gibbous";
        } else if(moonPercent >= 0.500 && moonPercent < 0.625) {
            return "full moon";
        } else if(moonPercent >= 0.625 && moonPercent < 0.750) {
            return "waning gibbous";
        } else if(moonPercent >= 0.750 && moonPercent < 0.875) {
            return "last quarter";
        } else {
            return "waning crescent";
        }
    }




	
}
