/*
 * Computes the Moon's phase for a Calendar date in two independent ways. getPhase and updateCal
 * turn the stored Calendar into a Julian Day and run an orbital model of Sun and Moon (mean
 * anomalies, Kepler's equation and periodic corrections), giving the illuminated fraction as a
 * signed percentage. As a side effect the static phase call stores the Moon's age in days, which
 * getMoonAgeAsDays formats, so one of those two methods must run first. getPhaseIndex instead uses
 * an epact-based calendar rule to pick one of eight phases, whose localized labels
 * getPhaseIndexString reads through the Context. Because the moon age is static, it reflects
 * whichever instance last called phase.
 */
package com.obbetra.wiccacalendar.utils;

import android.content.Context;

import com.obbetra.wiccacalendar.R;

import java.util.Calendar;
import java.util.TimeZone;

public class MoonPhase {


	/**
	 * Orbital elements referenced to the Julian Day EPOCH; angles are in degrees, and SYNMONTH is
	 * the mean synodic month in days.
	 */
	public final static double EPOCH					= 2444238.5;
	public final static double ECCENT_EARTH_ORBIT	= .016718;
	public final static double SUN_ELONG_EPOCH		= 278.833540;
	public final static double SUN_ELONG_PERIGEE	= 282.596403;
	public final static double MOON_MEAN_LONGITUDE_EPOCH		= 64.975464;
	public final static double MOON_MEAN_LONGITUDE_PERIGREE	= 349.383063;
	public final static double KEPLER_EPSILON		= 1e-6;
	public final static long RC_MIN_BCE_TO_1_CE	= 1721424L;
	public final static double SYNMONTH =	29.53058868;
	public final static double	MY_PI				= 3.141592653589793;
	public final static double 	MY_TWO_PI			= (2. * MY_PI);

	public final static int YEAR				= 0;
	public final static int MONTH				= 1;
	public final static int FIRST_DAY		= 2;
	public final static int LAST_DAY			= 3;

	public final static int DAY_LAST = 365;
	public final static boolean orthodox_calendar = false;

	/**
	 * Days in a common year before each zero-based month, so mvec[2] = 59 for March.
	 */
	public final static int[] mvec = {0,31,59,90,120,151,181,212,243,273,304,334};         /* Index = month number */
	/* Gregorian reform: year, month, first and last skipped day */
	public final static int[] greg = {1582,10,5,14};

	/**
	 * Shared by all instances and overwritten by every call to phase.
	 */
	private static double _moonAgeAsDays;
	private Calendar _curCal;
	private double _JD, _phase;
	private Context context;

	public MoonPhase(Calendar cal, Context context) {
		_curCal = cal;
		this.context = context;
	}

	/**
	 * Normalizes a degree angle into [0, 360), negatives included: -30 gives 330 because floor(-30
	 * / 360) is -1.
	 */
	public static double FIXANGLE (double a) {
		return a - 360 * Math.floor (a / 360);
	}

	/** Solves the Kepler equation for the eccentric anomaly. */
	public static double kepler (double m) {
		m = TORAD(m);
		double e = m;
		double delta;
		// Newton iteration on E - e sin E = M, starting from E = M in radians; the loop stops once
		// the residual is within KEPLER_EPSILON, and the result is in radians.
		do {
			delta = e - ECCENT_EARTH_ORBIT * Math.sin (e) - m;
			e -= delta / (1 - ECCENT_EARTH_ORBIT * Math.cos (e));
		} while (Math.abs (delta) - KEPLER_EPSILON > 0);
		return e;
	}

	/** Returns the number of days in February */
	public static int days_of_february(int year)
	{
		int feb_days;
		feb_days = 29;                              /* Assume leap year */
		// The Gregorian rule applies after the reform year, and in the reform year only if the
		// reform falls by February; with greg set to October 1582, the year 1582 uses the Julian
		// rule, while 1900 is Gregorian and gets 28 days.
		if (year > greg[YEAR]
				|| year == greg[YEAR] && (greg[MONTH] == 1
				|| greg[MONTH] == 2 && greg[LAST_DAY] >= 28)) {
			/* Gregorian rule */
			if ((year & 3) != 0 || year % 100 == 0 && year % 400 != 0) feb_days--;
		} else {
			/* Julian rule */
			if ((year & 3) != 0) feb_days--;
		}
		if (year == 4) feb_days--;
		return feb_days;
	}

