package net.ixvoria.wificollector;

/**
 * The Class MACAddressCompany.
 */
public class MACAddressCompany {
	/**
	 * Prefix in XX-XX-XX form, as compared by getCompany.
	 */
	String MACPrefix;
	String companyName;
}
