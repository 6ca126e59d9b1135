/*
 * Callback the collector calls after scans, location changes and GPS status events.
 */
package net.ixvoria.wificollector;

public interface WifiNetworksCollectorEventListener {
	void onScanResult();
}
