/*
 * Cipher found in capability text; TKIP_CCMP when both appear.
 */
package net.ixvoria.wificollector;

public enum WifiNetworkInfoCipher {
    NONE,
    WEP,
    TKIP,
    CCMP,
    TKIP_CCMP
}
