/*
 * Collects the Wi-Fi access points seen in repeated scans, tags each one with the current GPS fix,
 * and exports them to a file. start registers a broadcast receiver and begins a scan. While the
 * collector is active, each scan-results broadcast is merged by BSSID into the shared networks
 * list and the next scan is started, so scanning loops until stop clears active. Location and GPS
 * status callbacks update currLocation and satellitesCount, which later scan results read.
 * exportToFile writes a copy of the list on a background thread and posts progress and the outcome
 * back to the activity's UI thread.
 */
package net.ixvoria.wificollector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiNetworksCollector implements LocationListener,GpsStatus.Listener {
    ///////////////// Members
	
	private boolean active=false;

	private Activity activity;
	
	
	/**
	 * Holds one entry per BSSID, matched case-insensitively; the three counters count only entries
	 * that passed the filter when first added.
	 */
	public List<WifiNetworkInfo> networks;
	
	public int openNetworksCount=0;
	public int wepNetworksCount=0;
	public int wpaNetworksCount=0;
	public Location currLocation=null;
	public int satellitesCount=0;
	
	private WifiNetworksCollectorEventListener listener=null;
	
	private LocationManager locationManager=null;
	
	private Context context=null; 
	private WifiManager wifiManager;
	private WifiReceiver wifiReceiver;
	/**
	 * Reset by start and set by the first location update; with collectNetworksOnGPSAvail, scan
	 * results are dropped until it is set.
	 */
	private boolean gpsDataStarted=false;
	
	private ProgressDialog progressDialog;
	/**
	 * Written by the export thread and read by posted UI runnables, so a runnable may show a later
	 * percentage than the one that posted it.
	 */
	private int currProgress;
	
	
	
	public String filename;
	public ExportToFileType fileType;
	private boolean isOpenDefaultViewer;
	private String lastExportFilename;
	
	
	///////////////// Methods
	
	
	WifiNetworksCollector(Activity act){
		activity = act;
		context = activity.getBaseContext();
		networks = new ArrayList<WifiNetworkInfo>();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiReceiver = new WifiReceiver();
	}
	

	public boolean start(){
		gpsDataStarted = false;
		CurrentPreference.getInstance().loadPreferences(context);
		//Load MAC Addresses DB
		MACAddressCompanies.getInstance(context);
		
		if(!wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(true);
		}
		
		//register receiver before calling to startScan.
		context.registerReceiver(wifiReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		//update active var according to scanning status.
		active = wifiManager.startScan();
		
		//if wifi Manager failed to start scanning, unregister receiver and start no GPS.
		if(!active) {
			stop();
			return active;
		}
		
		satellitesCount = 0;
		
		//start gps scanning.
		if (!CurrentPreference.getInstance().noGPSCollect){
			//Take current location
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Seeds the location so results that arrive before the first update are still tagged;
			// this can be null.
			currLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Asks for updates with a minimum interval of 1000 ms and a minimum distance of 5
				// m. If GPS is disabled, nothing is registered and gpsDataStarted stays false.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,5,this);
				locationManager.addGpsStatusListener(this);
			}	
		}
		else
		{
			currLocation = null;
		}
		
		return active;
	}
	
	public void stop(){
		active = false;

		if(context != null && wifiReceiver != null) 
			context.unregisterReceiver(wifiReceiver);
		
		if(locationManager != null){
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
		}
	}

	public boolean isActive(){
		return active;
	}

	
	public void clearAll(){
		networks.clear();
		openNetworksCount=0;
		wepNetworksCount=0;
		wpaNetworksCount=0;	
	}
	
	public void setListener(WifiNetworksCollectorEventListener listener) {
		this.listener = listener;
	}


	/**
	 * Each disabled preference rejects the matching networks, and a mixed WPA/WPA2 mode is
	 * rejected if either of its flags is off. A minimum of 0 turns off the signal check; with -80,
	 * a -85 dBm network is rejected.
	 */
	private boolean checkFilter(WifiNetworkInfo network){
		CurrentPreference pref = CurrentPreference.getInstance();
		
		if(!pref.collectOpenedNetworks && network.security==WifiNetworkInfoSecurity.OPEN)  return false;
		if(!pref.collectWEPNetworks && network.security==WifiNetworkInfoSecurity.WEP)  return false;
		if(!pref.collectWPAPSKNetworks && (network.security==WifiNetworkInfoSecurity.WPA_PSK || 
				network.security==WifiNetworkInfoSecurity.WPA_WPA2_PSK))  return false;
		if(!pref.collectWPA2PSKNetworks && (network.security==WifiNetworkInfoSecurity.WPA2_PSK || 
				network.security==WifiNetworkInfoSecurity.WPA_WPA2_PSK))  return false;
		if(!pref.collectWPAEAPNetworks && (network.security==WifiNetworkInfoSecurity.WPA_EAP ||
				network.security==WifiNetworkInfoSecurity.WPA_WPA2_EAP))  return false;
		if(!pref.collectWPA2EAPNetworks && (network.security==WifiNetworkInfoSecurity.WPA2_EAP || 
				network.security==WifiNetworkInfoSecurity.WPA_WPA2_EAP))  return false;
		if(!pref.collectAdHokNetworks && network.BSS==WifiNetworkInfoBSS.ADHOK)  return false;
		if(!pref.collectInfrastructureNetworks && network.BSS==WifiNetworkInfoBSS.INFRASTRUCTURE)  return false;
		if(!pref.collectNetworkBand5 && network.is5GHzNetwork()==true)  return false;
		if(!pref.collectNetworkBand24 && network.is5GHzNetwork()==false)  return false;
		if(pref.minimumSignalLevel!=0 && network.signalLevel<pref.minimumSignalLevel) return false;
		
		return true;
	}
	
	/**
	 * Merges one result. If stored is -60 and the new level is -70, it returns and keeps the old
	 * time and location; if the new level is -55, every field is overwritten, including the
	 * location taken from currLocation.
	 */
	private void handleSingleScanResult(ScanResult result){
		boolean isNewNetwork  = false;
		
		WifiNetworkInfo network = findNetworkByAddress(result.BSSID);
		if(network==null) {
			network = new WifiNetworkInfo();
			// The company is looked up only once, when the BSSID is first seen.
			network.company = MACAddressCompanies.getInstance(context).getCompany(result.BSSID);
			isNewNetwork = true;
		}else{
			// Keep the strongest signal level
			if(result.level < network.signalLevel) return; 
		}
		
		//update information.
		network.detectTime = new Date();
		network.address = result.BSSID.toUpperCase();
		network.networkName = result.SSID;
		network.signalLevel = result.level;
		network.frequency = result.frequency;
		network.location = currLocation;
		
		network.updateChannel();
		network.updateCapabilitiesStr(result.capabilities);
		
		
		if (isNewNetwork) {
			// The filter runs after the fields are filled because it reads security, BSS and band.
			// It applies only to new entries, so a rejected network is tried again on each scan.
			if (!checkFilter(network)) return;
			networks.add(network);

			
			// Any security other than open or WEP counts as WPA.
			if (network.security == WifiNetworkInfoSecurity.OPEN)
				openNetworksCount++;
			else if (network.security == WifiNetworkInfoSecurity.WEP)
				wepNetworksCount++;
			else
				wpaNetworksCount++;
		}
	}
	
	private void handleScanResult(List<ScanResult> scanResults) {
		for(ScanResult sr: scanResults)
			handleSingleScanResult(sr);
		
		if(listener!=null)
			listener.onScanResult();
		
	}
	
	/**
	 * Linear search, so each scan result costs time in proportion to the list size.
	 */
	public WifiNetworkInfo findNetworkByAddress(String address){
		for(WifiNetworkInfo network : networks){
			if(network.address.equalsIgnoreCase(address)){
				return network;
			}
		}
		return null;
	}
	
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns true at once; success or failure is reported later by a toast. The arguments are
	 * stored in fields so the worker thread can read them.
	 */
	public boolean exportToFile(String filename,ExportToFileType fileType,boolean openDefaultViewer){

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(context.getResources().getString(R.string.export_file_progress_title));
		progressDialog.setMessage(context.getResources().getString(R.string.export_file_please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();

		this.filename=filename;
		this.fileType=fileType;
		this.isOpenDefaultViewer=openDefaultViewer;
		// Scans and clearAll change networks on the UI thread, so the export reads a copy.
		final List<WifiNetworkInfo> exportNetworks = new ArrayList<WifiNetworkInfo>(networks);

		(new Thread(new Runnable() {
			@Override
			public void run() {
				String[] fields = context.getResources().getStringArray(R.array.export_file_captions);
				String[] arrSecurity = context.getResources().getStringArray(R.array.wifi_network_info_security_enum);
				String[] arrCipher = context.getResources().getStringArray(R.array.wifi_network_info_cipher_enum);
				String[] arrBSS = context.getResources().getStringArray(R.array.wifi_network_info_bss_enum);

				ExportToFile exp = new ExportToFile();
				exp.htmlTitle = context.getResources().getString(R.string.export_html_title);
				// If the file cannot be opened, the dialog is dismissed with a failure toast and
				// no records are written.
				boolean success = exp.exportBegin(WifiNetworksCollector.this.filename,WifiNetworksCollector.this.fileType,fields);
				if(!success)
				{
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							showToast(context.getResources().getString(R.string.export_file_fail_message));
						}
					});
				}
				if(success)
				{
					String[] line = new String[fields.length];

					String timeFormatStr = android.text.format.DateFormat.is24HourFormat(context)?"HH:mm:ss":"hh:mm:ss a";

					String yesStr = context.getResources().getString(R.string.generic_yes);
					String noStr = context.getResources().getString(R.string.generic_no);

					java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);


					int total = exportNetworks.size();
					int prevProgress = 0;


					for (int i=0;i<total;i++){
						// The percentage is of records started, so 125 of 250 gives 50. An update
						// is posted only when the integer value changes, and an empty list skips
						// the loop.
						int progress = (i*100)/total;
						currProgress=progress;
						if(progress != prevProgress){
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(currProgress);
								}
							});
						}
						WifiNetworkInfo network = exportNetworks.get(i);


						line[0]=network.networkName;
						line[1]=network.address;
						line[2]=network.getCompanyName();
						line[3]=String.valueOf(network.signalLevel);
						line[4]=String.valueOf(network.frequency);
						line[5]=String.valueOf(network.channel);
						// Enum ordinals index the resource arrays, so each array must list its
						// labels in the enum's declaration order.
						line[6]=arrSecurity[network.security.ordinal()];
						line[7]=arrCipher[network.cipher.ordinal()];
						line[8]=arrBSS[network.BSS.ordinal()];
						line[9]= network.WPS ? yesStr : noStr;
						String timeStr = DateFormat.format(timeFormatStr, network.detectTime).toString();
						line[10]=dateFormat.format(network.detectTime) + " " +timeStr;
						String longitudeStr,latitudeStr;
						if(network.location != null){
							// Coordinates are written in decimal degrees; a network with no fix
							// gets empty cells.
							longitudeStr = Location.convert(network.location.getLongitude(), Location.FORMAT_DEGREES);
							latitudeStr = Location.convert(network.location.getLatitude(), Location.FORMAT_DEGREES);
						}
						else {
							longitudeStr = "";
							latitudeStr = "";
						}

						line[11]=longitudeStr;
						line[12]=latitudeStr;

						exp.recordLocation = network.location;
						exp.recordName = network.networkName;
						// Falls back to the BSSID so a hidden network still gets a record name.
						if (exp.recordName.isEmpty())
							exp.recordName = network.address;
						// A 5 GHz network gets icon 4 whatever its security; otherwise the icon is
						// 1, 2 or 3 for open, WEP or other.
						if (network.is5GHzNetwork())
							exp.recordIcon = 4;
						else if (network.security == WifiNetworkInfoSecurity.OPEN)
							exp.recordIcon = 1;
						else if (network.security == WifiNetworkInfoSecurity.WEP)
							exp.recordIcon = 2;
						else
							exp.recordIcon = 3;

						exp.exportLine(line);

						prevProgress = progress;
					}
					final boolean written = exp.exportEnd();
					lastExportFilename = exp.lastExportFilename;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							// A failed write, flush or close is reported like a file that could not be opened.
							showToast(context.getResources().getString(written ? R.string.export_file_success_message : R.string.export_file_fail_message));
							if(written && isOpenDefaultViewer)
							{
								IxvoRiaUtil.viewFile(context, lastExportFilename);
							}

						}
					});
				}	
			}
		})).start();
		return true;
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// Later scan results are tagged with this fix, and it also opens the gate set by
		// collectNetworksOnGPSAvail.
		gpsDataStarted = true;
		currLocation = location;
		if(listener!=null)
			listener.onScanResult();
	}
	
	


	/**
	 * Provider enable, disable and status events are ignored; availability shows only through
	 * location and satellite callbacks.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
		
	}
	

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}
	

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		
		
	}
	


    class WifiReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context c, Intent intent) {
			if(active){
				// Here the results are dropped but the scan is still restarted, so polling
				// continues until a fix arrives.
				if(gpsDataStarted==false && CurrentPreference.getInstance().collectNetworksOnGPSAvail){
					//WiFi collecting is enable after gps location.
					
				}else{
					List<ScanResult> scanResults = wifiManager.getScanResults();
					handleScanResult(scanResults);
				}
				
				// Starting the next scan from the receiver is what makes collection continuous.
				wifiManager.startScan();
			}
		}
		
		
    }


	@Override
	public void onGpsStatusChanged(int event) {
		// The count is rebuilt on every event as the number of satellites used in the current fix.
		satellitesCount = 0;

		if (locationManager!=null){
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			if(gpsStatus != null) {
				Iterable<GpsSatellite>satellites = gpsStatus.getSatellites();
				for(GpsSatellite sat : satellites) {
					if(sat.usedInFix())satellitesCount++;
				}
			}
		}
		
		if(listener!=null)
			listener.onScanResult();
		
	}

	
}
