package net.ixvoria.wificollector;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class MACAddressCompanies.
 */
public class MACAddressCompanies {
	
	/** The instance. */
	private static MACAddressCompanies instance = null;
	
	/** The companies. */
	private List<MACAddressCompany> companies;

	/**
	 * Gets the single instance of MACAddressCompanies.
	 *
	 * @param context the context
	 * @return single instance of MACAddressCompanies
	 */
	public static MACAddressCompanies getInstance(Context context) {
		// Loaded once on the first call. Later contexts are ignored.
		if (instance == null) {
			instance = new MACAddressCompanies();
			instance.loadFromResource(context);
		}
		return instance;
	}

	/**
	 * Gets the company.
	 *
	 * @param MAC the mac
	 * @return the company
	 */
	public MACAddressCompany getCompany(String MAC) {
		// Expects separators at positions 2, 5 and 8: "00:1a:2b:..." gives "00-1a-2b", matched
		// case-insensitively. Strings shorter than 8 characters throw
		// StringIndexOutOfBoundsException.
		String MACPrefix = MAC.substring(0, 2) + "-" + MAC.substring(3, 5) + "-" + MAC.substring(6, 8);
		for (MACAddressCompany company : companies) {
			if (company.MACPrefix.equalsIgnoreCase(MACPrefix))
				return company;
		}
		return null;
	}

	/**
	 * Load from resource.
	 *
	 * @param context the context
	 */
	private void loadFromResource(Context context){
		InputStream ins = context.getResources().openRawResource(R.raw.short_oui);
		byte[] content = null;
		try {
			// available() is taken as the whole resource size.
			content = new byte[ins.available()];
			int offset = 0, count;
			while (offset < content.length && (count = ins.read(content, offset, content.length - offset)) != -1) offset += count;
			ins.close();
		} catch (IOException e1) {
		}
		// If reading fails, companies stays null.
		if (content == null)
			return;
		
		try {
			// Blank lines collapse in the split. A line shorter than 9 characters stops parsing,
			// and earlier entries are kept.
			String[] lines = new String(content, "US-ASCII").split("[\\r\\n]+");
			companies = new ArrayList<MACAddressCompany>(lines.length);
			for (String line : lines) {
				MACAddressCompany company = new MACAddressCompany();
				company.MACPrefix = line.substring(0, 8);
				company.companyName = line.substring(9);
				companies.add(company);
			}
		} catch (Exception ex) {
		}
	}
}
