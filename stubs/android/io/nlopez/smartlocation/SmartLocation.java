// Replacement for the smartlocation library: a thin layer over Android's LocationManager
// (last known location, start and stop of updates per Context); activity recognition keeps its
// listener per Context until stopped, but never reports.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    /** The running updates of each Context, so that with(context).location().stop() ends them. */
    private static final Map<Context, LocationListener> RUNNING = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    /**
     * The provider argument is ignored: updates come from Android's LocationManager, where the
     * library would use the Google Play Services fused provider.
     */
    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(context);
    }

    public ActivityRecognitionControl activity() {
        return new ActivityRecognitionControl(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The flag is ignored; the library's builder turns its own logger on or off with it.
         */
        public Builder logging(boolean logging) {
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context);
        }
    }

    public static class LocationControl {
        private final Context context;
        private final LocationManager manager;
        private LocationParams params = LocationParams.BEST_EFFORT;

        LocationControl(Context context) {
            this.context = context;
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /** Updates of every provider but the passive one go to the listener on the main thread. */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationListener forward = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                for (String provider : manager.getAllProviders()) {
                    if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                        // Each non-passive provider gets its own request, so GPS and network fixes
                        // both reach the listener, unlike the library's single fused stream.
                        manager.requestLocationUpdates(provider, params.interval, params.distance, forward, Looper.getMainLooper());
                    }
                }
                RUNNING.put(context, forward);
            } catch (SecurityException noPermission) {
                manager.removeUpdates(forward);
            }
        }

        public void stop() {
            LocationListener running = RUNNING.remove(context);
            if (running != null) {
                manager.removeUpdates(running);
            }
        }

        /** The newest last known location of all providers, or null. */
        public Location getLastLocation() {
            Location last = null;
            try {
                for (String provider : manager.getAllProviders()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
            } catch (SecurityException noPermission) {
                return null;
            }
            return last;
        }
    }

    /** No activity recognition on this device: the listener is held until stop(), never called. */
    public static class ActivityRecognitionControl {
        private static final Map<Context, OnActivityUpdatedListener> LISTENING = new WeakHashMap<>();
        private final Context context;

        ActivityRecognitionControl(Context context) {
            this.context = context;
        }

        public void start(OnActivityUpdatedListener listener) {
            LISTENING.put(context, listener);
        }

        public void stop() {
            LISTENING.remove(context);
        }
    }
}
