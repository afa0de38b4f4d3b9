// Replacement for the smartlocation library: how often location updates are asked for.
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    /** Updates at most every 2.5 s and after 10 m of movement. */
    public static final LocationParams BEST_EFFORT = new LocationParams(2500, 10);

    public final long interval;
    public final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }
}