	/**
	 * Takes a Julian Day and returns the illuminated fraction as a percentage that is negative
	 * while waning, so -50 is the waning quarter; it also overwrites the static moon age.
	 */
	public static double phase(double pdate) {
		double Day = pdate - EPOCH;    // days since epoch
		double N = FIXANGLE ((360 / 365.242191) * Day);               // mean anomalia solare
		double Mlongitude = FIXANGLE(N + SUN_ELONG_EPOCH - SUN_ELONG_PERIGEE);
		double Ec = kepler (Mlongitude);
		// True anomaly from the eccentric anomaly through tan(v/2) = sqrt((1+e)/(1-e)) tan(E/2),
		// using this class's atan approximation.
		double Ae = 2 * TODEG(	atan(Math.sqrt ((1 + ECCENT_EARTH_ORBIT ) / (1 - ECCENT_EARTH_ORBIT )) * Math.tan (Ec / 2)));
		double TrueAnomalyZodiac = FIXANGLE(Ae + SUN_ELONG_PERIGEE); 	// posizione reale Sole
		double MoonMeanLongitude = FIXANGLE(13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH);
		double Mm = FIXANGLE(MoonMeanLongitude - 0.1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE); // anomalia media Luna
		double Ev = 1.2739 * Math.sin (TORAD(2 * (MoonMeanLongitude - TrueAnomalyZodiac ) - Mm));
		double Ac = .1858 * Math.sin (TORAD(Mlongitude)); // secondo emendamento
		double A3 = .37 * Math.sin (TORAD(Mlongitude));
		double MmP = Mm + Ev - Ac - A3;
		double mEc = 6.2886 * Math.sin (TORAD(MmP));
		double A4 = .214 * Math.sin (TORAD(2 * MmP));
		double LPP = MoonMeanLongitude + Ev + mEc - Ac + A4; // terzo emendamento
		double V = .6583 * Math.sin (TORAD(2 * (LPP - TrueAnomalyZodiac)));
		double MoonTrueOrbitalLongitude = LPP + V;
		double MoonAge = MoonTrueOrbitalLongitude - TrueAnomalyZodiac;
		double MoonPhase = (1 - Math.cos (TORAD(MoonAge ))) / 2;

		// An elongation past 180 degrees means the Moon is waning, so the sign is flipped.
		if (0 < FIXANGLE (MoonAge) - 180) {
			MoonPhase = -MoonPhase;
		}

		// The elongation as a share of a full circle, times the synodic month; 90 degrees gives
		// about 7.38 days.
		_moonAgeAsDays = FIXANGLE (MoonAge) / 360 * SYNMONTH;

		return MoonPhase * 100;
	}



	/**
	 * Recomputes from the current Calendar on every call and refreshes both the instance fields
	 * and the static moon age.
	 */
	public double getPhase(){
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
		return _phase;
	}

	/**
	 * Uses the epact rule, not the orbital model, so its result does not depend on getPhase.
	 */
	public int getPhaseIndex(){
		return computePhaseIndex(_curCal);
	}

