/*
 * Network mode; updateCapabilitiesStr selects ADHOK when "IBSS" appears.
 */
package net.ixvoria.wificollector;

public enum WifiNetworkInfoBSS {
    INFRASTRUCTURE,
    ADHOK
}
