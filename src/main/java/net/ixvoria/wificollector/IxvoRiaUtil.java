package net.ixvoria.wificollector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Helpers for the file exports.
 */
public class IxvoRiaUtil {

    /**
     * Escapes the characters that XML and HTML text may not hold as they are.
     */
    public static String fixXmlEscapeChars(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Opens the file in the default viewer for its extension. The context may be no activity,
     * so the viewer starts in a new task.
     */
    public static void viewFile(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
