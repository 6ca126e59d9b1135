package net.ixvoria.wificollector;

/**
 * The Enum ExportToFileType.
 */
public enum ExportToFileType {
	
	/** The csv. */
	CSV, 
	
	/** The tab delimited. */
	TAB_DELIMITED, 
	
	/** The html. */
	HTML, 
	
	/** The kml. */
	KML
}
