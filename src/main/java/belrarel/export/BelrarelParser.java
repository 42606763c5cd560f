/*
 * Turns belrarel XML text into an EditStructure holding one Book of PageTags with their draw
 * elements, plus optional defs. parse opens the text at its root, and each read method then walks
 * one element's children with nextChild, choosing what to do by the child's name. Every branch
 * must leave the parser on that child's end tag. It does so by reading the child's text with
 * nextText, by running its own nextChild loop to the end, or by calling skip once the child's
 * attributes are read. The helpers openAtRoot, is, nextChild and skip are public static, so other
 * readers can walk XML the same way.
 */
package belrarel.export;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import album.config.BleedSettings;
import album.config.Book;
import album.config.DefsTag;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ElementFrame;
import album.config.EllipseShape;
import album.config.FileTag;
import album.config.FontTag;
import album.config.FrameTag;
import album.config.GlobalOptionTag;
import album.config.ImageFrameTag;
import album.config.ImageTag;
import album.config.ImageTag2;
import album.config.ImpoJTag;
import album.config.InfoTag;
import album.config.LineElement;
import album.config.MetaTag;
import album.config.OptionTag;
import album.config.PageTag;
import album.config.PointsShape;
import album.config.PolylineShape;
import album.config.CurveShape;
import album.config.RectShape;
import album.config.Shape;
import album.config.TextElement;
import album.config.TextFrameTag;
import app.printconfig.BelrarelException;
import app.printconfig.JsonUtils;
import app.printconfig.StyleUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a belrarel document (a skin's page or a saved book, as BelrarelExporter writes it) into
 * the page model. Element names are matched ignoring case, attribute names exactly; elements the
 * model does not know are skipped with their content. A book's own option is the option inside
 * globaloptions other than the exporter's fixed psfilter one (or one written directly under book).
 */
public class BelrarelParser {

    private final Context context;

    public BelrarelParser(Context context) {
        this.context = context;
    }

    /**
     * Null text gives null. Text whose root is not belrarel, or a document without a book, gives
     * BelrarelException; broken XML gives XmlPullParserException.
     */
    public EditStructure parse(String xml) throws BelrarelException, IOException, XmlPullParserException {
        if (xml == null)
            return null;
        // openAtRoot leaves an empty or element-less text on END_DOCUMENT, which fails the
        // START_TAG check below, so such text gives BelrarelException rather than a null
        // structure.
        XmlPullParser parser = openAtRoot(xml);
        if (parser.getEventType() != XmlPullParser.START_TAG || !is(parser, "belrarel"))
            throw new BelrarelException("not a belrarel document");

        EditStructure structure = new EditStructure();
        // Root attributes must be read here, while the parser still sits on the root's start tag,
        // because nextChild moves it away; absent attributes are stored as null.
        structure.setVersion(parser.getAttributeValue(null, "version"));
        structure.setPublisher(parser.getAttributeValue(null, "publisher"));
        // Children may come in any order. A repeated lastupdate, creator, config, book or defs
        // child overwrites the earlier one, and unknown children are skipped with everything
        // inside them.
        while (nextChild(parser)) {
            if (is(parser, "lastupdate")) {
                structure.setLastupdate(parser.nextText());
            } else if (is(parser, "creator")) {
                structure.setCreator(parser.nextText());
            } else if (is(parser, "config")) {
                structure.setConfig(parser.nextText());
            } else if (is(parser, "book")) {
                structure.setBook(readBook(parser));
            } else if (is(parser, "defs")) {
                structure.setDefs(readDefs(parser));
            } else {
                skip(parser);
            }
        }
        // Checked only after the loop, so a book anywhere among the root's children counts.
        if (structure.getBook() == null)
            throw new BelrarelException("belrarel document without a book");
        return structure;
    }

    private Book readBook(XmlPullParser parser) throws IOException, XmlPullParserException {
        Book book = new Book();
        while (nextChild(parser)) {
            // An option written directly under book becomes the book's own option.
            if (is(parser, "option")) {
                GlobalOptionTag global = new GlobalOptionTag();
                global.setOption(readOption(parser));
                book.setGlobalOptionTagObj(global);
            } else if (is(parser, "globaloptions")) {
                // Inner walk over globaloptions. It returns false on the globaloptions end tag,
                // which is where the outer loop needs the parser, so no skip follows.
                while (nextChild(parser)) {
                    // Non-option children give null and are skipped. readOption has already
                    // consumed an option up to its end tag, so an option must not be skipped as
                    // well.
                    OptionTag option = is(parser, "option") ? readOption(parser) : null;
                    if (option == null) {
                        skip(parser);
                    } else if (!"psfilter".equals(option.getName())) {
                        GlobalOptionTag global = new GlobalOptionTag();
                        global.setOption(option);
                        book.setGlobalOptionTagObj(global);
                    }
                }
            } else if (is(parser, "page")) {
                book.getPageTags().add(readPage(parser));
            } else {
                skip(parser);
            }
        }
        return book;
    }

    private OptionTag readOption(XmlPullParser parser) throws IOException, XmlPullParserException {
        OptionTag option = new OptionTag();
        // Attributes are read before nextText, which moves the parser to the option's end tag. The
        // returned text includes CDATA content, so an option written as <![CDATA[matte]]> reads
        // back as matte.
        option.setName(parser.getAttributeValue(null, "name"));
        option.setFlag(parser.getAttributeValue(null, "flag"));
        option.setEditor(parser.getAttributeValue(null, "editor"));
        option.setValue(parser.nextText());
        return option;
    }

    private PageTag readPage(XmlPullParser parser) throws IOException, XmlPullParserException {
        PageTag page = new PageTag();
        page.setmSkinID(parser.getAttributeValue(null, "skinId"));
        String templet = parser.getAttributeValue(null, "templet");
        // templet wins when both are present; template is used only when templet is absent.
        page.setmTemplet(templet != null ? templet : parser.getAttributeValue(null, "template"));
        page.setWidth(parser.getAttributeValue(null, "width"));
        page.setHeight(parser.getAttributeValue(null, "height"));
        page.setType(parser.getAttributeValue(null, "type"));
        // A color not of the form rgb(r,g,b) gives a null page color.
        page.setColor(parseRgb(parser.getAttributeValue(null, "color")));
        while (nextChild(parser)) {
            if (is(parser, "info")) {
                page.setInfoTagObj(readInfo(parser));
            } else if (is(parser, "margin")) {
                BleedSettings margin = new BleedSettings();
                // bleed is a space-separated list kept as strings, so "8.5 8.5 8.5 8.5" becomes
                // four "8.5" entries. Without a bleed attribute the page still gets an empty
                // BleedSettings.
                String bleed = parser.getAttributeValue(null, "bleed");
                if (bleed != null && !bleed.trim().isEmpty())
                    margin.setBleed(bleed.trim().split("\\s+"));
                page.setMagin(margin);
                // margin and meta carry only attributes, so each element and anything inside it is
                // skipped once they are read.
                skip(parser);
            } else if (is(parser, "meta")) {
                MetaTag meta = new MetaTag();
                // xguide values are rounded to whole numbers, so "10.4 20.6" gives {10, 21}. One
                // non-number turns the whole list into null.
                meta.setXguide(parseInts(parser.getAttributeValue(null, "xguide")));
                page.setMeta(meta);
                skip(parser);
            } else if (is(parser, "impo-j")) {
                ImpoJTag impo = new ImpoJTag();
                // The element's text is JSON handed to JsonUtils; nextText leaves the parser on
                // its end tag.
                impo.setImpo_j_obj(JsonUtils.jsonString2Impoj(parser.nextText()));
                page.setImpo_j(impo);
            } else {
                // Any other child is treated as a draw element, and readDrawTag consumes it fully
                // whether or not it returns a tag.
                DrawTag tag = readDrawTag(parser);
                if (tag != null)
                    page.getDrawTags().add(tag);
            }
        }
        return page;
    }

    private InfoTag readInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        InfoTag info = new InfoTag();
        while (nextChild(parser)) {
            if (is(parser, "preview")) {
                info.setPreview(parser.nextText());
            } else if (is(parser, "layout")) {
                info.setLayoutId(parser.nextText());
            } else if (is(parser, "template")) {
                // The info's template child is stored as its templet.
                info.setTemplet(parser.nextText());
            } else {
                skip(parser);
            }
        }
        return info;
    }

    /**
     * One page element; null (and the element skipped) when the model has no such element.
     */
    private DrawTag readDrawTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The checks run in this order, so frame, image and text names are matched before shape
        // and outline names.
        if (is(parser, "imageFrame")) {
            ImageFrameTag frame = new ImageFrameTag();
            readBox(parser, frame);
            frame.setId(parser.getAttributeValue(null, "id"));
            // Frame children are walked after the frame's own attributes. The loop ends on the
            // frame's end tag, so no skip follows.
            readFrameChildren(parser, frame);
            return frame;
        }
        if (is(parser, "textFrame")) {
            TextFrameTag frame = new TextFrameTag();
            readBox(parser, frame);
            frame.setMacro(parser.getAttributeValue(null, "macro"));
            readFrameChildren(parser, frame);
            return frame;
        }
        if (is(parser, "image")) {
            ImageTag2 image = readImage(parser);
            // Only the image's attributes are used; any content inside it is skipped.
            skip(parser);
            return image;
        }
        // readText ends on the text element's end tag through nextText, so its result is returned
        // without a skip.
        if (is(parser, "text"))
            return readText(parser);
        Shape shape = newShape(parser);
        if (shape != null) {
            readShape(parser, shape);
            skip(parser);
            return shape;
        }
        ElementFrame outline = newOutline(parser);
        if (outline != null) {
            readOutline(parser, outline);
            skip(parser);
            return outline;
        }
        // Unknown names end here, consumed together with their content.
        skip(parser);
        return null;
    }

    private void readFrameChildren(XmlPullParser parser, FrameTag frame) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            // Both lookups run for every child, and at most one is non-null because their name
            // sets differ.
            Shape shape = newShape(parser);
            ElementFrame outline = newOutline(parser);
            if (shape != null) {
                readShape(parser, shape);
                // Shapes accumulate in document order, while a later svg or mask replaces an
                // earlier outline.
                frame.getShapes().add(shape);
                skip(parser);
            } else if (outline != null) {
                readOutline(parser, outline);
                frame.setFrame(outline);
                skip(parser);
            } else if (is(parser, "image") && frame instanceof ImageFrameTag) {
                ((ImageFrameTag) frame).setImage(readImage(parser));
                skip(parser);
            } else if (is(parser, "text") && frame instanceof TextFrameTag) {
                ((TextFrameTag) frame).setText(readText(parser));
            } else {
                // An image child of a textFrame, a text child of an imageFrame, and any other name
                // are all skipped.
                skip(parser);
            }
        }
    }

    /**
     * Maps an element name to a new, empty shape, or to null for any other name; the path name
     * yields an ImageTag.
     */
    private static Shape newShape(XmlPullParser parser) {
        if (is(parser, "rect"))
            return new RectShape();
        if (is(parser, "ellipse"))
            return new EllipseShape();
        if (is(parser, "path"))
            return new ImageTag();
        if (is(parser, "polyline"))
            return new PolylineShape();
        if (is(parser, "line"))
            return new LineElement();
        if (is(parser, "curve"))
            return new CurveShape();
        return null;
    }

    /**
     * svg yields a plain ElementFrame and mask a FileTag; any other name gives null.
     */
    private static ElementFrame newOutline(XmlPullParser parser) {
        if (is(parser, "svg"))
            return new ElementFrame();
        if (is(parser, "mask"))
            return new FileTag();
        return null;
    }

    /**
     * Reads a shape's box and parsed style, then the one extra attribute its class takes: radius
     * for RectShape, d for ImageTag, points for any PointsShape. It leaves the parser on the start
     * tag, so callers skip afterwards.
     */
    private static void readShape(XmlPullParser parser, Shape shape) {
        readBox(parser, shape);
        shape.setStyle(StyleUtils.parseStyle(parser.getAttributeValue(null, "style")));
        if (shape instanceof RectShape)
            ((RectShape) shape).setRadius(parser.getAttributeValue(null, "radius"));
        if (shape instanceof ImageTag)
            ((ImageTag) shape).setD(parser.getAttributeValue(null, "d"));
        if (shape instanceof PointsShape)
            ((PointsShape) shape).setPoints(parser.getAttributeValue(null, "points"));
    }

    /**
     * Outlines take src and filename, and a mask's FileTag also keeps its style as the raw
     * attribute string.
     */
    private static void readOutline(XmlPullParser parser, ElementFrame outline) {
        readBox(parser, outline);
        outline.setSrc(parser.getAttributeValue(null, "src"));
        outline.setFileName(parser.getAttributeValue(null, "filename"));
        if (outline instanceof FileTag)
            ((FileTag) outline).setStyleString(parser.getAttributeValue(null, "style"));
    }

    /**
     * Reads attributes only, so the parser stays on the image's start tag and callers must skip
     * it.
     */
    private static ImageTag2 readImage(XmlPullParser parser) {
        ImageTag2 image = new ImageTag2();
        readBox(parser, image);
        image.setFilter(parser.getAttributeValue(null, "filter"));
        image.setSrc(parser.getAttributeValue(null, "src"));
        image.setTitle(parser.getAttributeValue(null, "title"));
        image.setAlign(parser.getAttributeValue(null, "align"));
        image.setType(parser.getAttributeValue(null, "type"));
        // A null result leaves ImageTag2's own psFilter untouched. The exporter test writes {3, 2}
        // and reads {3, 2} back.
        int[] psFilter = ImageTag2.commaStringToArray(parser.getAttributeValue(null, "psfilter"));
        if (psFilter != null)
            image.setPsFilter(psFilter);
        image.setSrc_width(parser.getAttributeValue(null, "src-width"));
        image.setSrc_height(parser.getAttributeValue(null, "src-height"));
        image.setRotate_flip(parser.getAttributeValue(null, "rotate-flip"));
        image.setFileName(parser.getAttributeValue(null, "filename"));
        image.setPreview(parser.getAttributeValue(null, "preview"));
        image.setLocation(parser.getAttributeValue(null, "location"));
        return image;
    }

    /**
     * Takes the box, style and sizes from attributes and the value from the element's content.
     * nextText leaves the parser on the element's end tag.
     */
    private static TextElement readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        TextElement text = new TextElement();
        readBox(parser, text);
        text.setStyle(StyleUtils.parseStyle(parser.getAttributeValue(null, "style")));
        // An absent or non-numeric max-length becomes 0, and the cast drops any fraction, so
        // "12.9" gives 12.
        text.setMaxLength((int) parseNumber(parser.getAttributeValue(null, "max-length")));
        // The default font size keeps its fraction, and an absent value gives 0.
        text.setDefaultFontSize(parseNumber(parser.getAttributeValue(null, TextElement.XML_NAME_DEFAULT_FONT_SIZE)));
        text.setValue(parser.nextText());
        return text;
    }

    /**
     * Position, size, angle, ctrl and oc="user" of any element.
     */
    private static void readBox(XmlPullParser parser, DrawTag tag) {
        tag.setX(parser.getAttributeValue(null, "x"));
        tag.setY(parser.getAttributeValue(null, "y"));
        tag.setWidth(parser.getAttributeValue(null, "width"));
        tag.setHeight(parser.getAttributeValue(null, "height"));
        tag.setAngle(parser.getAttributeValue(null, "angle"));
        tag.setCtrl(parser.getAttributeValue(null, "ctrl"));
        // Only oc="user", in any case, marks the element as user-customised; any other value, or
        // none, gives false.
        tag.setUserCustom("user".equalsIgnoreCase(parser.getAttributeValue(null, "oc")));
    }

    private DefsTag readDefs(XmlPullParser parser) throws IOException, XmlPullParserException {
        DefsTag defs = new DefsTag();
        while (nextChild(parser)) {
            if (is(parser, "font")) {
                FontTag font = new FontTag();
                font.setId(parser.getAttributeValue(null, "id"));
                font.setStyle(parser.getAttributeValue(null, "style"));
                defs.getFonts().add(font);
            }
            // Runs for every child, fonts included. A font reads only its attributes, so its start
            // tag still needs skipping.
            skip(parser);
        }
        return defs;
    }

    /**
     * "rgb(255,0,0)" as {255, 0, 0}; null when absent or not of that form.
     */
    static int[] parseRgb(String color) {
        if (color == null)
            return null;
        String text = color.trim().toLowerCase();
        if (!text.startsWith("rgb(") || !text.endsWith(")"))
            return null;
        // Strips "rgb(" and ")" and turns commas into spaces. "RGB( 230, 240,200 )" becomes " 230
        // 240 200 " and parses to {230, 240, 200}.
        int[] rgb = parseInts(text.substring(4, text.length() - 1).replace(',', ' '));
        // Exactly three components are required, so "rgb(1,2)" and "rgb(1,2,3,4)" both give null.
        return rgb != null && rgb.length == 3 ? rgb : null;
    }

    /**
     * Whole numbers separated by spaces; null when absent, empty or not numbers.
     */
    private static int[] parseInts(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        // Each part is read as a float and rounded, so "10.6" gives 11. One bad part such as "x"
        // throws and nulls the whole result.
        String[] parts = text.trim().split("\\s+");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                values[i] = Math.round(Float.parseFloat(parts[i]));
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    private static float parseNumber(String text) {
        if (text == null)
            return 0;
        try {
            // The trim lets " 3 " parse as 3.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A parser over xml, moved to the root element's start (or to the end when there is none).
     */
    public static XmlPullParser openAtRoot(String xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Events before the first start tag are passed over; an empty string reaches END_DOCUMENT
        // at once.
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
            event = parser.next();
        return parser;
    }

    /**
     * Whether the current element is named name (any case).
     */
    public static boolean is(XmlPullParser parser, String name) {
        // getName is null on non-tag events, and equalsIgnoreCase(null) is false, so those events
        // never match.
        return name.equalsIgnoreCase(parser.getName());
    }

    /**
     * Moves to the next child element of the current element; false at the current element's end.
     */
    public static boolean nextChild(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Precondition: the parser sits on the current element's start tag or on its previous
        // child's end tag. The first END_TAG met is then the current element's own, and text in
        // between is passed over.
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                return true;
            // Stopping at END_DOCUMENT as well keeps the loop from running past the input.
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT)
                return false;
        }
    }

    /**
     * Skips the rest of the current element, its children included.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Precondition: the parser sits on the element's start tag. depth counts the open elements
        // from there, so the loop stops on the matching end tag. skip must not follow nextText,
        // which already sits on the end tag.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
            else if (event == XmlPullParser.END_DOCUMENT)
                return;
        }
    }
}
