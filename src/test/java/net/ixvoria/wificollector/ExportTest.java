/*
 * Checks each export format on a fixed set of three networks collected in collect(): a name full
 * of XML and quote characters, a hidden network with an empty name, and one network scanned after
 * a GPS fix. export() fills the file dialog as a user would, grants storage access, then polls the
 * main looper until a toast appears, and hands back the path under WifiCollector in external
 * storage for the test to read. Other tests check the success and failure toasts, the viewer
 * intent and the path where storage permission is denied.
 */
package net.ixvoria.wificollector;

import static android.os.Looper.getMainLooper;
import static net.ixvoria.wificollector.AppDriver.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final AppDriver driver = new AppDriver();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "WifiCollector");

    @Before
    public void collect() {
        driver.start();
        // The first two networks are scanned before any fix, so only "located" gets coordinates;
        // stopping here keeps the list at three for every test.
        driver.scan(network("say \"hi\" & <bye>", "f4:bd:9e:00:00:01", "[ESS]", -50, 2412),
                network("", "00:11:22:33:44:55", "[WEP][ESS]", -60, 2437));
        driver.fix();
        driver.scan(network("located", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -70, 5180));
        driver.click(R.id.action_stop_collect);
    }

    @Test
    public void csvQuotesEveryFieldAndDoublesQuotes() throws Exception {
        // Splitting on CRLF drops a trailing empty piece, so four lines mean a header plus three
        // rows.
        String[] lines = read(export(R.id.action_export_to_file_csv, "nets", "nets.csv")).split("\r\n");

        assertEquals(4, lines.length);
        assertTrue(lines[0].startsWith("\"Name\",\"Address\",\"Company\",") && lines[0].endsWith(",\"Latitude\""));
        // Every field is quoted and the quotes inside the name are doubled, while the ampersand
        // and angle brackets stay as they are.
        assertTrue(lines[1].startsWith("\"say \"\"hi\"\" & <bye>\",\"F4:BD:9E:00:00:01\",\"Cisco Systems, Inc\",\"-50\""));
        // The located network comes last, with longitude before latitude, matching the order at
        // the end of the header.
        assertTrue(lines[3].endsWith(",\"34.78\",\"32.08\""));
    }

    @Test
    public void tabDelimitedHasOneRowPerNetwork() throws Exception {
        String[] lines = read(export(R.id.action_export_to_file_tab_delimited, "nets", "nets.txt")).split("\r\n");

        assertEquals(4, lines.length);
        assertEquals(13, lines[0].split("\t").length);
        // The hidden network's row: empty name and company, 2437 MHz given as channel 6, then WEP
        // in two columns.
        assertTrue(lines[2].startsWith("\t00:11:22:33:44:55\t\t-60\t2437\t6\tWEP\tWEP\tInfrastructure\tNo\t"));
    }

    @Test
    public void htmlEscapesCells() throws Exception {
        String html = read(export(R.id.action_export_to_file_html, "nets", "nets.html"));

        assertTrue(html.contains("<th>Name"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // "<tr>" occurrences, here one for each of the three networks.
        assertEquals(3, html.split("<tr>", -1).length - 1);
        assertTrue(html.contains("<td nowrap>say &quot;hi&quot; &amp; &lt;bye&gt;<td nowrap>F4:BD:9E:00:00:01"));
    }

    @Test
    public void kmlPlacesLocatedNetworksAndNamesHiddenOnesByAddress() throws Exception {
        String kml = read(export(R.id.action_export_to_file_kml, "nets", "nets.kml"));

        // Networks without a fix still get a placemark, with empty coordinates, and the hidden one
        // is named by its address.
        assertEquals(3, kml.split("<Placemark>", -1).length - 1);
        assertTrue(kml.contains("<name>say &quot;hi&quot; &amp; &lt;bye&gt;</name>"));
        assertTrue(kml.contains("<name>00:11:22:33:44:55</name>"));
        assertTrue(kml.contains("<coordinates>34.78,32.08</coordinates></Point>"));
        assertTrue(kml.contains("<coordinates></coordinates></Point>"));
        assertTrue(kml.contains("<tr><td>Security</td><td><font color=\"#004000\">WPA2-PSK</font></td></tr>"));
    }

    @Test
    public void namedFileKeepsItsExtensionOnceAndOpensInTheViewer() {
        // A name that already ends in .csv must not get a second extension.
        File file = export(R.id.action_export_to_file_csv, "mine.csv", "mine.csv");

        assertTrue(file.exists());
        assertEquals(driver.app.getString(R.string.export_file_success_message), ShadowToast.getTextOfLatestToast());
        Intent viewer = startedViewer();
        assertEquals(Uri.fromFile(file), viewer.getData());
        // The type is looked up from the file extension through MimeTypeMap.
        assertEquals("text/comma-separated-values", viewer.getType());
    }

    @Test
    public void deniedStoragePermissionWritesNothing() {
        // No permission is granted here, so the export waits for the result passed in below, and
        // two denials must leave no file behind.
        exportDialog(R.id.action_export_to_file_csv, "denied", false);
        driver.activity.onRequestPermissionsResult(MainActivity.MY_PERMISSION_WRITE_FILE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertFalse(new File(folder, "denied.csv").exists());
    }

    @Test
    public void unopenableFileShowsFailureAndOpensNoViewer() {
        // The slashes point into folders that do not exist under WifiCollector, so the file cannot
        // be opened for writing.
        export(R.id.action_export_to_file_kml, "no/such/folder", "no/such/folder.kml");

        assertEquals(driver.app.getString(R.string.export_file_fail_message), ShadowToast.getTextOfLatestToast());
        assertNull(startedViewer());
    }

    /** Fills the export dialog as a user would and presses OK. */
    private void exportDialog(int menuItemId, String name, boolean openViewer) {
        driver.click(menuItemId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.exportFilename)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.checkBoxOpenDefaultViewer)).setChecked(openViewer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Exports with the viewer box ticked and storage permission granted, waits for the export
     * thread's toast, and gives the file that the export should have written.
     */
    private File export(int menuItemId, String name, String expectedFile) {
        // Granting before the dialog lets the export go ahead without a permission result being
        // passed in.
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        exportDialog(menuItemId, name, true);
        // Polls for up to 500 rounds of 10 ms, idling each time so that a toast posted to the main
        // looper is shown; the path is returned whether or not the file was written.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        return new File(folder, expectedFile);
    }

    private Intent startedViewer() {
        // Drains Robolectric's queue of started intents and returns the first view intent, or
        // null; any intents taken before it are gone for later calls.
        for (Intent started; (started = shadowOf(driver.app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) return started;
        }
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
