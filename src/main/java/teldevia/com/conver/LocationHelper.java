/*
 * Wraps Android's geocoder and location manager. Two lookup methods turn coordinates, or a place
 * name, into an address, and startTracking requests updates from the network and GPS providers.
 * Each update goes to a ProviderListener, which records it, forwards it to the LocationCallback
 * taken from the context, and then unregisters both listeners, so tracking normally stops after
 * the first fix. startTracking must run before any update arrives, because it sets the callback
 * and the location manager that the listeners use.
 */
package teldevia.com.conver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import teldevia.com.conver.callbacks.LocationCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationHelper {
    Context context;
    LocationManager locationManager;
    /**
     * Set by startTracking from the context, so the context must implement LocationCallback or
     * that cast fails.
     */
    LocationCallback callback;

    //Define listeners array
    ProviderListener[] listeners;

    public LocationHelper(Context context) {
        locationManager = null;
        listeners = new ProviderListener[]{
                new ProviderListener("gps"),
                new ProviderListener("network")
        };
        this.context = context;
    }

    /**
     * Returns the first address for the coordinates, or null when the geocoder throws an
     * IOException or finds no match.
     */
    public final Address reverseGeocode(double latitude, double longitude) {
        Address result = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    // Only get first result
                    1
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            result = addresses.get(0);
        }

        return result;
    }

    /**
     * Same lookup as reverseGeocode but by place name; for example, a name with no match gives an
     * empty list and so returns null.
     */
    public final Address geocodeAddress(final String locationName) {
        Address result = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocationName(locationName, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            result = addresses.get(0);
        }

        return result;
    }

    /**
     * Only option 1 triggers the GPS check. The dialog is non-cancelable, so the user must press
     * Enable or Cancel, yet the update requests below run at once without waiting for that choice.
     */
    public final void startTracking(int option) {
        callback = (LocationCallback) context;

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        //Check if GPS enabled
        if (option == 1 && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                    .setMessage("GPS is disabled in your device. Would you like to enable it?");
            alertBuilder.P.mCancelable = false;
            EnableSettingsListener enableSettingsListener = new EnableSettingsListener(LocationHelper.this);
            alertBuilder.P.mPositiveButtonText = "Enable";
            alertBuilder.P.mPositiveButtonListener = enableSettingsListener;
            CancelDialogListener cancelDialogListener = new CancelDialogListener(LocationHelper.this);
            alertBuilder.P.mNegativeButtonText = "Cancel";
            alertBuilder.P.mNegativeButtonListener = cancelDialogListener;
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }//if

        try {
            // Asks for updates at most every 1000 ms and after 10 m of movement. A
            // SecurityException from missing permission or an IllegalArgumentException from an
            // absent provider is swallowed, so that provider simply sends nothing.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1000,
                    10,
                    listeners[1]
            );
        } catch (SecurityException ignored) {
        } catch (IllegalArgumentException ignored) {
        }

        //Request updates from GPS provider
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    10,
                    listeners[0]
            );
        } catch (SecurityException ignored) {
        } catch (IllegalArgumentException ignored) {
        }
    }//startTracking()

    // Private Listener class
    private final class ProviderListener implements LocationListener {
        Location lastLocation;

        public ProviderListener(String provider) {
            lastLocation = new Location(provider);
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Copies the fix into this listener's own Location object, which was created with the
            // provider name.
            lastLocation.set(location);
            //Send location back to calling activity
            callback.onLocation(location);
            final LocationHelper helper = LocationHelper.this;

            // Verify this function is called after startTracking is called
            if (helper.locationManager != null) {
                // Removes both listeners, not just this one, so the first fix from either provider
                // ends all tracking. If fine-location permission is not granted, the loop returns
                // before removing any listener and updates keep coming.
                for (int i = 0; i < helper.listeners.length; i++) {
                    try {
                        // Verify the application has the proper permissions
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Permission not granted
                            return;
                        }

                        // Remove listener
                        helper.locationManager.removeUpdates(helper.listeners[i]);
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }//inner class ProviderListener
}//class LocationHelper
