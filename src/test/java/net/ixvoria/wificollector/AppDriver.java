package net.ixvoria.wificollector;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/**
 * Drives MainActivity through its menu as a user would, with Robolectric's shadows as the Wi-Fi
 * radio and the GPS.
 */
class AppDriver {
    final Application app = RuntimeEnvironment.getApplication();
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    Menu menu() {
        return ReflectionHelpers.getField(activity, "menu");
    }

    WifiNetworksCollector collector() {
        return ReflectionHelpers.getField(activity, "wifiNetworksCollector");
    }

    void click(int menuItemId) {
        menu().performIdentifierAction(menuItemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Start from the menu, with the location permission granted at the prompt. */
    void start() {
        click(R.id.action_start_collect);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSION_ACCESS_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
    }

    /**
     * One scan broadcast. The receiver asks for the next scan, which Robolectric answers with
     * another broadcast while results are set, so only the first is delivered with them.
     */
    void scan(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(getMainLooper()).runOneTask();
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        shadowOf(getMainLooper()).idle();
    }

    /** A GPS fix at 34.78 E, 32.08 N. */
    void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(34.78);
        fix.setLatitude(32.08);
        gps.simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    static ScanResult network(String ssid, String bssid, String capabilities, int level, int frequency) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, frequency);
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
