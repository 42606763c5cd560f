/*
 * Converts an EditStructure into an indented XML string rooted at a belrarel element. toXML writes
 * header data, then the book with its options and pages, each page's draw tags, and finally the
 * font definitions. It hands shape and frame children to makeShape and makeFrame. All methods move
 * the same inherited builder field with e() to open a child and up() to return to the parent. So
 * each helper must be called while builder sits on the intended parent, and it leaves builder
 * there again. Because that field is shared, one instance should not run two exports at the same
 * time.
 */
package belrarel.export;

import android.content.Context;
import android.text.TextUtils;

import album.config.BleedSettings;
import album.config.Book;
import album.config.DefsTag;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.EllipseShape;
import album.config.ElementFrame;
import album.config.FileTag;
import album.config.FontTag;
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
import album.config.PolylineShape;
import album.config.RectShape;
import album.config.Shape;
import album.config.TextElement;
import album.config.TextFrameTag;
import app.printconfig.JsonUtils;
import app.printconfig.StyleUtils;
import app.printconfig.XmlExporter;
import app.image.util.DateUtils;
import app.lib.core.util.MarginUtils;
import com.jamesmurty.utils.XMLBuilder;
import com.zentalin.ilark.activities.helper.CreatorHelper;
import com.zentalin.ilark.bean.ImpoJData;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

/**
 * 导出为xml文件
 */
public class BelrarelExporter extends XmlExporter {


    /**
     * The context is kept by XmlExporter; toXML later reads it back as this.context to obtain the
     * creator string.
     */
    public BelrarelExporter(Context context) {
        super(context);
    }

    /**
     * Writes one frame element as a child of the element builder currently points at, then returns
     * builder to that element. A null frame writes nothing. Attributes whose getter returns null
     * are left out rather than written empty.
     */
    public void makeFrame(ElementFrame frame) {
        if (frame == null) return;
        // A FileTag is written as a mask element and every other frame as svg; the chosen name
        // also decides below whether a style attribute is written.
        String tagName  = "svg";
        if(frame instanceof  FileTag){
            tagName  = "mask";
        }

        // Reassigning builder to the new child is what makes the following a() calls land on it;
        // the matching up() at the end restores the caller's position.
        builder = builder.e(tagName);
        if (frame.getX() != null) {
            builder.a("x", frame.getX());
        }
        if (frame.getY() != null) {
            builder.a("y", frame.getY());
        }
        if (frame.getWidth() != null) {
            builder.a("width", frame.getWidth());
        }
        if (frame.getHeight() != null) {
            builder.a("height", frame.getHeight());
        }
        if (frame.getAngle() != null) {
            builder.a("angle", frame.getAngle());
        }
        if (frame.getSrc() != null) {
            builder.a("src", frame.getSrc());
        }
        if (frame.getFileName() != null) {
            builder.a("filename", frame.getFileName());
        }
        // Only the mask case reads a style string, and mask is only chosen for a FileTag, so the
        // cast here cannot fail.
        if(tagName.equalsIgnoreCase("mask")){
            String styleString = ((FileTag)frame).getStyleString();
            if(styleString!=null){
                builder.a("style", styleString);
            }
        }
        // Moves back to the parent so the caller can keep appending siblings or close its own
        // element.
        builder = builder.up();
    }

