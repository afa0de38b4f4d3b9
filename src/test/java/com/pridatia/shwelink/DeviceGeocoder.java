/*
 * Robolectric shadow for android.location.Geocoder: every getFromLocation call returns one Address
 * with a fixed line, region and postal code, echoing the requested coordinates and ignoring
 * maxResults.
 */
package com.pridatia.shwelink;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the device's geocoder for the map screens: one address for any point. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Package-visible so tests can compare shown text against it.
     */
    static final String ADDRESS = "12 Market Road, Yangon";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, ADDRESS);
        a.setAdminArea("Yangon Region");
        a.setPostalCode("11181");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return Collections.singletonList(a);
    }
}
