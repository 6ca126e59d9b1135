/*
 * Runs the collector end to end through AppDriver: each test starts collection from the menu,
 * feeds scan broadcasts and GPS fixes, then reads the counter views or the collector's list of
 * networks. The tests cover how repeated networks are merged and counted, how the settings filters
 * drop networks, the refused-permission and failed-scan paths, location tagging, and the
 * confirmation dialogs on leaving or clearing. Dialogs are answered through ShadowAlertDialog, and
 * the main looper is idled after each step so posted work has run before the assertions.
 */
package net.ixvoria.wificollector;

import static android.os.Looper.getMainLooper;
import static net.ixvoria.wificollector.AppDriver.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity, Wi-Fi
     * shadow and GPS shadow from its own AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void scanIsCountedBySecurityWithStrongestRepeatAndVendor() {
        driver.start();
        assertTrue(driver.menu().findItem(R.id.action_stop_collect).isVisible());
        assertFalse(driver.menu().findItem(R.id.action_start_collect).isVisible());

        // Six results but five addresses: "twice" repeats one BSSID at -80 and then -40, so the
        // total is 5, with one open network ([ESS] only), one WEP and three WPA (home, home5,
        // twice).
        driver.scan(network("cafe", "f4:bd:9e:00:00:01", "[ESS]", -50, 2412),
                network("old", "00:11:22:33:44:55", "[WEP][ESS]", -60, 2437),
                network("home", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -70, 2462),
                network("home5", "00:11:22:33:44:77", "[WPA2-PSK-CCMP][ESS]", -65, 5180),
                network("twice", "00:11:22:33:44:88", "[WPA-PSK-TKIP][ESS]", -80, 2412),
                network("twice", "00:11:22:33:44:88", "[WPA-PSK-TKIP][ESS]", -40, 2412));

        assertEquals("5", driver.text(R.id.textViewCollectedNetworksValue));
        assertEquals("1", driver.text(R.id.textViewCollectedOpenNetworksValue));
        assertEquals("1", driver.text(R.id.textViewCollectedWEPNetworksValue));
        assertEquals("3", driver.text(R.id.textViewCollectedWPANetworksValue));
        WifiNetworksCollector collector = driver.collector();
        // The repeated address keeps -40, the stronger reading, not the -80 that arrived first.
        assertEquals(-40, collector.findNetworkByAddress("00:11:22:33:44:88").signalLevel);
        // An upper-case address finds a network that was scanned in lower case, and an address
        // with no known vendor gives an empty company name, not null.
        assertEquals("Cisco Systems, Inc", collector.findNetworkByAddress("F4:BD:9E:00:00:01").getCompanyName());
        assertEquals("", collector.findNetworkByAddress("00:11:22:33:44:55").getCompanyName());
    }

    @Test
    public void settingsFilterOutSecurityBandAndWeakSignal() {
        // The filters go into the default shared preferences before start, and the minimum signal
        // level is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit()
                .putBoolean("network_enc_filter_wep", false)
                .putBoolean("network_band_filter_5", false)
                .putString("minimum_collect_signal_level", "-75").commit();
        driver.start();
        // Each network trips one filter at most: WEP is turned off, 5180 MHz is in the 5 GHz band,
        // and -80 is below the -75 minimum; only "near", at -70 on 2412, passes.
        driver.scan(network("old", "00:11:22:33:44:55", "[WEP][ESS]", -60, 2437),
                network("home5", "00:11:22:33:44:77", "[WPA2-PSK-CCMP][ESS]", -65, 5180),
                network("far", "00:11:22:33:44:99", "[ESS]", -80, 2412),
                network("near", "00:11:22:33:44:aa", "[ESS]", -70, 2412));

        assertEquals(1, driver.collector().networks.size());
        assertEquals("near", driver.collector().networks.get(0).networkName);
    }

    @Test
    public void deniedLocationPermissionStartsNothing() {
        // Pressing start raises the permission prompt; answering it with a denial must leave the
        // collector idle and start still offered in the menu.
        driver.click(R.id.action_start_collect);
        driver.activity.onRequestPermissionsResult(MainActivity.MY_PERMISSION_ACCESS_FINE_LOCATION,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(driver.collector().isActive());
        assertTrue(driver.menu().findItem(R.id.action_start_collect).isVisible());
    }

    @Test
    public void failedScanStartLeavesGpsOff() {
        // With startScan reporting failure, collection must not become active and no location
        // listener may be left registered.
        driver.wifi.setStartScanSucceeds(false);
        driver.start();

        assertFalse(driver.collector().isActive());
        assertTrue(driver.gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsFixAndSatellitesShowAndTagNetworks() {
        driver.start();
        driver.scan(network("before", "00:11:22:33:44:55", "[ESS]", -60, 2437));
        driver.fix();
        // Three satellites, of which only the first two are flagged as used in the fix; the screen
        // is expected to show 2.
        driver.gps.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 20, 10, 90, true, true, false, false, 0, false, 0)
                .build());
        // Idles so that any callbacks posted for the status change run before the next scan.
        shadowOf(getMainLooper()).idle();
        driver.scan(network("after", "00:11:22:33:44:66", "[ESS]", -60, 2437));

        // The location text shows longitude first, then latitude, with two spaces on each side of
        // the comma.
        assertEquals("34.78  ,  32.08", driver.text(R.id.textViewCurrentLocationValue));
        assertEquals("2", driver.text(R.id.textViewGPSSatellitesValue));
        // A network takes the fix that is current when it is scanned: "before" came ahead of any
        // fix and stays null, while "after" carries 32.08.
        assertNull(driver.collector().findNetworkByAddress("00:11:22:33:44:55").location);
        assertEquals(32.08, driver.collector().findNetworkByAddress("00:11:22:33:44:66").location.getLatitude(), 0);
    }

    @Test
    public void stopThenBackAsksBeforeLeaving() {
        driver.start();
        driver.scan(network("cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412));
        // Stopping swaps the menu back to start but keeps the collected network, so back must ask
        // first, and the activity finishes only after Yes.
        driver.click(R.id.action_stop_collect);
        assertTrue(driver.menu().findItem(R.id.action_start_collect).isVisible());

        driver.activity.onBackPressed();
        assertFalse(driver.activity.isFinishing());
        clickYes();
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void clearEmptiesCountersAndBackThenLeaves() {
        driver.start();
        driver.scan(network("cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412),
                network("old", "00:11:22:33:44:66", "[WEP][ESS]", -60, 2437));
        driver.click(R.id.action_clear);
        clickYes();

        assertEquals("0", driver.text(R.id.textViewCollectedNetworksValue));
        assertEquals("0", driver.text(R.id.textViewCollectedOpenNetworksValue));
        assertEquals("0", driver.text(R.id.textViewCollectedWEPNetworksValue));
        // Forgets the clear dialog, so the null check proves that back raised no new dialog once
        // the list was empty.
        ShadowAlertDialog.reset();
        driver.activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(driver.activity.isFinishing());
    }

    /**
     * Presses the positive button of the most recent alert, then idles so the work its handler
     * posts has run.
     */
    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