    /**
     * Writes one shape as a child element chosen by its runtime type: RectShape becomes rect,
     * EllipseShape ellipse, ImageTag path, PolylineShape polyline and LineElement line. Any other
     * type writes nothing. Each written element carries only its non-null attributes, and builder
     * ends on the element it started on.
     */
    public void makeShape(Shape shape) {

        // Rect is the only branch that writes radius, and it converts the style only when the
        // style object is non-null.
        if(shape instanceof RectShape) {
            RectShape shapeRect = (RectShape) shape;
            if (shape == null) return;
            String tagName = "rect";

            builder = builder.e(tagName);

            if (shapeRect.getX() != null) {
                builder.a("x", shapeRect.getX());
            }
            if (shapeRect.getY() != null) {
                builder.a("y", shapeRect.getY());
            }
            if (shapeRect.getWidth() != null) {
                builder.a("width", shapeRect.getWidth());
            }
            if (shapeRect.getHeight() != null) {
                builder.a("height", shapeRect.getHeight());
            }
            if (shapeRect.getAngle() != null) {
                builder.a("angle", shapeRect.getAngle());
            }
            if (shapeRect.getRadius() != null) {
                builder.a("radius", shapeRect.getRadius());
            }
            if (shapeRect.getStyle() != null) {
                builder.a("style", StyleUtils.styleToString(shapeRect.getStyle()));
            }
        }
        else  if(shape instanceof EllipseShape){
            // Ellipse reads all values up front and then writes x, y, width, height, angle and
            // style when present; it has no radius or geometry attribute.
            EllipseShape shapeEllipse = (EllipseShape) shape;
            String tagName = "ellipse";
            String x = shapeEllipse.getX();
            String y = shapeEllipse.getY();
            String width = shapeEllipse.getWidth();
            String height = shapeEllipse.getHeight();
            String angle = shapeEllipse.getAngle();
            String style = StyleUtils.styleToString(shapeEllipse.getStyle());

                builder = builder.e(tagName);
                if (x != null) builder.a("x", x);
                if (y != null) builder.a("y", y);
                if (width != null) builder.a("width", width);
                if (height != null) builder.a("height", height);
                if (angle != null) builder.a("angle", angle);
                if (style != null) builder.a("style", style);
        }
        else  if(shape instanceof ImageTag){
            // An ImageTag shape is written as an SVG-like path, and its getD() geometry goes into
            // the d attribute.
            ImageTag shapeImage = (ImageTag) shape;
            String tagName = "path";
            String x = shapeImage.getX();
            String y = shapeImage.getY();
            String width = shapeImage.getWidth();
            String height = shapeImage.getHeight();
            String angle = shapeImage.getAngle();
            String style = StyleUtils.styleToString(shapeImage.getStyle());
            String d = shapeImage.getD();
            builder = builder.e(tagName);
            if (x != null) builder.a("x", x);
            if (y != null) builder.a("y", y);
            if (width != null) builder.a("width", width);
            if (height != null) builder.a("height", height);
            if (angle != null) builder.a("angle", angle);
            if (style != null) builder.a("style", style);
            if (d != null) builder.a("d", d);
        }
        else  if(shape instanceof PolylineShape){
            // Polyline geometry comes from pointsToString() and is written as the points
            // attribute.
            PolylineShape shapePolyline = (PolylineShape) shape;
            String tagName = "polyline";
            String x = shapePolyline.getX();
            String y = shapePolyline.getY();
            String width = shapePolyline.getWidth();
            String height = shapePolyline.getHeight();
            String angle = shapePolyline.getAngle();
            String style = StyleUtils.styleToString(shapePolyline.getStyle());
            String d = shapePolyline.pointsToString();
            builder = builder.e(tagName);
            if (x != null) builder.a("x", x);
            if (y != null) builder.a("y", y);
            if (width != null) builder.a("width", width);
            if (height != null) builder.a("height", height);
            if (angle != null) builder.a("angle", angle);
            if (style != null) builder.a("style", style);
            if (d != null) builder.a("points", d);
        }
        else  if(shape instanceof LineElement){
            // A LineElement is written as a line element, but its geometry still goes under the
            // points attribute, the same as polyline.
            LineElement shapeProline = (LineElement) shape;
            String tagName = "line";
            String x = shapeProline.getX();
            String y = shapeProline.getY();
            String width = shapeProline.getWidth();
            String height = shapeProline.getHeight();
            String angle = shapeProline.getAngle();
            String style = StyleUtils.styleToString(shapeProline.getStyle());
            String d = shapeProline.pointsToString();
            builder = builder.e(tagName);
            if (x != null) builder.a("x", x);
            if (y != null) builder.a("y", y);
            if (width != null) builder.a("width", width);
            if (height != null) builder.a("height", height);
            if (angle != null) builder.a("angle", angle);
            if (style != null) builder.a("style", style);
            if (d != null) builder.a("points", d);
        }

        else{
            // No element was opened for an unrecognised type, so it returns here rather than
            // reaching the up() below, which would move builder above the caller's element.
            return;
        }
        // Closes whichever shape element one of the branches opened, returning builder to the
        // caller's element.
        builder = builder.up();
    }

