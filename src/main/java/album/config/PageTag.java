/*
 * Models one book page and owns its elements in drawTags, whose order is the drawing order. Width
 * and height stay as written and are turned into pt text on request. The two group methods use
 * groupOf to find the other picture frames that share the target's frame id, then copy picture
 * placement or effects onto them and leave the target untouched.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One page of a belrarel book (page): its size (in pt, or with a unit), type (cover, prolog,
 * page, epilog), the skin and template it was made from, background colour, info (preview,
 * layout id, template), bleed (margin), guides (meta), imposition data (impo-j) and its elements
 * in drawing order. The print count is how many copies of the page are ordered (1 unless set).
 */
public class PageTag implements Serializable {

    private String width;
    private String height;
    private String type;
    private String mTemplet;
    private String mSkinID;
    private int[] color;
    private InfoTag infoTagObj;
    private BleedSettings magin;
    private MetaTag meta;
    private ImpoJTag impo_j;
    private int printCount = 1;
    /**
     * Final: the list is never replaced, only changed in place, so callers holding it from
     * getDrawTags see every later change.
     */
    private final ArrayList<DrawTag> drawTags = new ArrayList<>();

    public String getRealWidth() {
        // Units.toPtString converts the raw width text; the stored width is not changed.
        return Units.toPtString(width);
    }

    public String getRealHeight() {
        return Units.toPtString(height);
    }

    public String getLayoutId() {
        return infoTagObj == null ? null : infoTagObj.getLayoutId();
    }

    public void setLayoutId(String layoutId) {
        // Creates an empty InfoTag on first use, so a layout id can be set on a page read without
        // an info element.
        if (infoTagObj == null)
            infoTagObj = new InfoTag();
        infoTagObj.setLayoutId(layoutId);
    }

    /**
     * Removes the element with this element id from the page.
     */
    public void removeDrawElement(String elementId) {
        // A null id matches nothing, so the call does nothing.
        if (elementId == null)
            return;
        // The iterator's remove is used because removing from the list inside a for-each would
        // throw ConcurrentModificationException. Every element with a matching id is removed, not
        // only the first.
        Iterator<DrawTag> iterator = drawTags.iterator();
        while (iterator.hasNext()) {
            DrawTag tag = iterator.next();
            if (tag != null && elementId.equals(tag.getElementId()))
                iterator.remove();
        }
    }

    /**
     * Gives the other picture frames of the target's group (same frame id) the same picture
     * place in their own frame, size, angle and rotate-flip as the target's picture, so every
     * frame of the group shows the picture alike.
     */
    public void matchGroupCoordAndRotate(ImageFrameTag target) {
        ImageTag2 source = target == null ? null : target.getImage();
        // Without a target, or without a picture in it, there is nothing to copy from.
        if (source == null)
            return;
        for (ImageFrameTag frame : groupOf(target)) {
            ImageTag2 image = frame.getImage();
            if (image == null)
                continue;
            // Keeps the picture's offset inside its frame. If the target is at x 100 and its
            // picture at 80, the offset is -20, so a frame at 300 gets its picture at 280 (written
            // as "280.0").
            image.setX(String.valueOf(source.getFloatX() - target.getFloatX() + frame.getFloatX()));
            image.setY(String.valueOf(source.getFloatY() - target.getFloatY() + frame.getFloatY()));
            image.setWidth(source.getWidth());
            image.setHeight(source.getHeight());
            image.setAngle(source.getAngle());
            image.setRotate_flip(source.getRotate_flip());
        }
    }

    /**
     * Gives the other picture frames of the target's group (same frame id) the target picture's
     * colour filter, effect values and opacity.
     */
    public void copyEffectValue(ImageFrameTag target) {
        ImageTag2 source = target == null ? null : target.getImage();
        if (source == null)
            return;
        for (ImageFrameTag frame : groupOf(target)) {
            ImageTag2 image = frame.getImage();
            if (image == null)
                continue;
            image.setFilter(source.getFilter());
            // psFilter and presetsVariable are set from clone() of the source's values, while
            // filter and opacity are assigned directly.
            image.setPsFilter(source.getPsFilter() == null ? null : source.getPsFilter().clone());
            image.setPresetsVariable(source.getPresetsVariable() == null ? null : source.getPresetsVariable().clone());
            image.setOpacity(source.getOpacity());
        }
    }

    private ArrayList<ImageFrameTag> groupOf(ImageFrameTag target) {
        ArrayList<ImageFrameTag> group = new ArrayList<>();
        // An id that is null or empty groups nothing, so both group methods then change no frame.
        String id = target.getId();
        if (id == null || id.isEmpty())
            return group;
        for (DrawTag tag : drawTags) {
            // A frame joins the group only if it is an ImageFrameTag with an equal id and is not
            // the target itself, which is compared by reference.
            if (tag instanceof ImageFrameTag && tag != target && id.equals(((ImageFrameTag) tag).getId()))
                group.add((ImageFrameTag) tag);
        }
        return group;
    }

    public ArrayList<DrawTag> getDrawTags() {
        // Returns the live list, not a copy; adding or removing here changes the page's elements
        // and their drawing order.
        return drawTags;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getmTemplet() {
        return mTemplet;
    }

    public void setmTemplet(String mTemplet) {
        this.mTemplet = mTemplet;
    }

    public String getmSkinID() {
        return mSkinID;
    }

    public void setmSkinID(String mSkinID) {
        this.mSkinID = mSkinID;
    }

    /**
     * The background colour as {r, g, b}, or null.
     */
    public int[] getColor() {
        return color;
    }

    public void setColor(int[] color) {
        this.color = color;
    }

    public InfoTag getInfoTagObj() {
        return infoTagObj;
    }

    public void setInfoTagObj(InfoTag infoTagObj) {
        this.infoTagObj = infoTagObj;
    }

    public BleedSettings getMagin() {
        return magin;
    }

    public void setMagin(BleedSettings magin) {
        this.magin = magin;
    }

    public MetaTag getMeta() {
        return meta;
    }

    public void setMeta(MetaTag meta) {
        this.meta = meta;
    }

    public ImpoJTag getImpo_j() {
        return impo_j;
    }

    public void setImpo_j(ImpoJTag impo_j) {
        this.impo_j = impo_j;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }
}