	/**
	 * index must be 0 to 7, in the order of the eight string resources below, which matches
	 * getPhaseIndex's range; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public String getPhaseIndexString(int index){
		String[] phases = {
				context.getResources().getString(R.string.luna_nuova),
				context.getResources().getString(R.string.falce_crescente),
				context.getResources().getString(R.string.primo_quarto),
				context.getResources().getString(R.string.luna_crescente),
				context.getResources().getString(R.string.luna_piena),
				context.getResources().getString(R.string.luna_calante),
				context.getResources().getString(R.string.ultimo_quarto),
				context.getResources().getString(R.string.falce_calante)
		};

		return phases[index];
	}

	private static boolean isLeapYear(final int gregorianYearNumber) {
		return (((gregorianYearNumber % 4) == 0) // divisible by four
				&& ((((gregorianYearNumber % 400) == 0) || ((gregorianYearNumber % 100) != 0)))); // not divisible by 100 unless it is divisible by 400
	}

	private static int computePhaseIndex(final Calendar cal) {
		// Indexed by the 1-based month, and each entry is the days before that month minus one, so
		// the result below is a zero-based day of the year: 1 January gives 0, and 1 March in a
		// leap year gives 1 + 58 + 1 = 60.
		final int[] CUMULATIVE_DAYS_BEFORE_MONTH = new int[] {-1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333};
		final int gregorianYearNumber = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		final int hour = cal.get(Calendar.HOUR);
		final int minute = cal.get(Calendar.MINUTE);
		final int second = cal.get(Calendar.SECOND);

		final int hoursToMinutes = 60;
		final int minutesToSeconds = 60;

		dayOfMonth += (hour / hoursToMinutes) + (minute / (hoursToMinutes * minutesToSeconds)) + (second / (hoursToMinutes * minutesToSeconds * minutesToSeconds)); // time of day (integer division)
		if ((month < 0) || (month > 12)) {
			month = 0;
		}
		int gregorianDayOfMonth = (dayOfMonth
				+ CUMULATIVE_DAYS_BEFORE_MONTH[month] // days before the month
				+ (((month > 2) && isLeapYear(gregorianYearNumber))? 1 : 0)); // leap day after February

		// The golden number, 1 to 19, is the year's place in the 19-year Metonic cycle; 2024 gives
		// 11, and its century value is 21.
		int goldenNumber = (gregorianYearNumber % 19) + 1; // golden number
		int century = ((gregorianYearNumber / 100) + 1);

		final int epactCycle = 30;
		// For 2024: 121 + 20 + 6 - 5 - 3 = 139, and 139 % 30 gives an epact of 19.
		int epact = ((11 * goldenNumber) + 20 + ((8 * century + 5) / 25) - 5 - ((3 * century / 4) - 12)) % epactCycle;
		// Java's % keeps the sign of the dividend, so the result can be 0 or negative; this maps
		// it into 1 to 30.
		if (epact <= 0) {
			epact += epactCycle;
		}

		// modification of epact when using Gregorian calendar
		if  ((((epact == 25)) && (goldenNumber > 11))
				|| (epact == 24)) {
			epact++;
		}

		final int moonAgeAtFirstRawPhaseNumber = 11;
		final int daysInLunarCycle = 177;
		final int daysPerPhase = 22;
		final int phaseMask = 7; // mask for the 8 phases 0-7
		// The epact plus the day of the year stands in for the Moon's age. Scaling by 6 modulo 177
		// spreads one lunation of about 29.5 days over 8 slots of 22, and the mask folds the one
		// possible 8 (from 176 / 22) back to 0. For 1 January 2024: (0 + 19) * 6 + 11 = 125, and
		// 125 / 22 gives index 5.
		int rawPhaseNumberDays0_To_7 = (((((gregorianDayOfMonth + epact) * 6) + moonAgeAtFirstRawPhaseNumber) % (daysInLunarCycle))
				/ daysPerPhase) & phaseMask;

		return rawPhaseNumberDays0_To_7;
	}

	/**
	 * Stores the new Calendar and recomputes the Julian Day, phase and static moon age at once, so
	 * getMoonAgeAsDays reflects this date.
	 */
	public void updateCal(Calendar cal){
		_curCal = cal;
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
	}

