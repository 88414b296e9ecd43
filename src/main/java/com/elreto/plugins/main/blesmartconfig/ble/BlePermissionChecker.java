/*
 * Static helpers that report and request the three prerequisites for BLE scanning: Bluetooth on,
 * fine-location permission granted, and a location provider enabled. The request methods only open
 * system screens or the permission dialog; none waits for or returns the user's answer, so the
 * state has to be read again with getBleSettings.
 */
package com.elreto.plugins.main.blesmartconfig.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class BlePermissionChecker {

    /**
     * These three strings are the JSON keys of the object built by getBleSettings.
     */
    protected static String BLE_ENABLED = "ble_enabled";
    protected static String LOCATION_SERVICE = "location_service";
    protected static String LOCATION_PERMISSION= "location_permission";
    /**
     * Request code for the permission dialog; the answer is delivered to the activity's
     * onRequestPermissionsResult.
     */
    private static int REQUEST_PERMISSION_LOCATION = 10014;

    @TargetApi(23)
    public static JSONObject getBleSettings(Context context) {
        try {
            JSONObject bleSettingsObj = new JSONObject();

            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                bleSettingsObj.put(BLE_ENABLED, true);
            }
            else {
                bleSettingsObj.put(BLE_ENABLED, false);
            }

            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                bleSettingsObj.put(LOCATION_PERMISSION, true);
            } else {
                bleSettingsObj.put(LOCATION_PERMISSION, false);
            }

            if (isLocationEnable(context)) {
                bleSettingsObj.put(LOCATION_SERVICE, true);
            }
            else {
                bleSettingsObj.put(LOCATION_SERVICE, false);
            }

            return bleSettingsObj;
        }
        catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true when either the network provider or the GPS provider is enabled.
     */
    private static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            return true;
        }
        return false;
    }

    public static void requestTurnOnBluetooth(Context context) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Opens the system prompt for turning Bluetooth on.
        context.startActivity(enableBtIntent);
    }

    public static void setLocationService(Context context) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(locationIntent);
    }

    /**
     * The context must be an Activity, which the plugin satisfies by passing
     * cordova.getActivity().
     */
    @TargetApi(23)
    public static void requestLocationPermission(Context context) {
        ((Activity) context).requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
    }
}
