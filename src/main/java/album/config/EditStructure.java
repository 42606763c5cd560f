/*
 * Holds a parsed belrarel document and the edit operations run on it. Every page lookup goes
 * through getPage, which turns a missing book or an out-of-range index into null, so the
 * page-level getters and setters return defaults or do nothing instead of throwing. The frame and
 * drawing-order edits work on page 0 only, while resetting element ids and filling the title and
 * author macros walk every page. backupBook and restoreBook keep an undo point as a deep copy made
 * by Java serialization, so everything reachable from the book must be serializable. The edit
 * areas are only stored here and stay null until set.
 */
package album.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * A parsed belrarel document: a skin's page, or a whole edited book. It holds the document's
 * header (version, publisher, last update, creator, config text), the book with its pages, and
 * the font definitions. Editing works on the first page; the edit areas (pt) are where frames
 * and texts may be placed.
 */
public class EditStructure implements Serializable {

    private String version;
    private String publisher;
    private String lastupdate;
    private String creator;
    private String config;
    private Book book;
    private DefsTag defs;
    /**
     * A separate copy that shares no objects with book, so edits made after backupBook do not
     * reach it.
     */
    private Book backup;
    private float[] editAreaPt;
    private float[] textEditAreaPt;

    /**
     * True when there is no book or it has no page.
     */
    public boolean emptyPage() {
        return book == null || book.getPageTags().isEmpty();
    }

    /**
     * The page at this index, or null when there is none.
     */
    public PageTag getPage(int index) {
        // Example: with three pages, index 3 or -1 gives null rather than an
        // IndexOutOfBoundsException.
        if (book == null || index < 0 || index >= book.getPageTags().size())
            return null;
        return book.getPageTags().get(index);
    }

    public String getPageType(int index) {
        PageTag page = getPage(index);
        return page == null ? null : page.getType();
    }

    public void setPageType(int index, String type) {
        PageTag page = getPage(index);
        if (page != null)
            page.setType(type);
    }

    /**
     * Copies of this page ordered; 1 when there is no such page.
     */
    public int getPrintCount(int index) {
        PageTag page = getPage(index);
        // A missing page counts as one copy, so callers need no null check.
        return page == null ? 1 : page.getPrintCount();
    }

    public void setPrintCount(int index, int count) {
        PageTag page = getPage(index);
        if (page != null)
            page.setPrintCount(count);
    }

    /**
     * Gives every element of every page, with its outline and child, a new unique element id.
     */
    public void resetElementId() {
        if (book == null)
            return;
        for (PageTag page : book.getPageTags()) {
            // Null entries in the page list are skipped, here and in setMacroText.
            if (page == null)
                continue;
            for (DrawTag tag : page.getDrawTags()) {
                // Every element gets a fresh random UUID, so any id held elsewhere for an element
                // no longer matches after this call.
                newId(tag);
                if (tag instanceof FrameTag) {
                    FrameTag frame = (FrameTag) tag;
                    // A frame's outline, its shapes and its child are elements of their own and
                    // each get an id; newId skips any that is null.
                    newId(frame.getFrame());
                    for (Shape shape : frame.getShapes())
                        newId(shape);
                    newId(frame.getChildDrawTagObj());
                }
            }
        }
    }

    private static void newId(DrawTag tag) {
        if (tag != null)
            tag.setElementId(UUID.randomUUID().toString());
    }

    /**
     * Keeps a copy of the book that restoreBook brings back.
     */
    public void backupBook() {
        // Copied at this moment, so later edits to book leave the backup as it was.
        backup = book == null ? null : copy(book);
    }

    /**
     * Brings back the book kept by backupBook (a copy of it, so it can be restored again);
     * without a backup nothing changes.
     */
    public void restoreBook() {
        // Copying again leaves the backup untouched, so the same state can be restored any number
        // of times. The restored book is a new object, so references held to the old book or its
        // pages no longer belong to the document.
        if (backup != null)
            book = copy(backup);
    }

    /**
     * Inserts an element into the first page's drawing order at this position (clamped to the
     * list).
     */
    public void addDrawTag(int index, DrawTag drawTag) {
        PageTag page = getPage(0);
        if (page == null || drawTag == null)
            return;
        ArrayList<DrawTag> tags = page.getDrawTags();
        // Example: with three elements, index 10 becomes 3 (appended at the top of the drawing
        // order) and -1 becomes 0 (the bottom).
        tags.add(Math.max(0, Math.min(index, tags.size())), drawTag);
    }

