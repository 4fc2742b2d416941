/*
 * Robolectric shadow for Geocoder that answers from the four towns in PLACES. getFromLocation
 * returns every town within 0.3 degrees of the point in both latitude and longitude, and
 * getFromLocationName matches the text before the first comma as a case-insensitive prefix of a
 * town name; both build their results through address. isPresent always reports true, so code that
 * checks it goes on to call the lookups.
 */
package com.lorvalor.tia;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The host's geocoding service for tests: a few Kenyan towns, found by name or by position. */
@Implements(Geocoder.class)
public class FakeGeocoder {
    /**
     * Each row is locality, latitude and longitude in that order, with the numbers boxed as
     * Double; address and both lookups cast by position.
     */
    static final Object[][] PLACES = {{"Nairobi", -1.2864, 36.8172}, {"Nakuru", -0.3031, 36.0800}, {"Mombasa", -4.0435, 39.6682}, {"Kisumu", -0.0917, 34.7680}};

    static Address address(Object[] place) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality((String) place[0]);
        address.setCountryName("Kenya");
        address.setLatitude((Double) place[1]);
        address.setLongitude((Double) place[2]);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            // Any two towns are more than 0.6 degrees apart in at least one coordinate, so a point
            // matches at most one; (-1.2864, 36.8172) gives only Nairobi. maxResults is not
            // applied here.
            if (Math.abs((Double) place[1] - latitude) < 0.3 && Math.abs((Double) place[2] - longitude) < 0.3) found.add(address(place));
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        // "Nak, Kenya" becomes "nak" and finds Nakuru; an empty town part matches every place, up
        // to maxResults.
        String town = name.split(",")[0].trim().toLowerCase(Locale.ENGLISH);
        for (Object[] place : PLACES) {
            if (((String) place[0]).toLowerCase(Locale.ENGLISH).startsWith(town) && found.size() < maxResults) found.add(address(place));
        }
        return found;
    }
}
