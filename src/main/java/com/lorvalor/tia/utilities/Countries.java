package com.lorvalor.tia.utilities;

import java.util.Locale;
import java.util.TreeSet;

/**
 * English names of the countries, as Geocoder gives them, in alphabetical order.
 */
public class Countries {

	public static String[] country;

	static {
		TreeSet<String> names = new TreeSet<>();
		for (String code : Locale.getISOCountries()) {
			names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		}
		country = names.toArray(new String[0]);
	}
}
