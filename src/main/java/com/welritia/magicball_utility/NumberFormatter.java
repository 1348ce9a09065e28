/*
 * Turns numeric strings into display text. Values of a million or more become a scaled figure with
 * an M or B suffix, and smaller values are grouped using the en-IN currency format.
 */
package com.welritia.magicball_utility;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class NumberFormatter{
	
	public static double roundTwoDecimals(double d){
		// US symbols force '.' as the separator, so Double.valueOf can parse the result under any
		// default locale.
		DecimalFormat twoDForm = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}
	
	public static String formatCompact(String number){
		long num  = Long.parseLong(number);
		String value = "";
		if(num >= 1000000){
			String suffix = "";
			double scaled = 0.;
			if(num >= 1000000000){
				scaled = (double) num/ 1000000000;
				suffix = " B";
			}else if(num >= 1000000){
				scaled = (double) num/ 1000000;
				suffix = " M";
			}
			
			// A scaled value with no fraction prints with one decimal, so 3000000 gives "3.0 M".
			// Any other value is rounded to two places, so 1234567 gives "1.23 M".
			if( (((scaled * 10d)% 10d) == 0d)){
				value = (scaled * 10d)/10d + suffix;
			}else{
				value = roundTwoDecimals(scaled) + suffix;
			}

		}else{
			value =  formatIndianNumber(number);
		}
		return value;
	}
	
	public static String formatIndianNumber(String number){
		BigInteger amount = new BigInteger(number);
		Locale locale    = new Locale("en", "IN");
		DecimalFormat f  = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
		DecimalFormatSymbols fs = f.getDecimalFormatSymbols();
		fs.setCurrencySymbol("");
		f.setDecimalFormatSymbols(fs);
		// With the currency symbol blanked, everything from the first '.' onward is dropped, and
		// then all whitespace is removed, leaving only the grouped whole digits.
		String value     = f.format(amount).split(Pattern.quote("."))[0].replaceAll("\\s+","");
		return value;
	}
}
