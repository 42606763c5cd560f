/*
 * A picture element that carries, besides the inherited geometry, where its file comes from, how
 * it is shown and what was detected on it. Static helpers convert an opacity to a paint alpha and
 * int arrays to and from comma text. Face values are kept as float arrays and turned into new
 * RectF objects on every read, so callers never hold the stored state. offsetWithAngle moves the
 * picture along its own rotated axes, and backupOpacity and restoreOpacity keep one saved opacity.
 */
package album.config;

import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;

import app.photo.album.editor.page.resource.ResourceTag;
import app.storage.AppStorage;

/**
 * A picture of a belrarel page (image): the user's photo ("picture"), a background
 * ("background", or "skin" for the skin's own background) or an icon ("icon"). src tells where
 * the file comes from ("res:local" a file on the phone, whose path is fileName; "res:icon",
 * "res:background", ... a downloaded resource); the picture keeps its original size, rotate-flip,
 * colour filter (psfilter), opacity, and the faces found on it.
 */
public class ImageTag2 extends DrawTag implements ResourceTag {

    /**
     * Public and mutable arrays; the fields below take clones, so writing into one picture's array
     * never changes the defaults or any other picture.
     */
    public static final int[] DEFAULT_VALUE_PRESETS_VARIABLE = {0, 0};
    public static final int[] DEFAULT_VALUE_PS_FILTER = {0, 0};

    private String type;
    private String src;
    private String fileName;
    private String filter;
    private String title;
    private String align;
    private String preview;
    private String location;
    private String src_width;
    private String src_height;
    private String rotate_flip;
    private int[] psFilter = DEFAULT_VALUE_PS_FILTER.clone();
    private int[] presetsVariable = DEFAULT_VALUE_PRESETS_VARIABLE.clone();
    /**
     * Fully opaque until set. setOpacity stores any value; clamping happens only in
     * opacityToAlpha.
     */
    private float opacity = 1f;
    /**
     * Holds the value saved by backupOpacity and is 1 before any backup, so restoreOpacity without
     * a backup gives full opacity.
     */
    private float backupOpacity = 1f;
    /**
     * Each face is left, top, right, bottom, kept as a float array and rebuilt as a RectF when
     * read.
     */
    private final ArrayList<float[]> faces = new ArrayList<>();
    private float[] faceBounds;

    public ImageTag2() {
        super("image");
    }

    /**
     * Opacity 0..1 as a paint alpha 0..255; values outside are clamped.
     */
    public static int opacityToAlpha(float opacity) {
        // Example: 0.5 gives round(127.5) = 128; 1.5 is clamped to 1 and gives 255; -1 gives 0.
        // NaN comes through both min and max unchanged and rounds to 0.
        float value = Math.max(0f, Math.min(1f, opacity));
        return Math.round(value * 255f);
    }

