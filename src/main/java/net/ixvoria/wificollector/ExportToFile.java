/*
 * Writes scanned records to a file on external storage as CSV, tab-delimited text, HTML or KML. A
 * caller opens the file with exportBegin, which picks the format, stores the captions and writes
 * the format's header. It then calls exportLine once per record and finally exportEnd, which
 * writes the footer and closes the stream. For KML, recordName, recordLocation and recordIcon must
 * be set before each exportLine, because the placemark is built from them. Write errors never
 * throw; they are recorded in writeFailed and surface only as exportEnd's result.
 */
package net.ixvoria.wificollector;

import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The Class ExportToFile.
 */
public class ExportToFile {
	public String recordName;
	public Location recordLocation;
	public int recordIcon;

	/**
	 * Used unescaped as the HTML page title and heading; set it before exportBegin, since the
	 * header is written there.
	 */
	public String htmlTitle = "";
	
	private String[] captions;
	private ExportToFileType fileType;
	private StringBuilder lineString;
	/**
	 * US locale so coordinates use a dot as the decimal separator whatever the device locale is.
	 */
	private NumberFormat numberFormatUS = NumberFormat.getInstance(Locale.US);

	private BufferedOutputStream stream;
	private File file;

	public String lastExportFilename = "";

	/** Set by a failed write, so exportEnd can report the export as incomplete. */
	private boolean writeFailed = false;
	
	/**
	 * Gets the ext by file type.
	 *
	 * @param fileType the file type
	 * @return the ext by file type
	 */
	private String getExtByFileType(ExportToFileType fileType) {
		if (fileType == ExportToFileType.TAB_DELIMITED)
			return ".txt";
		else if (fileType == ExportToFileType.CSV)
			return ".csv";
		else if (fileType == ExportToFileType.HTML)
			return ".html";
		else if (fileType == ExportToFileType.KML)
			return ".kml";
		else
			return "";
	}

	/**
	 * Open.
	 *
	 * @param filename the filename
	 * @param fileType the file type
	 * @param file_headers the file_headers
	 * @return true, if successful
	 */
	public boolean exportBegin(String filename, ExportToFileType fileType, String[] file_headers) {
		// Five fraction digits: a longitude of 12.3456789 is written as 12.34568.
		numberFormatUS.setMaximumFractionDigits(5);
		lastExportFilename = "";

		lineString = new StringBuilder(2048);

		captions = file_headers;
		this.fileType = fileType;
		String ext = getExtByFileType(fileType);
		// The extension is added only if the name does not already contain it: for CSV, "scan"
		// becomes "scan.csv" and "scan.csv" stays as it is.
		if (!filename.contains(ext)) {
			filename += ext;
		}

		File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/WifiCollector");
		boolean success = false;
		try {
			sd.mkdirs();
			file = new File(sd, filename);

			stream = new BufferedOutputStream(new FileOutputStream(file), 32768);
			// lastExportFilename is set only once the stream has opened, so it stays empty when
			// exportBegin returns false.
			lastExportFilename = file.toString();
			// Errors while writing the header do not change the returned value; they are reported
			// by exportEnd.
			exportHeader();
			success = true;
		} catch (IOException e) {
			// Opening the stream throws FileNotFoundException, an IOException, when the file
			// cannot be created or opened for writing.
			success = false;
		}

		return success;
	}

	/**
	 * Call once after the last row. It writes the footer and closes the stream, even when the
	 * flush fails.
	 *
	 * @return false if a write, the flush or the close failed
	 */
	public boolean exportEnd() {
		exportFooter();
		
		try {
			stream.flush();
		} catch (IOException e) {
			writeFailed = true;
		}
		try {
			stream.close();
		} catch (IOException e) {
			writeFailed = true;
		}
		return !writeFailed;
	}

	/**
	 * A write error is remembered and reported by exportEnd.
	 */
	private void writeStringToFile(String value) {
		try {
			// Every format is written as UTF-8 bytes, matching the encoding declared in the KML
			// header.
			stream.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			writeFailed = true;
		}
	}

	private void AddEnter(StringBuilder sb) {
		sb.append(getEnterString());
	}

	private void AddEnter(StringBuilder sb, int count) {
		for (int i = 0; i < count; i++) {
			AddEnter(sb);
		}
	}

	private void writeNewLineToFile() {
		writeStringToFile(getEnterString());
	}

	private void writeNewLineToFile(int count) {
		for (int i = 0; i < count; i++) {
			writeNewLineToFile();
		}
	}