	/**
	 * Reads the static age, so it shows 0 until phase has run. The fraction of a day is split into
	 * whole hours, and minutes modulo 60: 7.3826 days gives 7 days, 9 hours, 10 minutes.
	 */
	public String getMoonAgeAsDays(){
		int days = (int)_moonAgeAsDays;
		double fract = _moonAgeAsDays - Math.floor(_moonAgeAsDays);
		int hours = (int)(fract * 24);
		fract = _moonAgeAsDays - Math.floor(_moonAgeAsDays);
		int minutes = ((int)(fract * (24 * 60)) % 60);

		return days + ((days == 1)? " day, " : " days, ") +
				hours + ((hours == 1)? " hour, " : " hours, ") +
				minutes + ((minutes == 1)? " minute" : " minutes");
	}

	/**
	 * Whole hours of the default zone's raw offset, which excludes daylight saving; integer
	 * division truncates, so +5:30 gives 5.
	 */
	public int getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return (tz.getRawOffset()/1000)/60/60;
	}

	public static int SGN(double i) {
		if(i < 0) return -1;
		if (i > 0) return 1;
		return 0;
	}

	// ritorna radianti in gradi
	public static double TODEG(double rad) {
		return rad * (180 / Math.PI);
	}

	// gradi in radianti
	public static double TORAD(double deg) {
		return deg * (Math.PI / 180);
	}

	/**
	 * Arctangent approximation: the argument is reduced below pi/12 and a rational fit is applied.
	 */
	public static double atan(double x) {
		final double atan_tq1 = 0.55913709;
		final double atan_tq2 = 1.4087812;
		final double atan_tq3 = 0.60310579;
		final double atan_tq4 = 0.05160454;
		final double pi_over_six = .52359877559829887308;  // PI / 6
		final double sqrt3 = 1.7320508075688772;
		final double pi_over_two = 1.5707963267948966135;
		final boolean sign = (x < 0);

		if (sign) x = -x; // atan(-x) = -atan(x)
		final boolean transform = x > 1;
		if (transform) x = 1/x;  // atan(x) = pi/2 - atan(1/x)
		int scale = 0;
		while (x > (pi_over_six / 2)) { // reduce by 30 degrees until below pi/12
			// Applies atan(x) = pi/6 + atan((x*sqrt3 - 1)/(x + sqrt3)), and scale counts each
			// 30-degree step so the loop below can add them back.
			x = (x * sqrt3 - 1) * (1/(x + sqrt3));
			++scale;
		}
		final double X_sq = x * x;
		double Y = x * (atan_tq1 / (atan_tq2 + X_sq) + atan_tq3 - atan_tq4 * X_sq);
		while (scale-- > 0) {
			Y += pi_over_six;
		}
		if (transform) {
			Y = pi_over_two - Y;
		}
		if (sign) return -Y;
		return Y;
	}

	/** Convert broken calendar date to Julian Day Number. */
	public static double calendarToJD(Calendar cal) {
		long year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hrs = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// January and February count as months 13 and 14 of the previous year
		int m = month + 1;
		long y;
		if (m <= 2) {
			y = year - 1L;
			m += 12;
		} else {
			y = year;
		}
		// Gregorian correction from 5 October 1582 on
		final int B;
		// month is zero-based here, so 9 is October.
		if (year >= 1582L && (year != 1582L || month >= 9 && (month != 9 || day >= 5))) {
			// y = 2024 gives A = 20 and B = 2 - 20 + 5 = -13.
			final int A = (int) (y / 100L);
			B = 2 - A + (A / 4);
		} else {
			B = 0;
		}

		final double a2 = y + 4716L;
		final double b2 = m + 1;
		// For 1 January 2000 at 12:00: y = 1999 and m = 13, so a2 = 6715 and b2 = 14, and C =
		// 2452653 + 428 + 1 - 13 = 2453069.
		final double C = ((long) (a2 * 365.25)) + ((int)(b2 * 30.6001)) + day + B;
		final double D = sec + (min + hrs * 60L) * 60L;
		// The calendar fields are read as local clock time with no zone adjustment; the example
		// gives 2453069 - 1524.5 + 0.5 = 2451545.0.
		return C - 1524.5 + D / 86400.0;
	}
}
