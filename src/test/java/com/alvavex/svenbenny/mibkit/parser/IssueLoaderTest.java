/*
 * Loads the demo issue folder with IssueLoader and checks that the resulting MIBIssue mirrors its
 * issue.xml: identity, the three verticals and their start and end, page size, navigation flags
 * and the playlist gathered from the verticals.
 */
package com.alvavex.svenbenny.mibkit.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueLoaderTest {

    @Test
    public void demoIssueLoadsAsItsIssueXmlDescribesIt() throws Exception {
        String path = new File("src/main/issues/demo").getAbsolutePath();
        MIBIssue issue = IssueLoader.load(path, RuntimeEnvironment.getApplication().getResources());

        // The issue's name is the folder path passed in, while the guid comes from the file.
        assertEquals(path, issue.name);
        assertEquals("demo", issue.issueGuid);
        assertEquals(3, issue.verticals.size());
        assertEquals("feature", issue.verticals.get(1).directory);
        assertEquals("Feature", issue.verticals.get(1).title);
        // assertSame requires the start and end verticals to be the same objects as the list
        // entries, not equal copies.
        assertSame(issue.verticals.get(0), issue.startVertical);
        assertSame(issue.verticals.get(2), issue.endVertical);
        assertEquals(768, issue.issueWidth);
        assertEquals(1024, issue.issueHeight);
        // The demo's tocHeight is -1.
        assertEquals(-1, issue.tocHeight);
        assertEquals(NavigationMode.Default, issue.navigationMode);
        assertTrue(issue.bookmarksEnabled);
        assertFalse(issue.longPressOnly);
        // the one add-to-playlist media of the cover
        assertEquals(1, issue.playlist.size());
        assertEquals(Uri.parse("file://" + path + "/verticals/cover/assets/audio/theme.wav"), issue.playlist.get(0).uri);
    }
}
