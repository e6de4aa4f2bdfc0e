// Stand-in for the Baidu location SDK's LocationClient: on start() it reads the newest last known
// position from Android's LocationManager (off the main thread, with the city from the system
// geocoder when the option asks for it) and reports it to the listeners on the main thread; when
// there is none (or no location permission) it reports a BDLocation with TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClientOption.LocationMode;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    private void locate() {
        new Thread(() -> {
            BDLocation result = read();
            main.post(() -> {
                if (!started) return;
                for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(result);
                if (option.scanSpan >= 1000) main.postDelayed(() -> { if (started) locate(); }, option.scanSpan);
                else started = false;
            });
        }, "LocationClient").start();
    }

    private BDLocation read() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            boolean skip = LocationManager.GPS_PROVIDER.equals(provider)
                    ? !option.openGps || option.mode == LocationMode.Battery_Saving : option.mode == LocationMode.Device_Sensors;
            if (skip) continue;
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException noPermission) {
                // no location permission: this provider gives nothing
            }
        }
        BDLocation r = new BDLocation();
        if (best == null) return r;
        boolean gps = LocationManager.GPS_PROVIDER.equals(best.getProvider());
        r.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        r.latitude = best.getLatitude();
        r.longitude = best.getLongitude();
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(r.latitude, r.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    r.city = found.get(0).getLocality();
                }
            } catch (IOException geocoderUnavailable) {
                // the address stays empty; the position is still reported
            }
        }
        return r;
    }
}