    /**
     * Builds the whole belrarel document from the edit structure. Returns null when es is null,
     * when the document builder cannot be created, or when serialisation fails. LibrarySPined
     * controls only whether non-empty ctrl attributes are written on imageFrame, image and
     * textFrame elements.
     */
    public String toXML(EditStructure es, String publisher, String configString, boolean LibrarySPined)
    {
        // Output settings for the final serialisation: XML method with indentation, and the Apache
        // xslt indent-amount key sets a two-space step.
        Properties outFormat = new Properties();
        outFormat.put(OutputKeys.METHOD, "xml");
        outFormat.put(OutputKeys.INDENT, "yes");
        outFormat.put( "{http://xml.apache.org/xslt}indent-amount", "2"  );
        // A null edit structure skips everything and falls through to the null return at the end.
        if(es != null) {
            try {
                // Starting a new document replaces whatever builder held from an earlier export;
                // creation failure raises ParserConfigurationException, which returns null.
                builder = XMLBuilder.create("belrarel");
                // Null publisher or config become empty strings so the publisher attribute and
                // config CDATA are always present.
                if (publisher == null) publisher = "";
                if (configString == null) configString = "";
                String lastupdate = DateUtils.Time("yyyy-MM-dd kk:mm:ss");
                String creator = CreatorHelper.getCreator(this.context);
                // The root always carries version 3.5 and the publisher, followed by lastupdate as
                // text, then creator and config as CDATA children.
                builder = builder.a("version","3.5").a("publisher", publisher) ;
                builder = builder.e("lastupdate").t(lastupdate).up() ;
                builder =  builder.e("creator").cdata(creator).up();
                builder = builder.e("config").cdata(configString).up();
                Book book = es.getBook();
                if(book != null){
                    // Book count is written from the numeric getter, so it is always present when
                    // a book exists.
                    builder = builder.e("book");
                    builder.a("count", String.valueOf(book.getCount()));
                    // The first option inside globaloptions is always the fixed psfilter option
                    // with flag on, editor operator and CDATA value 3,2, whatever the book holds.
                    builder = builder.e("globaloptions");
                    String n = "psfilter";
                    String f = "on";
                    String e = "operator";
                    String v = "3,2";
                    builder = builder.e("option").a("name",n).a("flag",f).a("editor",e).cdata(v).up();
                    // The book's own option follows the fixed one inside globaloptions.
                    GlobalOptionTag gt = book.getGlobalOptionTagObj();
                    if(gt!=null){
                        OptionTag opttag = gt.getOption();
                        if(opttag!=null){
                            String n1 = opttag.getName();
                            String f1 = opttag.getFlag();
                            String e1 = opttag.getEditor();
                            String v1 = opttag.getValue();
                            // The book's own option is appended only when both the global option
                            // tag and its option exist; d() writes the value as CDATA like
                            // cdata().
                            builder = builder.e("option");
                            if (n1 != null) builder.a("name", n1);
                            if (f1 != null) builder.a("flag", f1);
                            if (e1 != null) builder.a("editor", e1);
                            if (v1 != null) builder.d(v1);
                            builder = builder.up();
                        }
                    }
                    // Closes globaloptions so the pages that follow become children of book.
                    builder = builder.up();

                    //page
                    List<PageTag> pagetags = book.getPageTags();
                    // Pages are written in list order; null entries are skipped without opening
                    // any element.
                    for(PageTag pagetag: pagetags){
                        if(pagetag == null)continue;
                        String width = pagetag.getWidth();
                        String height = pagetag.getHeight();
                        String type = pagetag.getType();
                        String templet = pagetag.getmTemplet();
                        String skinId = pagetag.getmSkinID();
                        int[] rgb = pagetag.getColor();

                        // Each page element stays open until the up() after its draw tags, so
                        // info, margin, meta, impo-j and drawings all nest inside it.
                        builder = builder.e("page");
                        if(skinId !=null){
                            builder.a("skinId", skinId);
                        }
                        // The same template value is written under both template and templet
                        // attributes.
                        if (templet != null)  {
                            builder.a("template", templet);
                            builder.a("templet", templet);
                        }

                        if (width != null) builder.a("width",String.valueOf(width));
                        if (height != null) builder.a("height", String.valueOf(height));
                        if (type != null) builder.a("type", type);
                        // Only the first three color entries are used, and only when there are at
                        // least three; for example {255, 128, 0} becomes rgb(255,128,0).
                        if(rgb!=null && rgb.length>2){
                            String colorstring = "rgb" + "(" + rgb[0] + "," + rgb[1] + "," + rgb[2] + ")";
                            builder.a("color",colorstring);
                        }
                        InfoTag infoTag = pagetag.getInfoTagObj();

                        // The info child holds up to three data children (preview, layout and
                        // template), each written only when its getter is non-null.
                        if(infoTag!=null) {
                            builder = builder.e("info");
                            if (infoTag.getPreview() != null) {
                                builder = builder.e("preview");
                                String txt = infoTag.getPreview();
                                builder = builder.d(txt).up();
                            }
                            if (infoTag.getLayoutId() != null) {
                                builder = builder.e("layout");
                                String txt = infoTag.getLayoutId();
                                builder = builder.d(txt).up();
                            }
                            if (infoTag.getTemplet() != null) {
                                builder = builder.e("template");
                                String txt = infoTag.getTemplet();
                                builder = builder.d(txt).up();
                            }

                            builder = builder.up();
                        }
                        // The bleed array is read at indices 0 to 3, so a margin must supply four
                        // entries.
                        BleedSettings margin = pagetag.getMagin();
                        if(margin!=null) {
                            builder = builder.e("margin");

                            String[] bleeds = margin.getBleed();
                            String left = bleeds[0];
                            String right = bleeds[1];
                            String top = bleeds[2];
                            String bottom = bleeds[3];

                            // Values are joined in index order with single spaces, e.g.
                            // {"3","3","5","5"} gives bleed="3 3 5 5".
                            String value = left + " " + right + " " + top + " " + bottom;
                            builder.a("bleed", value);

                            builder = builder.up();
                        }

                        // The xguide attribute joins the first two guide values with a space, e.g.
                        // {10, 20} gives "10 20".
                        MetaTag metaTag = pagetag.getMeta();
                        if(metaTag!=null) {
                            builder = builder.e("meta");

                            int[] xgs =metaTag.getXguide();
                            String xgsString = xgs[0] + " " + xgs[1] ;
                            builder.a("xguide", xgsString);

                            builder = builder.up();
                        }

                        //根据编辑器决定是否写impo_j标签
                        if (!(Book.getEditorNum().equalsIgnoreCase("3050")
                                ||Book.getEditorNum().equalsIgnoreCase("3051")
                                ||Book.getEditorNum().equalsIgnoreCase("3054")))
                        {
                            // The impo-j element is written for every editor number except 3050,
                            // 3051 and 3054 (compared ignoring case). A page without an ImpoJTag
                            // gets a fresh one so the element is still produced.
                            ImpoJTag impj = pagetag.getImpo_j();

                            if (impj == null) {
                                impj = new ImpoJTag();
                            }

                            // Without a margin all four bleed values are zero, so the size below
                            // equals the bare page size.
                            float[] bds = margin != null ? MarginUtils.parseMargin(margin.getBleed()) : new float[4];
                            float pw = 0;
                            float ph = 0;
                            // A missing or unparseable width or height stays 0 after the stack
                            // trace is printed, so the export continues instead of failing.
                            try {
                                if (width != null) pw = Float.parseFloat(width);
                            }catch (NumberFormatException e1){
                                e1.printStackTrace();
                            }
                            try {
                                if (height != null) ph = Float.parseFloat(height);
                            }catch (NumberFormatException e1){
                                e1.printStackTrace();
                            }

                            // Bleed at indices 0 and 2 is added to the width and bleed at 1 and 3
                            // to the height; e.g. width "200" with bds[0]=3 and bds[2]=5 gives
                            // 208.
                            float pWidth = pw + bds[0] + bds[2];
                            float pHeight =ph + bds[1] + bds[3];

                            builder = builder.e("impo-j");
                            // Any W and H already held by the data object are replaced by the
                            // freshly computed size.
                            ImpoJData impoJData = impj.getImpo_j_obj();
                            if (impoJData == null) {
                                impoJData = new ImpoJData();
                            }
                            impoJData.setW(pWidth);
                            impoJData.setH(pHeight);

                            String json_data = null;
                            if (impj != null) {
                                json_data = JsonUtils.impoj2JSONString(impoJData);
                            }

                            // The JSON form of the data is the CDATA body of impo-j; if the
                            // conversion yields null the element is left empty.
                            if (json_data != null) {
                                builder.cdata(json_data);
                            }
                            builder = builder.up();
                        }
                        // Each drawing is dispatched by its tag name, compared ignoring case. Only
                        // if no name matches do the Shape and ElementFrame type checks apply.
                        List<DrawTag> drawTags = pagetag.getDrawTags();
                        for (DrawTag drawTag : drawTags) {
                            String tagName = drawTag.getTagName();
                            // An imageFrame holds an optional outline (shapes or a single frame)
                            // followed by an optional image child, all inside one element.
                            if (tagName.equalsIgnoreCase("imageFrame")) {
                                ImageFrameTag imageFrameTag = (ImageFrameTag) drawTag;
                                ArrayList<Shape> shapes = imageFrameTag.getShapes();
                                ElementFrame elementFrame = imageFrameTag.getFrame();
                                ImageTag2 imageTag = imageFrameTag.getImage();
                                String id = imageFrameTag.getId();
                                // e1 is the new imageFrame element and a() returns that same
                                // builder, so builder and e1 point at the same element. The five
                                // position attributes are always written from the float getters.
                                XMLBuilder e1 = builder.e("imageFrame");
                                builder = e1.a("x", String.valueOf(imageFrameTag.getFloatX())) .
                                        a("y", String.valueOf(imageFrameTag.getFloatY()))
                                        .a("width", String.valueOf(imageFrameTag.getFloatWidth()))
                                        .a("height", String.valueOf(imageFrameTag.getFloatHeight()))
                                        .a("angle", String.valueOf(imageFrameTag.getFloatAngle()));
                                if (id != null) {
                                    builder = e1.a("id",id);
                                }
                                //写用户操作描述
                                if (imageFrameTag.isUserCustom()) {
                                    // Frames the user customised are marked with oc="user".
                                    builder.a("oc","user");
                                }
                                //当LibrarySPined为true写ctrl属性

                                if (LibrarySPined) {
                                    // ctrl is written only when LibrarySPined is true and the ctrl
                                    // string is neither null nor empty.
                                    if (imageFrameTag != null && (!TextUtils.isEmpty(imageFrameTag.getCtrl()))) {
                                        builder.a("ctrl", String.valueOf(imageFrameTag.getCtrl()));
                                    }
                                }
                                // Shapes take precedence: the single frame is written only when
                                // the shape list is empty. Null shapes in the list are skipped.
                                if(shapes.size()>0){
                                    //Make svg shape
                                    for ( Shape shape : shapes){
                                        if(shape == null)continue;
                                        makeShape(shape);
                                    }
                                }
                                else if(elementFrame!=null){
                                    //Make svg frame
                                    makeFrame(elementFrame);
                                }
                                // The nested image is written after the outline, so in the output
                                // it follows the shape or frame children.
                                if(imageTag!=null){
                                    builder = builder.e("image");
                                    if (imageTag.getX() != null) builder.a("x", imageTag.getX());
                                    if (imageTag.getY() != null) builder.a("y", imageTag.getY());
                                    if (imageTag.getWidth() != null) builder.a("width", String.valueOf(imageTag.getWidth()));
                                    if (imageTag.getHeight() != null) builder.a("height", String.valueOf(imageTag.getHeight()));
                                    if (imageTag.getAngle() != null) builder.a("angle", String.valueOf(imageTag.getAngle()));
                                    if (imageTag.getFilter() != null) builder.a("filter", imageTag.getFilter());
                                    if (imageTag.getSrc() != null) builder.a("src", imageTag.getSrc());
                                    if (imageTag.getTitle() != null) builder.a("title", imageTag.getTitle());
                                    if (imageTag.getAlign() != null) builder.a("align", imageTag.getAlign());

                                    if (imageTag.getType() != null) {
                                        builder.a("type", imageTag.getType());
                                        // psfilter is added only for type picture with a non-empty
                                        // filter array, joined by ImageTag2.arrayToCommaString.
                                        if ("picture".equals(imageTag.getType())) {
                                            if (imageTag.getPsFilter()!= null && imageTag.getPsFilter().length > 0) {
                                                String ps = ImageTag2.arrayToCommaString(imageTag.getPsFilter());
                                                if (ps != null) {
                                                    builder.a("psfilter", ps);
                                                }
                                            }
                                        }
                                    }

                                    if (imageTag.getSrc_width() != null)
                                        builder.a("src-width", imageTag.getSrc_width());
                                    if (imageTag.getSrc_height() != null)
                                        builder.a("src-height", imageTag.getSrc_height());

                                    if (imageTag.getRotate_flip() != null)
                                        builder.a("rotate-flip", imageTag.getRotate_flip());
                                    if (imageTag.getFileName() != null)
                                        builder.a("filename", imageTag.getFileName());
                                    if (imageTag.getPreview() != null)
                                        builder.a("preview", imageTag.getPreview());
                                    // An empty location string is treated like null and left out.
                                    if (imageTag.getLocation() != null && imageTag.getLocation().length() > 0)
                                        builder.a("location", imageTag.getLocation());
                                    builder = builder.up();
                                }
                                // Closes imageFrame; makeShape and makeFrame already returned
                                // builder to it.
                                builder = builder.up();

                            } else if (tagName.equalsIgnoreCase("image")) {
                                // A standalone image writes the same attributes as the image
                                // nested in an imageFrame, and adds the oc and ctrl markers that
                                // the nested one does not carry.
                                ImageTag2 imageTag = (ImageTag2) drawTag;
                                if (imageTag == null) continue;
                                builder = builder.e("image");
                                if (imageTag.getX() != null) builder.a("x", imageTag.getX());
                                if (imageTag.getY() != null) builder.a("y", imageTag.getY());
                                if (imageTag.getWidth() != null) builder.a("width", String.valueOf(imageTag.getWidth()));
                                if (imageTag.getHeight() != null) builder.a("height", String.valueOf(imageTag.getHeight()));
                                if (imageTag.getAngle() != null) builder.a("angle", String.valueOf(imageTag.getAngle()));
                                if (imageTag.getFilter() != null) builder.a("filter", imageTag.getFilter());
                                if (imageTag.getSrc() != null) builder.a("src", imageTag.getSrc());
                                if (imageTag.getTitle() != null) builder.a("title", imageTag.getTitle());
                                if (imageTag.getAlign() != null) builder.a("align", imageTag.getAlign());

                                if (imageTag.getType() != null) {
                                    builder.a("type", imageTag.getType());
                                    if ("picture".equals(imageTag.getType())) {
                                        if (imageTag.getPsFilter()!= null && imageTag.getPsFilter().length > 0) {
                                            String ps = ImageTag2.arrayToCommaString(imageTag.getPsFilter());
                                            if (ps != null) {
                                                builder.a("psfilter", ps);
                                            }
                                        }
                                    }
                                }

                                if (imageTag.getSrc_width() != null)
                                    builder.a("src-width", imageTag.getSrc_width());
                                if (imageTag.getSrc_height() != null)
                                    builder.a("src-height", imageTag.getSrc_height());

                                if (imageTag.getRotate_flip() != null)
                                    builder.a("rotate-flip", imageTag.getRotate_flip());
                                if (imageTag.getFileName() != null)
                                    builder.a("filename", imageTag.getFileName());
                                if (imageTag.getPreview() != null)
                                    builder.a("preview", imageTag.getPreview());
                                if (imageTag.getLocation() != null && imageTag.getLocation().length() > 0)
                                    builder.a("location", imageTag.getLocation());
                                //写用户操作描述
                                if (imageTag.isUserCustom()) {
                                    builder.a("oc","user");
                                }
                                if (LibrarySPined) {
                                    if (imageTag != null && (!TextUtils.isEmpty(imageTag.getCtrl()))) {
                                        builder.a("ctrl", String.valueOf(imageTag.getCtrl()));
                                    }
                                }
                                builder = builder.up();
                            } else if (tagName.equalsIgnoreCase("text")) {
                                // A standalone text element writes style, max-length and default
                                // font size, but no position attributes.
                                TextElement textTag = (TextElement) drawTag;
                                if (textTag == null) continue;
                                textTag.getX();
                                textTag.getY();
                                textTag.getWidth();
                                textTag.getHeight();
                                textTag.getAngle();
                                builder = builder.e("text");
                                if(textTag.getStyle()!=null){
                                    builder = builder.a("style", StyleUtils.styleToString(textTag.getStyle()));
                                }
                                // max-length and the default font size are written only when
                                // positive, so zero or negative values mean the attribute is
                                // absent.
                                int maxLen = textTag.getMaxLength();
                                if(maxLen>0){
                                    builder = builder.a("max-length", String.valueOf(maxLen));
                                }
                                if(textTag.getDefaultFontSize()>0){
                                    builder = builder.a(TextElement.XML_NAME_DEFAULT_FONT_SIZE, String.valueOf(textTag.getDefaultFontSize()));
                                }
                                // The text content goes in as CDATA so markup characters in the
                                // value are not parsed.
                                if(textTag.getValue()!=null){
                                    builder = builder.cdata(textTag.getValue());
                                }

                                builder = builder.up();
                            } else if (tagName.equalsIgnoreCase("textFrame")) {
                                // A textFrame writes its string position attributes when non-null,
                                // plus macro, oc and ctrl under the same rules as imageFrame.
                                TextFrameTag textFrameTag = (TextFrameTag) drawTag;
                                if (textFrameTag == null) continue;
                                builder = builder.e("textFrame");
                                if (textFrameTag.getX() != null) builder.a("x", textFrameTag.getX());
                                if (textFrameTag.getY() != null) builder.a("y", textFrameTag.getY());
                                if (textFrameTag.getWidth() != null) {
                                    builder.a("width", textFrameTag.getWidth());
                                }
                                if (textFrameTag.getHeight() != null) {
                                    builder.a("height", textFrameTag.getHeight());
                                }
                                if (textFrameTag.getAngle() != null) {
                                    builder.a("angle", textFrameTag.getAngle());
                                }
                                if(textFrameTag.getMacro()!=null){
                                    builder.a("macro", textFrameTag.getMacro());
                                }
                                //写用户操作描述
                                if (textFrameTag.isUserCustom()) {
                                    builder.a("oc","user");
                                }
                                if (LibrarySPined) {
                                    if (textFrameTag != null && (!TextUtils.isEmpty(textFrameTag.getCtrl()))) {
                                        builder.a("ctrl", String.valueOf(textFrameTag.getCtrl()));
                                    }
                                }
                                ArrayList<Shape> shapes = textFrameTag.getShapes();
                                ElementFrame elementFrame = textFrameTag.getFrame();
                                // The same shapes-over-frame rule as imageFrame decides the
                                // outline children.
                                if(shapes.size()>0){
                                    //Make svg shape
                                    for ( Shape shape : shapes){
                                        if(shape == null)continue;
                                        makeShape(shape);
                                    }
                                }
                                else if(elementFrame!=null){
                                    //Make svg frame
                                    makeFrame(elementFrame);
                                }
                                // The inner text element, unlike the standalone one, also carries
                                // x, y, width, height and angle when present.
                                TextElement textTag = textFrameTag.getText();
                                if (textTag != null) {

                                    String x =textTag.getX();
                                    String y = textTag.getY();
                                    String width1 = textTag.getWidth();
                                    String height1 = textTag.getHeight();
                                    String angle = textTag.getAngle();
                                    builder = builder.e("text");
                                    if(x!=null){
                                        builder = builder.a("x",String.valueOf(x));
                                    }
                                    if(y!=null){
                                        builder = builder.a("y",String.valueOf(y));
                                    }
                                    if(width1!=null){
                                        builder = builder.a("width",String.valueOf(width1));
                                    }
                                    if(height1!=null){
                                        builder = builder.a("height",String.valueOf(height1));
                                    }
                                    if(angle!=null){
                                        builder = builder.a("angle",String.valueOf(angle));
                                    }
                                    int maxLen = textTag.getMaxLength();
                                    if(maxLen>0){
                                        builder = builder.a("max-length", String.valueOf(maxLen));
                                    }
                                    if(textTag.getStyle()!=null){
                                        builder = builder.a("style",StyleUtils.styleToString(textTag.getStyle()));
                                    }
                                    if(textTag.getDefaultFontSize()>0){
                                        builder = builder.a(TextElement.XML_NAME_DEFAULT_FONT_SIZE, String.valueOf(textTag.getDefaultFontSize()));
                                    }
                                    if(textTag.getValue()!=null){
                                        builder = builder.cdata(textTag.getValue());
                                    }

                                    builder = builder.up();
                                }

                                builder = builder.up();


                            } else if (drawTag instanceof Shape) {
                                // Drawings whose tag name matched none of the four names are still
                                // written if they are shapes or frames; anything else is dropped.
                                Shape shape = (Shape) drawTag;
                                makeShape(shape);

                            } else if (drawTag instanceof ElementFrame) {
                                ElementFrame elementFrame = (ElementFrame) drawTag;
                                makeFrame(elementFrame);
                            }
                        }
                        // Closes the page so the next page becomes a sibling inside book.
                        builder = builder.up();//page;
                    }
                }
                // Matches the book element opened above, returning builder to the root before defs
                // are appended.
                builder = builder.up();
                //book;
                DefsTag defs = es.getDefs();
                // defs follows book as a root child; an existing DefsTag with no fonts still
                // yields an empty defs element.
                if(defs!= null){
                    builder = builder.e("defs");
                    ArrayList<FontTag> fonts = defs.getFonts();
                    if(fonts.size()>0){
                        for( FontTag fontTag : fonts){
                            if(fontTag!=null){
                                // Each font element gets id and style only when non-null; null
                                // entries in the list are skipped.
                                builder = builder.e("font");
                                if(fontTag.getId()!=null){
                                    builder.a("id", fontTag.getId());
                                }
                                if(fontTag.getStyle()!=null){
                                    builder.a("style", fontTag.getStyle());
                                }
                                builder = builder.up();
                            }
                        }
                    }
                    // Returns builder from defs to the root, which is where serialisation starts.
                    builder = builder.up();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return null;
            }
            try {
                builder.getElement();
                // Serialises with the indentation settings prepared at the top of the method.
                return builder.asString(outFormat);
            } catch (TransformerException e) {
                // A transformer failure is printed and the method falls through to the null return
                // below.
                e.printStackTrace();
            }

        }
        // Reached when es is null or serialisation failed; callers must treat null as no output.
        return null;
    }
}