    /**
     * "1,2,3" for {1, 2, 3}; null for null or empty.
     */
    public static String arrayToCommaString(int[] values) {
        // Example: the default {0, 0} gives "0,0". A null or empty array gives null, not an empty
        // string.
        if (values == null || values.length == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                builder.append(',');
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Reads "1,2,3" into {1, 2, 3}; null when the text is empty or holds a part that is not a
     * whole number.
     */
    public static int[] commaStringToArray(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        // split drops trailing empty parts, so "1,2," gives {1, 2}; an empty middle part, as in
        // "1,,2", fails to parse and gives null. Spaces around the numbers are trimmed.
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                values[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public boolean isPicture() {
        // The type is compared ignoring case, here and in the other kind checks; a null type
        // matches no kind.
        return "picture".equalsIgnoreCase(type);
    }

    public boolean isBackground() {
        return "background".equalsIgnoreCase(type);
    }

    public boolean isSkinTypeBackground() {
        return "skin".equalsIgnoreCase(type);
    }

    @Override
    public boolean isIcon() {
        return "icon".equalsIgnoreCase(type);
    }

    /**
     * The path of the picture's file on the phone (the file name, which for "res:local" is a
     * full path).
     */
    public String getLocalFilePath() {
        // Returns fileName unchanged whatever src says; resource folders are resolved only by
        // getLocalPath.
        return fileName;
    }

    /**
     * Where the picture's file is on the phone: for "res:local" the file name itself (a full
     * path), for a downloaded resource ("res:background", "res:skin", "res:icon", "res:logo")
     * the file name in that resource's folder; any other picture gives its file name.
     */
    public String getLocalPath(AppStorage storage) {
        // Without a src or a storage there is no folder to look up, so the file name is returned
        // as it is.
        if (fileName == null || src == null || storage == null)
            return fileName;
        String dir = null;
        // Trimmed and compared ignoring case, so " RES:Icon" counts as "res:icon".
        String kind = src.trim();
        if (kind.equalsIgnoreCase("res:background"))
            dir = storage.getAbsolute_dir_backgrounds();
        else if (kind.equalsIgnoreCase("res:skin"))
            dir = storage.getAbsolute_dir_skins();
        else if (kind.equalsIgnoreCase("res:icon"))
            dir = storage.getAbsolute_dir_icons();
        else if (kind.equalsIgnoreCase("res:logo"))
            dir = storage.getAbsolute_dir_logos();
        // Example: src "res:icon" and fileName "a.png" give a.png inside the icons folder.
        // "res:local" and any unknown src leave dir null and return fileName.
        return dir == null ? fileName : new File(dir, fileName).getPath();
    }

    /**
     * The picture's box in page coordinates.
     */
    public RectF getRect() {
        // A missing width or height counts as 0.
        float left = getFloatX();
        float top = getFloatY();
        return new RectF(left, top, left + getFloatWidth(), top + getFloatHeight());
    }

    /**
     * Moves the picture by (dx, dy) given along its own axes, i.e. turned by its angle.
     */
    public void offsetWithAngle(float dx, float dy) {
        // Example: at 90 degrees cos is nearly 0 and sin is 1, so dx 10, dy 0 adds 10 to y and
        // only a tiny rounding residue to x; at 0 degrees the move is a plain offset.
        double radians = Math.toRadians(getFloatAngle());
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // x and y are written back as plain pt numbers, so a unit written before is dropped while
        // the position keeps its value.
        setX(String.valueOf(getFloatX() + dx * cos - dy * sin));
        setY(String.valueOf(getFloatY() + dx * sin + dy * cos));
    }

    /**
     * Same picture: the same element id when both have one, otherwise the same object.
     */
    public boolean equls(ImageTag2 other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        // Two different objects without element ids never count as the same here, and an object
        // with an id never matches one without.
        return getElementId() != null && getElementId().equals(other.getElementId());
    }

    public void addFace(RectF face) {
        // The rectangle's values are copied, so later changes to the RectF do not reach the stored
        // face; a null face is ignored.
        if (face != null)
            faces.add(new float[] {face.left, face.top, face.right, face.bottom});
    }

    /**
     * The faces found on the picture, in picture coordinates.
     */
    public ArrayList<RectF> getmFaces() {
        // A new list of new RectF objects on every call; editing them does not change the stored
        // faces.
        ArrayList<RectF> rects = new ArrayList<>();
        for (float[] face : faces)
            rects.add(new RectF(face[0], face[1], face[2], face[3]));
        return rects;
    }

    public RectF getmFaceBounds() {
        if (faceBounds == null)
            return null;
        return new RectF(faceBounds[0], faceBounds[1], faceBounds[2], faceBounds[3]);
    }

    public void setmFaceBounds(RectF bounds) {
        // Null clears the bounds, and getmFaceBounds then returns null.
        faceBounds = bounds == null ? null : new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    public void backupOpacity() {
        // Only one level is kept, so a second backup overwrites the first.
        backupOpacity = opacity;
    }

    public void restoreOpacity() {
        opacity = backupOpacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSrc_width() {
        return src_width;
    }

    public void setSrc_width(String src_width) {
        this.src_width = src_width;
    }

    public String getSrc_height() {
        return src_height;
    }

    public void setSrc_height(String src_height) {
        this.src_height = src_height;
    }

    public String getRotate_flip() {
        return rotate_flip;
    }

    public void setRotate_flip(String rotate_flip) {
        this.rotate_flip = rotate_flip;
    }

    public int[] getPsFilter() {
        return psFilter;
    }

    /**
     * This setter and setPresetsVariable store the given array itself, not a clone, so the
     * caller's array is shared with this picture; null is accepted.
     */
    public void setPsFilter(int[] psFilter) {
        this.psFilter = psFilter;
    }

    public int[] getPresetsVariable() {
        return presetsVariable;
    }

    public void setPresetsVariable(int[] presetsVariable) {
        this.presetsVariable = presetsVariable;
    }
}
