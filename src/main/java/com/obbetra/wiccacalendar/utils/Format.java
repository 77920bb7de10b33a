/*
 * Builds fixed-width text from numbers by rounding, padding with a chosen character to a minimum
 * width and optionally appending a trailing character. The log helpers print aligned label = value
 * lines to standard output, and each numeric overload ends in the double or long formatter.
 */
package com.obbetra.wiccacalendar.utils;

import java.util.Arrays;

public class Format {

	public static final char NO_CHAR = 0;

	/**
	 * Joins each element's padded text with no separator, so the width given by less is what keeps
	 * the columns apart.
	 */
	public static String format(double[] x, char padChar, int less, int rightDigits, char sign)
	{
		StringBuffer y = new StringBuffer();
		for (int i=0; i<x.length; i++)
		{
			y.append(format(x[i], padChar, less, rightDigits, sign));
		}
		return y.toString();
	}
	
	public static String format(double[] x, int less, int rightDigits)
	{
		return format(x, ' ', less, rightDigits, NO_CHAR);
	}
	
	public static String format(double x,char padChar,int less){
		return format(x,padChar,less,0,NO_CHAR);
	}
	
	/**
	 * less sets the minimum width: a positive value pads on the left, a negative one pads on the
	 * right to -less, so less = -6 turns 12 into "12    ". The minus sign is written before
	 * padding, so left padding lands in front of it, and sign is appended after padding and does
	 * not count toward the width.
	 */
	public static String format(double x,char padChar,int less,int rightDigits,char sign)
	{
		StringBuffer y = new StringBuffer();
		// Values a long cannot hold are printed as Java renders them, because the casts below
		// would clamp them.
		if ( Double.isInfinite(x) || Double.isNaN(x) || (x>0 && x>Long.MAX_VALUE) || (x<0 && x<Long.MIN_VALUE) ) {
			y.append(String.valueOf(x));
		} else {
			if(x<0) {
				y.append('-');
				x=-x;
			}
			if (rightDigits == 0) {
				y.append((long) (x + 0.5));
			} else {
				double a = 1;
				double b = 1.0 / 2;
				for (int i = 0; i < rightDigits; i++) {
					a = a * 10;
					b = b / 10;
				}
				// Adding half a unit of the last digit rounds half up: rightDigits = 2 gives a =
				// 100 and b = 0.005, so 3.14159 becomes 3.14659, integer part 3, fraction 14,
				// printing 3.14.
				x = x + b;
				long c = (long) x;
				y.append(c);
				y.append('.');
				// The fraction is zero-padded to rightDigits characters, so 3.05 prints as 3.05
				// and not 3.5.
				y.append(format((long) ((x - c) * a), '0', rightDigits));
			}
		}
		if(less<0) {
			for(int i=-less; y.length()<i;)
				y.append(padChar);
		} else {
			for(int i=less; y.length()<i;)
				y.insert(0, padChar);
		}
		if(sign != NO_CHAR)
		{
			y.append(sign);
		}
		return y.toString();
	}
	
	public static String format(double x,int less,int rightDigits)
	{
		return format(x,' ',less,rightDigits,NO_CHAR);
	}

	public static String format(int x, char padChar, int less)
	{
		return format((long) x, padChar, less, NO_CHAR);
	}
	public static String format(int x, char padChar, int less, char sign)
	{
		return format((long) x, padChar, less, sign);
	}
	
	public static String format(int x,int less)
	{
		return format((long) x, ' ', less, NO_CHAR);
	}
	
	public static String format(long x, char padChar, int less, char sign)
	{
		StringBuffer y = new StringBuffer(Long.toString(x));
		if(less<0) {
			for(int i=-less; y.length()<i;)
				y.append(padChar);
		} else {
			for(int i=less; y.length()<i;)
				y.insert(0, padChar);
		}
		if(sign != NO_CHAR)
		{
			y.append(sign);
		}
		return y.toString();
	}
	
	public static String format(long x,int less)
	{
		return format(x, ' ', less, NO_CHAR);
	}
	
	public static String format(String label, double value) {
		StringBuffer buffer = new StringBuffer(label);
		for(int i=14; buffer.length()<i;) buffer.insert(0, ' ');
		return buffer.toString() + " = " + format(value,12,8);
	}

	public static void log(String label, double[] values) {
		StringBuffer buffer = new StringBuffer(label);
		for(int i=12; buffer.length()<i;) buffer.insert(0, ' ');
		System.out.println(buffer + " = " + format(values,12,6));
	}

	public static void log(String label, int[] values) {
		log(label, Arrays.toString(values));
	}

	public static void log(String label, double value) {
		System.out.println(format(label, value));
	}

	public static void log(String label, int value) {
		log(label, format(value,6));
	}

	public static void log(String label, String value) {
		StringBuffer buffer = new StringBuffer(label);
		for(int i=12; buffer.length()<i;) buffer.insert(0, ' ');
		buffer.append(" = " + value);
		System.out.println(buffer);
	}
}
