/*
 * Loads an issue folder in two passes: a SAX pass over issue.xml whose root and vertical listeners
 * fill a new MIBIssue, then one measuring pass per listed vertical through
 * VerticalParser.measureHeight, whose playlist items are collected into issue.playlist. Vertical
 * results that are null or carry no playlist add nothing.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Resources;
import android.sax.RootElement;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads an unpacked issue: its issue.xml, and the playlist items of its verticals.
 *
 * <pre>
 * &lt;issue guid="..." version="..." brand="..." released-at="..." width="768" height="1024"
 *        toc-width="-1" toc-height="-1" navigation-mode="default" long-press-only="0"
 *        bookmarks="1" compact="0" start-vertical="cover" end-vertical="contents"&gt;
 *     &lt;vertical id="cover" directory="cover" title="Cover"/&gt;
 *     ...
 * &lt;/issue&gt;
 * </pre>
 *
 * Booleans follow VerticalParser (missing or "0" is false). start-vertical and end-vertical name
 * a vertical by id; end-vertical is the table of contents. A missing toc size is -1: the table of
 * contents measures its vertical.
 */
public final class IssueLoader {

    /**
     * Returns null when issue.xml cannot be read.
     */
    public static MIBIssue load(String issuePath, Resources resources) throws SAXException {
        // Built before parsing so the listeners can fill it as elements arrive.
        MIBIssue issue = new MIBIssue(issuePath);
        RootElement root = new RootElement("issue");
        root.setElementListener(new IssueRootListener(issue));
        // Only the start of each vertical element is handled; nothing nested inside a vertical
        // element is read here.
        root.getChild("vertical").setStartElementListener(new IssueVerticalListener(issue));

        FileInputStream in = null;
        try {
            in = new FileInputStream(issuePath + File.separator + "issue.xml");
            VerticalParser.parseXml(in, root.getContentHandler());
        } catch (IOException e) {
            // Only an IOException, such as a missing issue.xml, becomes null; a SAXException from
            // parseXml leaves through the finally block, which still closes the stream.
            return null;
        } finally {
            Utils.closeQuietly(in);
        }

        // The playlist holds the add-to-playlist media of every vertical, in issue order, from the
        // layout of the current orientation.
        int orientation = resources.getConfiguration().orientation;
        for (VerticalListElement vertical : issue.verticals) {
            // Example: for directory cover the path is the issue path, then VERTICALS_PATH, then
            // cover, a separator and vertical.xml.
            ParseState state = VerticalParser.measureHeight(issuePath + VerticalParser.VERTICALS_PATH + vertical.directory
                    + File.separator + "vertical.xml", orientation);
            if (state != null && state.playlistItems != null) {
                issue.playlist.addAll(state.playlistItems);
            }
        }
        return issue;
    }
}
