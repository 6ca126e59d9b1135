/*
 * Record of one scanned network: its name, address, vendor, detection time, radio frequency,
 * channel, signal level and location, plus security details. Two methods fill the derived fields.
 * updateChannel turns frequency (in MHz) into a channel number, so frequency must be set first.
 * updateCapabilitiesStr parses a capability text into security, BSS mode, cipher and the WPS flag.
 */
package net.ixvoria.wificollector;

import android.location.Location;

import java.util.Date;

public class WifiNetworkInfo {

    public String networkName;
    public String address;
    public MACAddressCompany company;
    public Date detectTime;
    public int frequency;
    public int channel;
    public int signalLevel;
    public Location location;

    public WifiNetworkInfoSecurity security;
    public WifiNetworkInfoBSS BSS;
    public WifiNetworkInfoCipher cipher;
    public boolean WPS;


    /**
     * Returns an empty string when no company is set, so callers can print the result without a
     * null check.
     */
    public String getCompanyName() {
        if (company != null)
            return company.companyName;
        else return "";
    }

    WifiNetworkInfo() {

    }

    /**
     * Uses MHz, so the 4.9 GHz band counts as 5 GHz here too, for example 4920 returns true.
     */
    boolean is5GHzNetwork()
    {
        return frequency > 4900;
    }


    /**
     * Examples: 2437 gives 1 + 25/5 = 6, 2484 gives 14, 5180 gives 36 and 4920 gives 183 + 5/5 =
     * 184. Frequencies outside every band, such as anything below 2412, keep channel 0.
     */
    public void updateChannel()
    {
        channel = 0;
        if (frequency > 5000 && frequency < 5900)
        {
            // 5 GHz band
            channel = (frequency - 5000) / 5;
        }
        else
        {
            if (frequency >= 4915 && frequency <= 4980)
            {
                // 4.9 GHz band
                channel = 183 + (frequency - 4915) / 5;
            }
            else
            {
                // 2.4 GHz band
                if (frequency == 2484) channel = 14;
                else if (frequency >= 2412) channel = 1 + (frequency - 2412) / 5;
            }
        }
    }

    /**
     * Combined WPA/WPA2 checks come first, otherwise a single match would win. PSK beats EAP, and
     * WEP is chosen only if no WPA marker appears. For example, "[WPA2-PSK-CCMP][WPS][ESS]" gives
     * WPA2_PSK, CCMP, WPS true and INFRASTRUCTURE.
     */
    public void updateCapabilitiesStr(String capabilities)
    {
        if (capabilities.contains("WPA-PSK") && capabilities.contains("WPA2-PSK")) security = WifiNetworkInfoSecurity.WPA_WPA2_PSK; else
                if (capabilities.contains("WPA-PSK")) security = WifiNetworkInfoSecurity.WPA_PSK; else
                        if (capabilities.contains("WPA2-PSK")) security = WifiNetworkInfoSecurity.WPA2_PSK; else
                                if (capabilities.contains("WPA-EAP") && capabilities.contains("WPA2-EAP")) security = WifiNetworkInfoSecurity.WPA_WPA2_EAP; else
                                        if (capabilities.contains("WPA-EAP")) security = WifiNetworkInfoSecurity.WPA_EAP; else
                                                if (capabilities.contains("WPA2-EAP")) security = WifiNetworkInfoSecurity.WPA2_EAP; else
                                                        if (capabilities.contains("WEP")) security = WifiNetworkInfoSecurity.WEP; else
                                                            security = WifiNetworkInfoSecurity.OPEN;

        // Each of these is an independent substring test, so the order of tokens in the text does
        // not matter.
        WPS = capabilities.contains("WPS");
        if (capabilities.contains("IBSS")) BSS = WifiNetworkInfoBSS.ADHOK; else
            BSS = WifiNetworkInfoBSS.INFRASTRUCTURE;

        if (capabilities.contains("TKIP") && capabilities.contains("CCMP")) cipher = WifiNetworkInfoCipher.TKIP_CCMP; else
            if (capabilities.contains("TKIP")) cipher = WifiNetworkInfoCipher.TKIP; else
                    if (capabilities.contains("CCMP")) cipher = WifiNetworkInfoCipher.CCMP; else
                        if (capabilities.contains("WEP")) cipher = WifiNetworkInfoCipher.WEP; else
                            cipher = WifiNetworkInfoCipher.NONE;

    }

}
