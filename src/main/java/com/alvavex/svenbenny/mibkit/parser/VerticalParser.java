/*
 * Reads a vertical's XML layout into an IssueContent model through android.sax element listeners,
 * and separately measures the vertical's total height. parse resets the static current-element
 * fields, sets scale and basePath, and checks whether the file holds both vertical_v and
 * vertical_h layouts. It then binds one listener set per layout to the tower and deck elements and
 * runs parseXml. The static parse* helpers each turn one element's attributes into a model object,
 * scaling geometry through parseScaledInt and resolving relative sources under basePath's assets
 * folder. measureHeight binds a smaller listener set for one orientation and returns a ParseState
 * whose maxHeight is the larger of the summed tower and deck heights. All of this state is static,
 * so one parse must finish before the next starts.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Configuration;
import android.net.Uri;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.Animation;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.PopupSettings;
import com.alvavex.svenbenny.mibkit.model.DeckTransition;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.ImageElement;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.PopupTransition;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.model.WebClickable;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class VerticalParser {
    /**
     * Element being built, reset to null at the start of every parse; computePinOffsets reads
     * currentBlock, so it must be set before that call.
     */
    static Block currentBlock;
    static ImageElement currentImage;
    static ClickableArea currentHotspot;
    static VideoElement currentMedia;
    static WebClickable currentHtml;
    static PopupSettings currentPopup;
    static Slide currentSlide;
    static Animation currentSlideshow;
    static DeckTransition currentTransition;
    /**
     * Multiplier that parseScaledInt applies to every geometry attribute; parse sets it to f when
     * option is true and to 1 otherwise.
     */
    static float scale;
    static String sourceLabel;
    /**
     * Directory of the XML file being parsed, without a trailing slash; relative image, media and
     * html sources are resolved under it plus ASSETS_PATH.
     */
    static String basePath;
    static boolean initialized = false;
    /**
     * On Android File.separator is "/", so this is "/assets/" and joins directly after basePath.
     */
    static final String ASSETS_PATH = File.separator + "assets" + File.separator;
    static final String VERTICALS_PATH = File.separator + "verticals" + File.separator;

    // Offsets of the current block measured from its pinned edges: horizontal first, vertical second.
    static Pair computePinOffsets() {
        // A zero anchor means unpinned, and the full width or height is returned. A non-zero
        // anchor is looked up in PinSwitchMap.cases at index anchor - 1, so anchor 1 reads entry
        // 0.
        int vertical = 0;
        int horizontal;
        if (currentBlock.horizontalAnchor != 0) {
            switch (PinSwitchMap.cases[currentBlock.horizontalAnchor - 1]) {
                // Mapped cases 1 and 2 both subtract the left margin and case 3 subtracts the
                // right one; for example, width 400 with marginLeft 30 gives 370.
                case 1:
                    horizontal = currentBlock.width - currentBlock.marginLeft;
                    break;
                case 2:
                    horizontal = currentBlock.width - currentBlock.marginLeft;
                    break;
                case 3:
                    horizontal = currentBlock.width - currentBlock.marginRight;
                    break;
                case 4:
                    horizontal = 0;
                    break;
                default:
                    horizontal = 0;
                    break;
            }
        } else {
            horizontal = currentBlock.width;
        }
        if (currentBlock.verticalAnchor != 0) {
            switch (PinSwitchMap.cases[currentBlock.verticalAnchor - 1]) {
                case 5:
                    vertical = currentBlock.height - currentBlock.marginTop;
                    break;
                case 6:
                    vertical = currentBlock.height - currentBlock.marginTop;
                    break;
                case 7:
                    vertical = currentBlock.height - currentBlock.marginBottom;
                    break;
                // A mapped value other than 5, 6 or 7 leaves vertical at its initial 0.
                default:
                    break;
            }
        } else {
            vertical = currentBlock.height;
        }
        // The ints are boxed into Integers; callers read first as horizontal and second as
        // vertical.
        return new Pair<>(horizontal, vertical);
    }

    static ClickableArea parseClickableArea(Attributes attributes) {
        ClickableArea area = new ClickableArea();
        // Geometry goes through parseScaledInt, so a missing or non-numeric attribute becomes 0.
        area.x = parseScaledInt(attributes.getValue("x"));
        area.y = parseScaledInt(attributes.getValue("y"));
        area.height = parseScaledInt(attributes.getValue("height"));
        area.width = parseScaledInt(attributes.getValue("width"));
        String url = attributes.getValue("url");
        // The uri is only set when a url attribute exists; otherwise the area keeps whatever uri
        // its constructor gives it.
        if (url != null) {
            area.setUri(Uri.parse(url));
        }
        // parseBoolean is false only for null or "0", so any other text, including "false",
        // enables the flag.
        area.allowExternalBrowser = parseBoolean(attributes.getValue("allow-external-browser"));
        area.linkType = ClickableArea.parseLinkType(attributes.getValue("type"));
        TriggerType trigger = ClickableArea.parseTrigger(attributes.getValue("trigger"));
        // A missing or unrecognised trigger falls back to Tap, so every area has a trigger.
        area.trigger = trigger == null ? TriggerType.Tap : trigger;
        area.triggerId = attributes.getValue("id");
        return area;
    }

    static PopupSettings parsePopup(Block block, Attributes attributes) {
        PopupTransition transition = null;
        PopupSettings popup = new PopupSettings();
        String typeValue = attributes.getValue("type");
        int type;
        if (typeValue != null) {
            // "0" maps to STANDARD and "1" to MODAL. Anything else, or a missing value,
            // gives the literal 0.
            if (typeValue.equalsIgnoreCase("0")) {
                type = PopupType.STANDARD;
            } else if (typeValue.equalsIgnoreCase("1")) {
                type = PopupType.MODAL;
            } else {
                type = 0;
            }
        } else {
            type = 0;
        }
        popup.type = type;
        String transitionValue = attributes.getValue("transition");
        // A missing or unrecognised transition keeps null.
        if (transitionValue != null) {
            if (transitionValue.equalsIgnoreCase("default")) {
                transition = PopupTransition.DEFAULT;
            } else if (transitionValue.equalsIgnoreCase("none")) {
                transition = PopupTransition.NONE;
            } else if (transitionValue.equalsIgnoreCase("zoom")) {
                transition = PopupTransition.ZOOM;
            } else if (transitionValue.equalsIgnoreCase("flip")) {
                transition = PopupTransition.FLIP;
            }
        }
        popup.animation = transition;
        // Like every parseBoolean flag, a missing attribute or "0" is false and any other text is
        // true.
        popup.center = parseBoolean(attributes.getValue("center"));
        popup.closeBox = parseBoolean(attributes.getValue("close-box"));
        popup.initiallyVisible = parseBoolean(attributes.getValue("initially-visible"));
        popup.radioGroup = attributes.getValue("radio-group");
        return popup;
    }

    static void applyVerticalAttributes(IssueContent issue, Attributes attributes) {
        boolean hasKnockback = true;
        issue.verticalId = attributes.getValue("vertical-id");
        issue.articleName = attributes.getValue("article-id");
        issue.articlePart = attributes.getValue("article-part");
        // Boolean.valueOf is true only for "true", ignoring case, so "1" gives false here, unlike
        // the parseBoolean flags below.
        issue.includeInIssuePreview = Boolean.valueOf(attributes.getValue("include-in-issue-preview"));
        String orientation = attributes.getValue("orientation");
        // Missing or "auto" gives 0, landscape 2, portrait 1. Any other value leaves
        // issue.forcedOrientation unchanged.
        if (orientation != null && !orientation.equalsIgnoreCase("auto")) {
            if (orientation.equalsIgnoreCase("landscape")) {
                issue.forcedOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (orientation.equalsIgnoreCase("portrait")) {
                issue.forcedOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            issue.forcedOrientation = Configuration.ORIENTATION_UNDEFINED;
        }
        issue.sharing = Boolean.valueOf(attributes.getValue("sharing"));
        // A sharing-url that URL rejects leaves sharingUrl null instead of failing the parse.
        try {
            issue.sharingUrl = new URL(attributes.getValue("sharing-url"));
        } catch (MalformedURLException e) {
            issue.sharingUrl = null;
        }
        issue.toc = Boolean.valueOf(attributes.getValue("toc"));
        issue.setDevice(attributes.getValue("device"));
        // Without tower-and-deck the vertical is tower only, and a double tap does not show the
        // deck.
        issue.doubleTapEnabled = parseBoolean(attributes.getValue("tower-and-deck"));
        issue.towerFollowsDeck = parseBoolean(attributes.getValue("tower-follows-deck"));
        issue.backgroundColor = Utils.parseColor(attributes.getValue("background-color-rgb"));
        String knockbackColor = attributes.getValue("knockback-color-rgb");
        issue.knockbackColor = Utils.parseColor(knockbackColor);
        String knockbackAlpha = attributes.getValue("knockback-alpha");
        // Float.parseFloat throws NumberFormatException on text it cannot read; a missing alpha
        // gives 0.
        issue.overlayAlpha = knockbackAlpha != null ? Float.parseFloat(knockbackAlpha) : 0.0F;
        // The overlay needs both attributes: alpha "0.5" with no knockback-color-rgb gives
        // hasOverlay false.
        issue.hasOverlay = knockbackAlpha == null || knockbackColor == null ? false : hasKnockback;
    }

    static ImageElement parseImage(IssueContent issue, Attributes attributes) {
        ImageElement image = new ImageElement();
        Uri uri = Uri.parse(attributes.getValue("src"));
        image.setUri(uri.getScheme() == null ? Uri.parse("file://" + basePath + ASSETS_PATH + uri) : uri);
        return image;
    }

    static Animation parseSlideshow(Attributes attributes) {
        Animation slideshow = new Animation();
        slideshow.showPageIndicator = parseBoolean(attributes.getValue("show-page-indicator"));
        slideshow.userScrollable = parseBoolean(attributes.getValue("user-scrollable"));
        slideshow.autoPlay = parseBoolean(attributes.getValue("auto-play"));
        // The interval is a plain int, not scaled; missing or non-numeric text gives 0.
        slideshow.autoPlayInterval = parseInt(attributes.getValue("auto-play-interval"));
        slideshow.transition = Animation.parseTransition(attributes.getValue("transition"));
        slideshow.looping = parseBoolean(attributes.getValue("looping"));
        return slideshow;
    }

    static VideoElement parseMedia(IssueContent issue, Attributes attributes) {
        Uri uri = Uri.parse(attributes.getValue("src"));
        String scheme = uri.getScheme();
        // Anything that is not http(s) is resolved against the local assets folder
        Uri mediaUri = scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + basePath + ASSETS_PATH + uri) : uri;
        // The uri holds the resolved location, while source keeps the raw src text exactly as
        // written in the XML.
        VideoElement media = new VideoElement();
        media.setUri(mediaUri);
        media.source = attributes.getValue("src");
        media.mediaType = VideoElement.parseMediaType(attributes.getValue("mediatype"));
        media.mediaId = attributes.getValue("mediaid");
        // zIndex is read from auto-start. The value 2 is replaced by
        // VideoElement.AUTO_START_ALTERNATE; any other number is kept, and missing or non-numeric
        // text gives 0.
        media.zIndex = parseInt(attributes.getValue("auto-start"));
        if (media.zIndex == 2) {
            media.zIndex = VideoElement.AUTO_START_ALTERNATE;
        }
        media.hideMediaAtEnd = parseBoolean(attributes.getValue("hide-media-at-end"));
        media.looping = parseBoolean(attributes.getValue("repeat-media-at-end"));
        media.autoplay = parseBoolean(attributes.getValue("add-to-playlist"));
        media.hideOnPause = parseBoolean(attributes.getValue("restart-on-toggle"));
        // Position and size are scaled with the same factor as block geometry, so media stays
        // aligned with its block.
        media.x = parseScaledInt(attributes.getValue("x"));
        media.y = parseScaledInt(attributes.getValue("y"));
        media.width = parseScaledInt(attributes.getValue("width"));
        media.height = parseScaledInt(attributes.getValue("height"));
        return media;
    }

    static DeckTransition parseTransition(Attributes attributes) {
        int easing = 0;
        DeckTransition transition = new DeckTransition();
        String effectValue = attributes.getValue("effect");
        int effect;
        if (effectValue != null) {
            // effect: "push" gives 0 and "fade" gives 1; anything else, or a missing value, gives
            // -1.
            if (effectValue.equalsIgnoreCase("push")) {
                effect = 0;
            } else if (effectValue.equalsIgnoreCase("fade")) {
                effect = 1;
            } else {
                effect = -1;
            }
        } else {
            effect = -1;
        }
        transition.effect = effect;
        String easingValue = attributes.getValue("easing");
        // easing: "linear" keeps the initial 0, "ease-in" gives 1, "ease-out" 2 and "ease-inout"
        // 3; other text, or a missing value, gives -1.
        if (easingValue != null) {
            if (!easingValue.equalsIgnoreCase("linear")) {
                if (easingValue.equalsIgnoreCase("ease-in")) {
                    easing = 1;
                } else if (easingValue.equalsIgnoreCase("ease-out")) {
                    easing = 2;
                } else if (easingValue.equalsIgnoreCase("ease-inout")) {
                    easing = 3;
                } else {
                    easing = -1;
                }
            }
        } else {
            easing = -1;
        }
        transition.easing = easing;
        transition.targetSlide = attributes.getValue("to-slide");
        return transition;
    }

    static Slide parseSlide(Attributes attributes) {
        Slide slide = new Slide();
        slide.name = attributes.getValue("slide-id");
        slide.height = parseScaledInt(attributes.getValue("height"));
        // Alpha is applied only when both attributes are present; otherwise parseColor uses the
        // rgb value alone.
        if (attributes.getValue("background-color-rgb") != null && attributes.getValue("background-alpha") != null) {
            slide.backgroundColor = Utils.parseColorWithAlpha(attributes.getValue("background-alpha"), attributes.getValue("background-color-rgb"));
        } else {
            slide.backgroundColor = Utils.parseColor(attributes.getValue("background-color-rgb"));
        }
        slide.syncSlideId = attributes.getValue("sync-slide-id");
        return slide;
    }

    static WebClickable parseHtml(IssueContent issue, Attributes attributes) {
        WebClickable html = new WebClickable();
        String src = attributes.getValue("src");
        Uri uri = Uri.parse(src);
        String scheme = uri.getScheme();
        // The unresolved src string, not the parsed Uri, is appended to the assets path; only http
        // and https sources stay remote.
        html.setUri(scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + basePath + ASSETS_PATH + src) : uri);
        html.resizeOnRotate = parseBoolean(attributes.getValue("resize-on-rotate"));
        html.wideViewPort = parseBoolean(attributes.getValue("scales-page-to-fit"));
        // linkType takes the numeric value of the transparent attribute, defaulting to 0.
        html.linkType = parseInt(attributes.getValue("transparent"));
        return html;
    }

    static Block parseBlock(IssueContent issue, Attributes attributes) {
        Block block = new Block();
        // The block's id attribute is stored in text.
        block.text = attributes.getValue("id");
        block.type = Block.parseType(attributes.getValue("type"));
        block.height = parseScaledInt(attributes.getValue("height"));
        block.width = parseScaledInt(attributes.getValue("width"));
        // hang is only set when the attribute exists, so an absent hang keeps the Block's default
        // instead of becoming 0.
        if (attributes.getValue("hang") != null) {
            block.hang = parseScaledInt(attributes.getValue("hang"));
        }
        int marginLeft = parseScaledInt(attributes.getValue("margin-left"));
        int marginTop = parseScaledInt(attributes.getValue("margin-top"));
        int marginRight = parseScaledInt(attributes.getValue("margin-right"));
        int marginBottom = parseScaledInt(attributes.getValue("margin-bottom"));
        block.marginLeft = marginLeft;
        block.marginTop = marginTop;
        block.marginRight = marginRight;
        block.marginBottom = marginBottom;
        block.alignment = Block.parseAlignment(attributes.getValue("snap"));
        block.horizontalAnchor = Block.parseAnchorEdge(attributes.getValue("pin-to"));
        block.verticalAnchor = Block.parseAnchorEdge(attributes.getValue("vpin-to"));
        block.pinningEdge = Block.parsePinningEdge(attributes.getValue("pinning-edge"));
        block.vPinningEdge = Block.parsePinningEdge(attributes.getValue("vpinning-edge"));
        block.backgroundColor = Utils.parseColor(attributes.getValue("background-color-rgb"));
        // Without max-zoom the scale is 1.0, which also means initial-width and initial-height are
        // ignored below.
        block.scale = attributes.getValue("max-zoom") != null ? Float.parseFloat(attributes.getValue("max-zoom")) : 1.0F;
        block.pagedContent = parseBoolean(attributes.getValue("paged-content"));
        // With no content-width, the content spans the width inside the margins: width 300 with
        // margins 10 and 20 gives 270.
        int innerWidth = block.width - (block.marginLeft + block.marginRight);
        block.imageWidth = attributes.getValue("content-width") != null ? parseScaledInt(attributes.getValue("content-width")) : innerWidth;
        int innerHeight = block.height - (block.marginTop + block.marginBottom);
        block.imageHeight = attributes.getValue("content-height") != null ? parseScaledInt(attributes.getValue("content-height")) : innerHeight;
        block.focusX = parseScaledInt(attributes.getValue("initial-x"));
        block.focusY = parseScaledInt(attributes.getValue("initial-y"));
        int initialWidth = block.width - (block.marginLeft + block.marginRight);
        int initialHeight = block.height - (block.marginTop + block.marginBottom);
        // Only zoomable blocks (max-zoom above 1) read initial-width and initial-height; a
        // zoomable block without them gets 0.
        if (block.scale > 1.0F) {
            initialWidth = parseScaledInt(attributes.getValue("initial-width"));
            initialHeight = parseScaledInt(attributes.getValue("initial-height"));
        }
        block.sourceWidth = initialWidth;
        block.sourceHeight = initialHeight;
        // This second assignment replaces the background color set earlier: alpha is combined with
        // rgb when both exist, otherwise rgb is used alone.
        if (attributes.getValue("background-color-rgb") != null && attributes.getValue("background-alpha") != null) {
            block.backgroundColor = Utils.parseColorWithAlpha(attributes.getValue("background-alpha"), attributes.getValue("background-color-rgb"));
        } else {
            block.backgroundColor = Utils.parseColor(attributes.getValue("background-color-rgb"));
        }
        return block;
    }

    public static ParseState measureHeight(String str, int orientation) throws SAXException {
        ArrayList towerHeights = new ArrayList();
        ArrayList deckHeights = new ArrayList();
        ParseState state = new ParseState();
        RootElement root = new RootElement("vertical");
        IssueContent issue = new IssueContent();
        // The path must contain '/', or substring(0, -1) throws StringIndexOutOfBoundsException;
        // abspath is the file's directory and goes to the media listener.
        String abspath = str.substring(0, str.lastIndexOf('/'));

        root.setStartElementListener(new MeasureRootListener(issue, state));

        Element ue;
        // In a dual layout file only one orientation is measured: landscape reads vertical_h and
        // every other value reads vertical_v.
        if (isDualLayout(str)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ue = root.getChild("vertical_h");
            } else {
                ue = root.getChild("vertical_v");
            }
        } else {
            ue = root;
        }

        // The same listener instance serves media under both tower blocks and deck slide blocks,
        // so both kinds update the same state.
        StartElementListener sel = new MeasureMediaListener(state, abspath);

        Element towerBlock = ue.getChild("tower").getChild("block");
        towerBlock.getChild("media").setStartElementListener(sel);
        towerBlock.setStartElementListener(new TowerBlockHeightListener(towerHeights));

        Element deckSlide = ue.getChild("deck").getChild("slide");
        deckSlide.setStartElementListener(new DeckSlideHeightListener(deckHeights));
        deckSlide.getChild("block").getChild("media").setStartElementListener(sel);

        FileInputStream xmlIs = null;
        try {
            xmlIs = new FileInputStream(str);
            parseXml(xmlIs, root.getContentHandler());

            Iterator i = towerHeights.iterator();

            // Tower blocks stack, so the heights collected during parsing are summed; deck slides
            // are summed the same way below.
            float maxTowerHeight = 0;
            while (i.hasNext()) {
                float l = ((Float) i.next()).floatValue();
                maxTowerHeight += l;
            }

            float maxDeckHeight = 0;
            for (i = deckHeights.iterator(); i.hasNext();) {
                float deckIterator = ((Float) i.next()).floatValue();
                maxDeckHeight += deckIterator;
            }

            // maxHeight is set only after parseXml returns, so both lists are complete.
            state.maxHeight = Math.max(maxTowerHeight, maxDeckHeight);
            return state;
        } catch (IOException e) {
            return null;
        } finally {
            Utils.closeQuietly(xmlIs);
        }
    }

    private static boolean isDualLayout(String filePath) {
        BufferedInputStream xmlstream = null;
        int vertical_v_index = -1;
        int vertical_h_index = -1;
        try {
            xmlstream = new BufferedInputStream(new FileInputStream(filePath));
            StringBuffer sb = new StringBuffer();
            byte[] buffer = new byte[8192];
            // The whole file is read as text only to look for the two layout names.
            while (xmlstream.read(buffer) != -1) {
                sb.append(new String(buffer));
            }

            vertical_v_index = sb.indexOf("vertical_v");
            vertical_h_index = sb.indexOf("vertical_h");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (xmlstream != null)
                    xmlstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both names must occur past position 0; if either is absent, or the file cannot be read,
        // the layout counts as single.
        return vertical_v_index > 0 && vertical_h_index > 0;
    }

    public static IssueContent parse(String filePath, int ratio, boolean option, float f, String label) throws SAXException {
        boolean hasHorizontal = false;
        // The static element fields are cleared so nothing from an earlier parse leaks into this
        // one.
        currentBlock = null;
        currentImage = null;
        currentHotspot = null;
        currentMedia = null;
        currentHtml = null;
        currentPopup = null;
        currentSlide = null;
        currentSlideshow = null;
        currentTransition = null;
        // scale, sourceLabel and basePath must be set before parseXml, because the listeners call
        // parseScaledInt and resolve asset paths while parsing.
        scale = option ? f : 1.0f;
        sourceLabel = label;
        // Same '/' precondition as measureHeight; for "/data/v/vertical.xml" basePath is
        // "/data/v".
        basePath = filePath.substring(0, filePath.lastIndexOf('/'));
        Element element_vert_v = null;
        Element element_vert_h = null;

        RootElement root = null;

        FileInputStream in = null;
        IssueContent result = new IssueContent();
        try {
            in = new FileInputStream(filePath);

            HashMap<String, Block> towerBlocks = new HashMap<>();
            HashMap<String, Block> deckBlocks = new HashMap<>();
            root = new RootElement("vertical");
            root.setStartElementListener(new VerticalRootListener(result));
            // isDualLayout reads the file separately from the stream opened above, which is only
            // consumed later by parseXml.
            result.dualLayout = isDualLayout(filePath);
            // The ratio argument is stored as the issue's orientation, not used to choose a
            // layout.
            result.orientation = ratio;

            if (result.dualLayout) {
                Logger.log("VerticalParser", "Vertical is dual layout");
                element_vert_v = root.getChild("vertical_v");
                element_vert_h = root.getChild("vertical_h");
                hasHorizontal = true;
            } else {
                element_vert_v = root;
                hasHorizontal = false;
            }

            // Layout 0 is a single layout; in a dual layout file 1 is vertical and 2 is horizontal
            bindListeners(result, element_vert_v, towerBlocks, deckBlocks, hasHorizontal ? 1 : 0);
            // Both layouts write into the same towerBlocks and deckBlocks maps.
            if (hasHorizontal) bindListeners(result, element_vert_h, towerBlocks, deckBlocks, 2);

            parseXml(in, root.getContentHandler());
            // The maps are attached only after parseXml returns, once every block listener has
            // run.
            result.blocksById = towerBlocks;
            result.mediaBlocks = deckBlocks;
            return result;
        } catch (IOException e) {
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }

    private static void bindListeners(IssueContent issueContent, Element root, HashMap<String, Block> towerBlocks, HashMap<String, Block> deckBlocks, int layout) {
        // One instance of each child listener handles both tower blocks and deck blocks of this
        // layout, so any state they hold is shared between the two.
        ImageListener imageListener = new ImageListener(issueContent);
        ClickableAreaListener hotspotListener = new ClickableAreaListener();
        // deckBlocks goes to the media listener and towerBlocks to the popup listener; parse later
        // stores them as mediaBlocks and blocksById.
        MediaListener mediaListener = new MediaListener(deckBlocks, issueContent);
        HtmlListener htmlListener = new HtmlListener(issueContent);
        PopupListener popupListener = new PopupListener(towerBlocks);
        SlideshowListener slideshowListener = new SlideshowListener();
        Element tower = root.getChild("tower");
        Element towerBlock = tower.getChild("block");
        // transition is a direct child of tower, not of a block, and gets only a start listener
        // since it carries just attributes.
        Element towerTransition = tower.getChild("transition");
        // layout tells the tower block and deck slide listeners whether they belong to a single
        // (0), vertical (1) or horizontal (2) layout.
        towerBlock.setElementListener(new TowerBlockListener(issueContent, layout));
        Element towerImg = towerBlock.getChild("img");
        Element towerClickable = towerBlock.getChild("clickable_area");
        Element towerMedia = towerBlock.getChild("media");
        Element towerHtml = towerBlock.getChild("html");
        Element towerPopup = towerBlock.getChild("popup");
        Element towerSlideshow = towerBlock.getChild("slideshow");

        towerImg.setElementListener(imageListener);
        towerClickable.setElementListener(hotspotListener);
        towerMedia.setElementListener(mediaListener);
        towerHtml.setElementListener(htmlListener);
        towerPopup.setElementListener(popupListener);
        towerSlideshow.setElementListener(slideshowListener);
        towerTransition.setStartElementListener(new TransitionListener());
        Element deck = root.getChild("deck");
        Element deckSlide = deck.getChild("slide");
        deckSlide.setElementListener(new DeckSlideListener(issueContent, layout));
        Element deckBlock = deckSlide.getChild("block");
        deckBlock.setElementListener(new DeckBlockListener(issueContent));
        Element deckImg = deckBlock.getChild("img");
        Element deckClickable = deckBlock.getChild("clickable_area");
        Element deckMedia = deckBlock.getChild("media");
        Element deckHtml = deckBlock.getChild("html");
        Element deckPopup = deckBlock.getChild("popup");
        Element deckSlideshow = deckBlock.getChild("slideshow");
        deckImg.setElementListener(imageListener);
        deckClickable.setElementListener(hotspotListener);
        deckMedia.setElementListener(mediaListener);
        deckHtml.setElementListener(htmlListener);
        deckPopup.setElementListener(popupListener);
        deckSlideshow.setElementListener(slideshowListener);

    }

    /**
     * Parses UTF-8 XML with the platform's SAX parser, namespace aware because android.sax matches
     * local names.
     */
    static void parseXml(InputStream in, ContentHandler handler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            // Parser setup failure is wrapped so callers only handle SAXException and IOException.
            throw new SAXException(e);
        }
        reader.setContentHandler(handler);
        InputSource source = new InputSource(in);
        // Fixing the encoding makes the parser read the bytes as UTF-8 rather than detect the
        // encoding from the stream.
        source.setEncoding("UTF-8");
        reader.parse(source);
    }

    /**
     * null and "0" (any case) give false; every other string, for example "1", "yes" or "false",
     * gives true.
     */
    static boolean parseBoolean(String str) {
        return (str == null || str.equalsIgnoreCase("0")) ? false : true;
    }

    /**
     * Any text that Integer.valueOf rejects gives 0: "12" gives 12, but " 12" and "1.5" give 0.
     */
    static int parseInt(String str) {
        int rtn = 0;
        if (str != null) {
            try {
                rtn = Integer.valueOf(str).intValue();
            } catch (NumberFormatException e) {
            }
        }
        return rtn;
    }

    static int parseScaledInt(String str)
    {
        // With scale 1 the value is returned as is; with scale 1.5, "7" gives 10.5, which
        // Math.round makes 11. Non-numeric text stays 0 either way.
        return scale == 1 ? parseInt(str) : Math.round(parseInt(str) * scale);
    }

}