    /**
     * The picture frames of the first page, in drawing order.
     */
    public ArrayList<ImageFrameTag> getImageFrame() {
        // A new list on every call; removing items from it does not change the page.
        ArrayList<ImageFrameTag> frames = new ArrayList<>();
        PageTag page = getPage(0);
        if (page != null) {
            for (DrawTag tag : page.getDrawTags()) {
                if (tag instanceof ImageFrameTag)
                    frames.add((ImageFrameTag) tag);
            }
        }
        return frames;
    }

    /**
     * Puts picture frames on the first page, right above its backgrounds (before the first
     * element that is not a background picture).
     */
    public void addImageFrame(ArrayList<ImageFrameTag> frames) {
        PageTag page = getPage(0);
        if (page == null || frames == null)
            return;
        ArrayList<DrawTag> tags = page.getDrawTags();
        // Skips only the leading run of background and skin pictures. Example: [background, skin,
        // text frame] gives index 2, so the new frames draw above both backgrounds and below the
        // text frame; a background further down the list is not skipped.
        int index = 0;
        while (index < tags.size() && tags.get(index) instanceof ImageTag2
                && (((ImageTag2) tags.get(index)).isBackground() || ((ImageTag2) tags.get(index)).isSkinTypeBackground()))
            index++;
        // The frames keep their given order.
        tags.addAll(index, frames);
    }

    /**
     * Removes the layout's picture frames from the first page; frames the user added stay.
     */
    public void removeImageFrame() {
        PageTag page = getPage(0);
        if (page == null)
            return;
        // Removal goes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        Iterator<DrawTag> iterator = page.getDrawTags().iterator();
        while (iterator.hasNext()) {
            DrawTag tag = iterator.next();
            if (tag instanceof ImageFrameTag && !tag.isUserCustom())
                iterator.remove();
        }
    }

    /**
     * The book's title, also written into the texts of frames whose macro is "@title" or "@seneka"
     * (the spine).
     */
    public void setBookTitle(String title) {
        if (book != null)
            book.setTitle(title);
        // Runs after the title is stored. With no book, setMacroText returns at once and no frame
        // changes.
        setMacroText(title, "@title", "@seneka");
    }

    /**
     * The book's author, also written into the texts of frames whose macro is "@author".
     */
    public void setBookAuthor(String author) {
        if (book != null)
            book.setAuthor(author);
        setMacroText(author, "@author");
    }

    private void setMacroText(String value, String... macros) {
        if (book == null)
            return;
        for (PageTag page : book.getPageTags()) {
            if (page == null)
                continue;
            for (DrawTag tag : page.getDrawTags()) {
                if (!(tag instanceof TextFrameTag))
                    continue;
                TextFrameTag frame = (TextFrameTag) tag;
                // Frames without a text or a macro are skipped, so a null macro never reaches the
                // comparison.
                if (frame.getText() == null || frame.getMacro() == null)
                    continue;
                for (String macro : macros) {
                    // Compared ignoring case, so "@Title" matches "@title"; a frame that matches
                    // more than one macro is given the same value each time.
                    if (macro.equalsIgnoreCase(frame.getMacro()))
                        frame.getText().setValue(value);
                }
            }
        }
    }

    public void setmEditAreaPt(float left, float top, float right, float bottom) {
        // A new array on every call, so an array returned earlier by getmEditAreaPt keeps the old
        // values.
        editAreaPt = new float[] {left, top, right, bottom};
    }

    public void setmTextEditAreaPt(float left, float top, float right, float bottom) {
        textEditAreaPt = new float[] {left, top, right, bottom};
    }

    /**
     * The area frames may be placed in (left, top, right, bottom in pt), or null before a
     * renderer set it.
     */
    public float[] getmEditAreaPt() {
        // Returns the stored array itself, so writing into it changes the area.
        return editAreaPt;
    }

    public float[] getmTextEditAreaPt() {
        return textEditAreaPt;
    }

    private static Book copy(Book source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Serializes the whole object graph reachable from the book into memory and reads it
            // back, which gives a deep copy sharing no objects with the source. Static fields,
            // such as Book's editor number, are not part of it.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (Book) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // An object that cannot be serialized surfaces here as an unchecked exception from
            // backupBook or restoreBook.
            throw new IllegalStateException("book copy failed", e);
        }
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public DefsTag getDefs() {
        return defs;
    }

    public void setDefs(DefsTag defs) {
        this.defs = defs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
