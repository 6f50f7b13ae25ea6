/*
 * Parses vertical.xml files directly with VerticalParser and checks the IssueContent model it
 * builds: deck slides, tower blocks, transitions, media, popups, links and HTML elements from the
 * demo's verticals, plus two small files written at run time. One of those covers separate
 * portrait and landscape layouts and the other covers a remote playlist source. Each test builds
 * its input independently, and the written files go under the application's files directory.
 */
package com.alvavex.svenbenny.mibkit.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.model.SnapAlignment;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.LinkType;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.PopupTransition;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.model.WebClickable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalParserTest {

    /**
     * Absolute path of the demo's verticals folder; each vertical's file sits at
     * <directory>/vertical.xml beneath it.
     */
    private final String verticals = new File("src/main/issues/demo/verticals").getAbsolutePath();

    @Test
    public void coverCarriesDeckTowerTransitionAndMedia() throws Exception {
        // Arguments are the file, the orientation to parse for, a flag, a float factor and the
        // issue guid; with these values the cover's play area reads 1536 wide.
        IssueContent cover = VerticalParser.parse(verticals + "/cover/vertical.xml",
                Configuration.ORIENTATION_PORTRAIT, true, 2.0f, "demo");

        assertEquals("cover", cover.articleName);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, cover.orientation);
        assertEquals(0, cover.forcedOrientation);
        assertTrue(cover.doubleTapEnabled);
        assertTrue(cover.hasOverlay);
        // A delta of 0f makes this an exact float comparison.
        assertEquals(0.6f, cover.overlayAlpha, 0f);

        ArrayList<Slide> slides = cover.getSlides().slides;
        assertEquals("inside", slides.get(1).name);
        assertEquals(2048, slides.get(1).height);
        // 0xffffffff is the int ARGB value of opaque white.
        assertEquals(0xffffffff, slides.get(0).backgroundColor);

        TowerModel tower = cover.getTowerModel();
        assertEquals(SnapAlignment.top, tower.blocks.get(0).alignment);
        // The first block has no transition because none is written ahead of it.
        assertFalse(tower.blocks.get(0).hasTransition());
        // the transition written before the story block moves the deck to "inside"
        Block story = tower.blocks.get(1);
        assertEquals("story", story.text);
        assertTrue(story.hasTransition());
        assertEquals("inside", story.transition.targetSlide);
        // Effect 1 is the value the demo's transition carries.
        assertEquals(1, story.transition.effect);

        // mediaBlocks is keyed by the media id; the entry must be the very block object in the
        // tower, at index 2.
        Block theme = cover.mediaBlocks.get("theme");
        assertSame(tower.blocks.get(2), theme);
        // Element 1 of the media block is a VideoElement even for audio; mediaType tells the modes
        // apart.
        VideoElement audio = (VideoElement) theme.elements.get(1);
        assertEquals(MediaMode.AUDIO, audio.mediaType);
        assertTrue(audio.autoplay);
        assertEquals("audio/theme.wav", audio.source);
        assertEquals(Uri.parse("file://" + verticals + "/cover/assets/audio/theme.wav"), audio.getSourceUri());
        ClickableArea play = (ClickableArea) theme.elements.get(2);
        assertEquals(TriggerType.Tap, play.trigger);
        assertEquals(1536, play.width);
    }

    @Test
    public void featureCarriesPopupLinksAndHtml() throws Exception {
        IssueContent feature = VerticalParser.parse(verticals + "/feature/vertical.xml",
                Configuration.ORIENTATION_PORTRAIT, false, 2.0f, "demo");

        // blocksById gives direct access to a block by its id attribute, without walking the
        // tower.
        Block note = feature.blocksById.get("note");
        assertEquals(PopupType.STANDARD, note.popup.type);
        assertEquals(PopupTransition.ZOOM, note.popup.animation);
        assertTrue(note.popup.closeBox);
        assertFalse(note.popup.initiallyVisible);
        assertEquals("notes", note.popup.radioGroup);
        assertEquals("file://" + verticals + "/feature/assets/images/note.png", note.popup.url);

        ArrayList<Block> blocks = feature.getTowerModel().blocks;
        ClickableArea toc = (ClickableArea) blocks.get(0).elements.get(1);
        assertEquals(Uri.parse("internal://toc/open"), toc.uri);
        ClickableArea web = (ClickableArea) blocks.get(0).elements.get(2);
        assertEquals(LinkType.internal, web.linkType);
        // With the same factor of 2.0f this width reads 200.
        assertEquals(200, web.width);

        WebClickable html = (WebClickable) blocks.get(2).elements.get(0);
        // The HTML page's uri is resolved under assets/html like other relative sources.
        assertEquals(Uri.parse("file://" + verticals + "/feature/assets/html/page.html"), html.uri);
        assertEquals(LinkType.internal, html.linkType);
        assertTrue(html.wideViewPort);
    }

    /**
     * A vertical with vertical_v and vertical_h sections is parsed twice from one file, once for
     * each orientation.
     */
    @Test
    public void dualLayoutGivesTheLayoutOfTheParseOrientation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dual/vertical.xml");
        // writeStringToFile creates the missing "dual" folder under the files directory.
        FileUtils.writeStringToFile(file, "<vertical tower-and-deck=\"1\">"
                + "<vertical_v><deck><slide slide-id=\"portrait\" height=\"10\"/></deck></vertical_v>"
                + "<vertical_h><deck><slide slide-id=\"landscape\" height=\"10\"/></deck>"
                + "<tower><block id=\"wide\" height=\"10\"/></tower></vertical_h></vertical>", "UTF-8");

        IssueContent portrait = VerticalParser.parse(file.getPath(), Configuration.ORIENTATION_PORTRAIT, false, 1f, "dual");
        IssueContent landscape = VerticalParser.parse(file.getPath(), Configuration.ORIENTATION_LANDSCAPE, false, 1f, "dual");

        assertTrue(portrait.dualLayout);
        assertEquals("portrait", portrait.getSlides().slides.get(0).name);
        // The portrait section has no tower, so its tower model is null, while the landscape one
        // carries the block "wide".
        assertEquals(null, portrait.getTowerModel());
        assertEquals("landscape", landscape.getSlides().slides.get(0).name);
        assertEquals("wide", landscape.getTowerModel().blocks.get(0).text);
    }

    @Test
    public void aSecurePlaylistSourceStaysRemote() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote/vertical.xml");
        FileUtils.writeStringToFile(file, "<vertical><tower><block id=\"radio\" height=\"10\">"
                + "<media src=\"https://example.com/radio.mp3\" mediatype=\"audio\" add-to-playlist=\"1\"/></block></tower></vertical>", "UTF-8");

        // measureHeight also collects the playlist items, so the full parse is not needed for this
        // check.
        ParseState state = VerticalParser.measureHeight(file.getPath(), Configuration.ORIENTATION_PORTRAIT);

        assertEquals(Uri.parse("https://example.com/radio.mp3"), state.playlistItems.get(0).uri);
    }
}
