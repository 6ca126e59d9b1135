/*
 * Holds one shared copy of the app's collection filters, read from the default shared preferences.
 * Callers get the object with getInstance and must call loadPreferences before reading the fields;
 * until then every flag is false and minimumSignalLevel is 0, the Java defaults.
 */
package net.ixvoria.wificollector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CurrentPreference {
	private static CurrentPreference instance = null;

	public boolean collectOpenedNetworks;
	public boolean collectWEPNetworks;
	public boolean collectWPAPSKNetworks;
	public boolean collectWPA2PSKNetworks;
	public boolean collectWPAEAPNetworks;
	public boolean collectWPA2EAPNetworks;
	
	public boolean collectInfrastructureNetworks;
	public boolean collectAdHokNetworks;
	
	public boolean collectNetworkBand24;
	public boolean collectNetworkBand5;
	public boolean collectNetworksOnGPSAvail;
	
	public int minimumSignalLevel;
	public boolean noGPSCollect;

	private CurrentPreference()
	{
		
	}
	
	public void loadPreferences(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A null preferences object leaves every field at its previous value.
		if (sharedPref == null) return;

		// Each encryption, network-type and band filter defaults to true when its key is unset, so
		// a fresh install collects everything.
		collectOpenedNetworks = sharedPref.getBoolean("network_enc_filter_open", true);
		collectWEPNetworks = sharedPref.getBoolean("network_enc_filter_wep", true);
		collectWPAPSKNetworks = sharedPref.getBoolean("network_enc_filter_wpapsk", true);
		collectWPA2PSKNetworks = sharedPref.getBoolean("network_enc_filter_wpa2psk", true);
		collectWPAEAPNetworks = sharedPref.getBoolean("network_enc_filter_wpaeap", true);
		collectWPA2EAPNetworks = sharedPref.getBoolean("network_enc_filter_wpa2eap", true);
		
		collectAdHokNetworks = sharedPref.getBoolean("network_type_filter_adhoc", true);
		collectInfrastructureNetworks = sharedPref.getBoolean("network_type_filter_infrastructure", true);
		collectNetworkBand24 = sharedPref.getBoolean("network_band_filter_24", true);
		collectNetworkBand5 = sharedPref.getBoolean("network_band_filter_5", true);
		
		collectNetworksOnGPSAvail = sharedPref.getBoolean("collect_networks_on_gps_avail", false);
		// The level is stored as a string; parseInt throws NumberFormatException if it does not
		// hold a plain integer, and the fields after it are then not updated.
		String strMinimumSignalLevel = sharedPref.getString("minimum_collect_signal_level", "0");
		minimumSignalLevel = Integer.parseInt(strMinimumSignalLevel);
		noGPSCollect = sharedPref.getBoolean("no_gps_collect", false);
	}
	
	public static CurrentPreference getInstance() {
		if (instance == null) {
			instance = new CurrentPreference();
		}
		return instance;
	}
}
