/*
 * Main screen that drives one WifiNetworksCollector: the options menu starts and stops collecting,
 * clears the data or opens an export dialog, and each scan result refreshes the on-screen counters
 * through a listener. Starting (unless the noGPSCollect preference is set) needs fine-location
 * permission, and exporting needs storage permission. When a permission must be requested, the
 * pending action resumes in onRequestPermissionsResult, matched by its request code. Export
 * settings are kept in fields so they outlive that round trip. The start and stop menu items are
 * toggled from the collector's active state after each change.
 */
package net.ixvoria.wificollector;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements CustomAlterDialogListener {

    /**
     * Stays null until onCreateOptionsMenu runs; updateMenu skips all work while it is null, so
     * calls made before the menu is inflated are harmless.
     */
    private Menu menu = null;
    /**
     * Request codes that tell onRequestPermissionsResult whether the grant should resume
     * collecting or exporting.
     */
    public static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 10;
    public static final int MY_PERMISSION_WRITE_FILE = 11;

    /**
     * Choices copied from the export dialog and held here across the permission request, so
     * continueExport can replay them after the asynchronous grant; before any dialog they are
     * null, CSV and false.
     */
    private String exportFilename = null;
    private ExportToFileType exportFileType = ExportToFileType.CSV;
    private boolean openDefaultViewer = false;

    /**
     * Created in onCreate; every other method here assumes it is non-null.
     */
    private WifiNetworksCollector wifiNetworksCollector;

    /**
     * Replays the stored export settings; reached directly when storage permission is already
     * held, or later from onRequestPermissionsResult.
     */
    public void continueExport() {
        exportToFile(this.exportFilename, this.exportFileType, this.openDefaultViewer);
    }

    /**
     * Only ExportFileDialog is handled, and its values are stored before the permission check
     * because the export may finish in a later callback.
     */
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog instanceof ExportFileDialog) {
            ExportFileDialog exportFileDialog = (ExportFileDialog) dialog;
            this.exportFilename = exportFileDialog.filename;
            this.exportFileType = exportFileDialog.fileType;
            this.openDefaultViewer = exportFileDialog.openDefaultViewer;

            // The result of this request arrives with MY_PERMISSION_WRITE_FILE, which routes it to
            // continueExport.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The export continues in onRequestPermissionsResult once the permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                        MY_PERMISSION_WRITE_FILE);
            } else {
                // Permission has already been granted
                continueExport();
            }
        }
    }

    /**
     * The dialog is pre-filled with a timestamp filename in yyyyMMdd_HHmmss form, the requested
     * type and the viewer option off; the user's final choices return through
     * onDialogPositiveClick.
     */
    private void showExportFileDialog(ExportToFileType exportType ) {
        String currDateStr = DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString();

        ExportFileDialog dialog = new ExportFileDialog();
        dialog.filename = currDateStr;
        dialog.fileType = exportType;
        dialog.openDefaultViewer = false;
        // Shown with the framework fragment manager, which matches the android.app.DialogFragment
        // type taken by the listener methods.
        dialog.show(getFragmentManager(), "ExportFileDialog");
    }

    private void exportToFile(String filename, ExportToFileType exportType, boolean openDefaultViewer) {
        wifiNetworksCollector.exportToFile(filename, exportType, openDefaultViewer);
    }


    /**
     * Created as a field initializer, so it already exists when onCreate registers it; each scan
     * result refreshes the counters and location.
     */
    WifiNetworksCollectorEventListener scanListener = new WifiNetworksCollectorEventListener() {
        @Override
        public void onScanResult() {
            updateStatus();
        }
    };

    /**
     * Shows exactly one of start or stop, based on whether the collector is active; an item not
     * found in the menu is skipped.
     */
    private void updateMenu() {
        if (menu != null) {
            MenuItem mi;
            mi = menu.findItem(R.id.action_start_collect);
            if (mi != null) mi.setVisible(!wifiNetworksCollector.isActive());

            mi = menu.findItem(R.id.action_stop_collect);
            if (mi != null) mi.setVisible(wifiNetworksCollector.isActive());
        }

    }

    /**
     * Shared tail of startCollect and the location-permission callback, reached once any required
     * permission is held.
     */
    private void startCollectContinue() {
        wifiNetworksCollector.start();
        updateStatus();
        updateMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array means the request was cancelled. If the permission is denied,
        // nothing happens and the user must choose the action again. Unknown codes are ignored.
        switch (requestCode) {
            case MY_PERMISSION_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCollectContinue();
                }
                return;
            }
            case MY_PERMISSION_WRITE_FILE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continueExport();
                }
                return;
            }
        }
    }

    /**
     * Returns early when collection is already running, so a second start does not restart the
     * collector.
     */
    private void startCollect() {

        if (wifiNetworksCollector.isActive()) return;


        // With noGPSCollect set, location permission is never requested and collecting starts at
        // once.
        if (CurrentPreference.getInstance().noGPSCollect)
            startCollectContinue();
        else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Collecting starts in onRequestPermissionsResult once the permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_ACCESS_FINE_LOCATION);
            } else {
                // Permission has already been granted
                startCollectContinue();
            }
        }
    }

    private void stopCollect() {
        wifiNetworksCollector.stop();
        updateStatus();
        updateMenu();
    }

    /**
     * Copies the collector's counters into the status views; a view that is not found (for example
     * before the fragment layout exists) is skipped rather than failing.
     */
    private void updateStatus() {

        TextView textView = (TextView)findViewById(R.id.textViewCollectedNetworksValue);
        if (textView != null) textView.setText(String.valueOf(wifiNetworksCollector.networks.size()));

        textView = (TextView)findViewById(R.id.textViewCollectedOpenNetworksValue);
        if (textView != null) textView.setText(String.valueOf(wifiNetworksCollector.openNetworksCount));

        textView = (TextView)findViewById(R.id.textViewCollectedWEPNetworksValue);
        if (textView != null) textView.setText(String.valueOf(wifiNetworksCollector.wepNetworksCount));

        textView = (TextView)findViewById(R.id.textViewCollectedWPANetworksValue);
        if (textView != null) textView.setText(String.valueOf(wifiNetworksCollector.wpaNetworksCount));

        String location = "";
        // Longitude is shown before latitude, each as decimal degrees; the text stays empty until
        // the collector has a location.
        if (wifiNetworksCollector.currLocation != null)
            location = Location.convert(wifiNetworksCollector.currLocation.getLongitude(), Location.FORMAT_DEGREES) + "  ,  " +
                       Location.convert(wifiNetworksCollector.currLocation.getLatitude(), Location.FORMAT_DEGREES);
        textView = (TextView)findViewById(R.id.textViewCurrentLocationValue);
        if (textView != null) textView.setText(location);

        String satellites = "";
        // A satellite count of zero is shown as blank instead of "0".
        if (wifiNetworksCollector.satellitesCount != 0) satellites = Integer.toString(wifiNetworksCollector.satellitesCount);
        textView = (TextView)findViewById(R.id.textViewGPSSatellitesValue);
        if (textView != null) textView.setText(satellites);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The collector and its listener are set up before the layout is inflated, so they already
        // exist when the first menu or scan callback arrives.
        wifiNetworksCollector = new WifiNetworksCollector(this);
        wifiNetworksCollector.setListener(scanListener);

        setContentView(R.layout.activity_main);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops an active collector so that scanning does not outlive the activity.
        if (wifiNetworksCollector.isActive()) wifiNetworksCollector.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuObj) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menuObj);
        // Kept so later updateMenu calls can toggle the items without a menu reference being
        // passed in.
        menu = menuObj;
        updateMenu();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exit asks for confirmation only when networks have been collected; Yes finishes the
        // activity, No just dismisses the dialog.
        if (wifiNetworksCollector.networks.size() > 0) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.exit_wifi_collector_Title);
            builder.setMessage(R.string.exit_wifi_collector_message);
            builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings, start, stop and clear return true; the export items open their dialog and then
        // still fall through to the superclass call at the end.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_start_collect) {
            startCollect();
            return true;
        }
        if (id == R.id.action_stop_collect) {
            stopCollect();
            return true;
        }
        // Clearing is confirmed first; on Yes the collector is emptied and the counters are
        // redrawn so they show zero.
        if (id == R.id.action_clear) {

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.dialog_message_clear);

            builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    wifiNetworksCollector.clearAll();
                    updateStatus();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });



            // Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();

            dialog.show();

            return true;
        }

        if (id == R.id.action_export_to_file_tab_delimited) {
            showExportFileDialog(ExportToFileType.TAB_DELIMITED);
        }

        if (id == R.id.action_export_to_file_csv) {
            showExportFileDialog(ExportToFileType.CSV);
        }

        if (id == R.id.action_export_to_file_kml) {
            showExportFileDialog(ExportToFileType.KML);
        }

        if (id == R.id.action_export_to_file_html) {
            showExportFileDialog(ExportToFileType.HTML);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private void showToast(String text)
    {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    /**
     * A cancelled dialog leaves the stored export settings unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * A public no-argument constructor lets the fragment manager recreate the fragment after a
         * configuration change.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The false argument leaves attaching the view to the container to the fragment
            // manager.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
