/*
 * Describes an issue folder on the device and derives its thumbnail location from the issue's own
 * index file. setIssuePath stores the folder, then parses issue.xml with a pull parser and takes
 * the directory attribute of the first vertical element. The thumbnail path is built from that
 * directory name. Both fields are public and are set only here, so callers must call setIssuePath
 * before they read thumbnailPath.
 */
package com.alvavex.svenbenny.applib;

import com.alvavex.svenbenny.mibkit.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An issue stored on the device. Its thumbnail is the one of its first vertical.
 */
public class LibraryItemInfo {

    public String issuePath;
    public String thumbnailPath;

    /**
     * @param issuePath the issue folder, ending with a separator
     */
    public void setIssuePath(final String issuePath) {
        this.issuePath = issuePath;
        // The file name is appended with no separator of its own, so with issuePath "/data/issue/"
        // this reads "/data/issue/issue.xml".
        final String directory = readFirstVertical(issuePath + "issue.xml");
        // When issue.xml is missing or unreadable, or has no vertical with a directory attribute,
        // thumbnailPath is left unchanged, so a value from an earlier call survives.
        if (directory != null) {
            // With the directory "cover" and "/" as separator, the path is issuePath +
            // "verticals/cover/thumbnails/cover_stwt_00.jpg".
            thumbnailPath = issuePath + "verticals" + File.separator + directory + File.separator + "thumbnails"
                    + File.separator + directory + "_stwt_00.jpg";
        }
    }

    private static String readFirstVertical(final String issueXml) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(issueXml);
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            // Scans events up to the first start tag named vertical and returns at once, so later
            // verticals are never read; the finally block still closes the stream on that early
            // return.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("vertical")) {
                    return parser.getAttributeValue(null, "directory");
                }
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(in);
        }
        return null;
    }
}
