// Plain stand-in for the outside location SDK's client, written for this project.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports one location to its listeners after start(), posted on the main looper: the device's
 * newest last known location, or the stand-in position when the device has none.
 */
public class LocationClient {
    /**
     * Reported when the device knows no location (Tiananmen Square, Beijing).
     */
    private static double standInLatitude = 39.908823;
    private static double standInLongitude = 116.397470;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    /**
     * Sets the position reported when the device knows no location.
     */
    public static void setStandInLocation(double latitude, double longitude) {
        standInLatitude = latitude;
        standInLongitude = longitude;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            // One report per start, ignoring scanSpan, unlike the SDK, which repeats every
            // scanSpan milliseconds.
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // No location permission: the provider is skipped.
                }
            }
        }
        if (best != null) {
            // Raw device coordinates; the option's coorType is not applied, unlike the SDK.
            return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), best.getBearing());
        }
        return new BDLocation(standInLatitude, standInLongitude, 0, 0);
    }
}
