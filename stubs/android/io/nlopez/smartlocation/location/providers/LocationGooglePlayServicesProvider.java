// Replacement for the smartlocation library: names the provider; updates come from Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

public class LocationGooglePlayServicesProvider {

    /** No Play services settings dialog exists here: the flag changes nothing. */
    public void setCheckLocationSettings(boolean check) {
    }
}
