/*
 * Resolves a promise with the device's longitude and latitude as a map with "lng" and "lat".
 * doGeoGet first makes sure fine or coarse location permission is held, asking through Permission
 * and calling itself again once that request resolves. It then picks a provider with getProvider
 * and answers at once from the last known fix, or else registers a listener whose first update
 * settles the promise. An exception thrown along the way rejects the promise.
 */
package com.pellaro.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.support.Permission;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UtilsGeo {

    /**
     * Set only when no last known location exists; each later call that has to wait for a fix
     * replaces it.
     */
    private static LocationListener locationListener;

    /**
     * Returns as soon as the work is started; the promise may be settled later, from the
     * permission callback or from the location listener.
     */
    public static void doGeoGet(Promise promise) {
        try {
            // The permission request is made only when both fine and coarse are denied; holding
            // either one is enough to go on.
            if (ActivityCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Permission permission = new Permission();
                // Adapter promise: a successful grant reruns doGeoGet from the top, so the
                // permission check runs again. Every reject overload passes its arguments
                // unchanged to the caller's promise, and "GEO" is the tag handed to doRequest.
                permission.doRequest(new Promise() {
                    @Override
                    public void resolve(@Nullable Object value) {
                        doGeoGet(promise);
                    }

                    @Override
                    public void reject(String code, String message) {
                        promise.reject(code, message);
                    }

                    @Override
                    public void reject(String code, Throwable throwable) {
                        promise.reject(code, throwable);
                    }

                    @Override
                    public void reject(String code, String message, Throwable throwable) {
                        promise.reject(code, message, throwable);
                    }

                    @Override
                    public void reject(Throwable throwable) {
                        promise.reject(throwable);
                    }

                    @Override
                    public void reject(Throwable throwable, WritableMap userInfo) {
                        promise.reject(throwable, userInfo);
                    }

                    @Override
                    public void reject(String code, @Nonnull WritableMap userInfo) {
                        promise.reject(code, userInfo);
                    }

                    @Override
                    public void reject(String code, Throwable throwable, WritableMap userInfo) {
                        promise.reject(code, throwable, userInfo);
                    }

                    @Override
                    public void reject(String code, String message, @Nonnull WritableMap userInfo) {
                        promise.reject(code, message, userInfo);
                    }

                    @Override
                    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                        promise.reject(code, message, throwable, userInfo);
                    }

                    @Override
                    public void reject(String code) {
                        promise.reject(code);
                    }
                }, "GEO");
                // Returning here leaves the caller's promise to be settled through the adapter
                // above.
                return;
            }
            LocationManager locationManager = (LocationManager) MainActivity.activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                promise.reject(new Throwable("没有定位器可用"));
                return;
            }
            // Null only when GPS and network are both disabled and the list of enabled providers
            // is empty.
            String provider = getProvider(locationManager);
            if (provider == null) {
                promise.reject("NO_PROVIDER", "没有可用的位置提供器");
                return;
            }
            // A cached fix answers without waiting for a new reading; its age is not checked.
            Location location = locationManager.getLastKnownLocation(provider);
            System.out.println("doGetGeo provider:" + provider);
            if (location != null) {
                WritableMap map = Arguments.createMap();
                map.putDouble("lng", location.getLongitude());
                map.putDouble("lat", location.getLatitude());
                promise.resolve(map);
            } else {
                // The done flag makes a callback that arrives after the first one return early, so
                // the promise is resolved once.
                locationListener = new LocationListener() {
                    private boolean done;

                    @Override
                    public void onLocationChanged(Location location) {
                        if (done) return;
                        // Unregistering on the first fix turns the periodic request into a single
                        // reading.
                        locationManager.removeUpdates(this);
                        done = true;
                        WritableMap map = Arguments.createMap();
                        map.putDouble("lng", location.getLongitude());
                        map.putDouble("lat", location.getLatitude());
                        promise.resolve(map);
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
                // Asks for updates every 2000 ms or 1 m of movement; the listener above uses only
                // the first one.
                locationManager.requestLocationUpdates(provider, 2000, 1, locationListener);
            }
        } catch (Exception e) {
            promise.reject(e);
        }

    }

    /**
     * Prefers GPS, then network, then the first enabled provider in the list; for example, with
     * GPS off and network on it returns the network provider without reading the list.
     */
    private static String getProvider(LocationManager locationManager) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        List<String> list = locationManager.getProviders(true);
        if (list.size() == 0) return null;
        return list.get(0);
    }

    private static void startListen(LocationManager locationManager, String provider) {

    }
}