	/**
	 * Export line.
	 *
	 * @param row the row
	 */
	public void exportLine(String[] row) {
		// Each field is wrapped in double quotes and embedded quotes are doubled, so the row [x,
		// a"b] becomes "x","a""b" followed by CRLF.
		if (fileType == ExportToFileType.CSV) {
			StringBuilder SB = new StringBuilder(255);
			for (String entry : row) {
				if (SB.length() != 0)
					SB.append(",");

				SB.append('"');
				if (entry.contains("\""))
					entry = entry.replace("\"", "\"\"");

				SB.append(entry);
				SB.append('"');
			}
			SB.append("\r\n");
			writeStringToFile(SB.toString());
		} else if (fileType == ExportToFileType.TAB_DELIMITED) {
			StringBuilder SB = new StringBuilder(255);
			// Fields are joined with tabs and are not escaped.
			SB.append(TextUtils.join("\t", row));
			SB.append("\r\n");
			writeStringToFile(SB.toString());
		} else if (fileType == ExportToFileType.HTML) {
			StringBuilder SB = new StringBuilder(2048);
			SB.append("<tr>");
			for (String entry : row) {
				SB.append("<td nowrap>");
				// Empty cells get &nbsp;.
				if (entry.isEmpty()) {
					SB.append("&nbsp;");
				} else {
					SB.append(IxvoRiaUtil.fixXmlEscapeChars(entry));
				}
			}
			SB.append("\r\n");
			writeStringToFile(SB.toString());
		} else if (fileType == ExportToFileType.KML) {
			// lineString is a reusable buffer created in exportBegin; clearing it keeps the
			// previous placemark out of this one.
			lineString.setLength(0);
			
			lineString.append("<Placemark>\r\n");
			lineString.append("<name>");
			lineString.append(IxvoRiaUtil.fixXmlEscapeChars(recordName));
			lineString.append("</name>\r\n");
			
			lineString.append("<styleUrl>#icon");
			// recordIcon selects one of the styles icon1 to icon4 declared by exportHeader.
			lineString.append(recordIcon);
			lineString.append("</styleUrl><Point><coordinates>");

			// Without a location, the coordinates element is written empty.
			if (recordLocation != null) {
				String longitude = numberFormatUS.format(recordLocation.getLongitude());
				String latitude = numberFormatUS.format(recordLocation.getLatitude());
				
				lineString.append(longitude);
				lineString.append(",");
				lineString.append(latitude);
			}
			
			lineString.append("</coordinates></Point>\r\n\r\n");
			
			lineString.append("<description><![CDATA[<table>");
			// captions must have at least as many entries as the row, since each value is labelled
			// by the caption at the same index.
			for (int i = 0; i < row.length; i++) {
				lineString.append("<tr><td>");
				lineString.append(IxvoRiaUtil.fixXmlEscapeChars(captions[i]));
				lineString.append("</td><td><font color=\"#004000\">");
				lineString.append(IxvoRiaUtil.fixXmlEscapeChars(row[i]));
				lineString.append("</font></td></tr>\r\n");
			}
			lineString.append("</table>]]></description>\r\n");
			lineString.append("</Placemark>\r\n\r\n");
			
			writeStringToFile(lineString.toString());
		}
	}

	/**
	 * Export header.
	 */
	private void exportHeader() {
		if (fileType == ExportToFileType.CSV || fileType == ExportToFileType.TAB_DELIMITED) {
			// CSV and tab-delimited files get the captions as their first row, quoted and
			// separated like any data row.
			exportLine(captions);
		} else if (fileType == ExportToFileType.KML) {
			writeStringToFile("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			writeStringToFile("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");
			writeStringToFile("<Folder>\r\n\r\n");

			writeStringToFile("<Style id=\"icon1\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/paddle/grn-square.png</href></Icon></IconStyle></Style>\r\n");
			writeStringToFile("<Style id=\"icon2\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/paddle/ylw-square.png</href></Icon></IconStyle></Style>\r\n");
			writeStringToFile("<Style id=\"icon3\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/paddle/pink-square.png</href></Icon></IconStyle></Style>\r\n");
			writeStringToFile("<Style id=\"icon4\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/paddle/blu-square.png</href></Icon></IconStyle></Style>\r\n\r\n\r\n");
		} else if (fileType == ExportToFileType.HTML) {
			writeStringToFile("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\r\n");
			writeStringToFile("<html><head><title>");
			writeStringToFile(htmlTitle);
			writeStringToFile("</title></head>\r\n\r\n");
			writeStringToFile("<body><h3>");
			writeStringToFile(htmlTitle);
			writeStringToFile("</h3><p>\r\n\r\n");
			writeStringToFile("<table border=\"1\" cellpadding=\"5\"><tr bgcolor=\"E0E0E0\">");
			StringBuilder SB = new StringBuilder(2048);
			for (int i = 0; i < captions.length; i++) {
				SB.append("<th>");
				// Each caption becomes one header cell of the table that exportLine then fills.
				SB.append(captions[i]);
				SB.append("\r\n");
			}

			writeStringToFile(SB.toString());
		}
	}

	/**
	 * Export footer.
	 */
	private void exportFooter() {
		if (fileType == ExportToFileType.KML) {
			// The footer closes the elements opened by exportHeader; CSV and tab-delimited files
			// need none.
			writeStringToFile("\r\n\r\n</Folder></kml>\r\n");
		} else if (fileType == ExportToFileType.HTML) {
			writeStringToFile("</table>\r\n\r\n</body></html>\r\n");
		}
	}
	
	/**
	 * Gets the enter string.
	 *
	 * @return the enter string
	 */
	private String getEnterString() {
		return "\r\n";
	}
}
