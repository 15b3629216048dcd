/*
 * Stand-in for the Baidu location SDK's LocationClient (a device): start() reads Android's
 * LocationManager last known fix (GPS, then network), names its province and city with
 * android.location.Geocoder when that answers (else ""), and passes it to the registered
 * listeners on the main thread. With no fix there is no callback.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                if (location == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) return;
                        for (BDLocationListener l : listeners) l.onReceiveLocation(location);
                    }
                });
            }
        }).start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no such provider: no fix
        }
        if (fix == null) return null;
        String province = "", city = "";
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                if (a.getAdminArea() != null) province = a.getAdminArea();
                if (a.getLocality() != null) city = a.getLocality();
            }
        } catch (Exception e) {
            // the geocoder did not answer
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), province, city);
    }
}
