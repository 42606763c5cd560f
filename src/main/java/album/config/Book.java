/*
 * Holds one book's title, author, book-wide option and ordered page list. The page list is final
 * and handed out live, so pages are added and removed through getPageTags. The editor number is
 * static, so every Book shares it; EditorConfig.setId sets it. Being static, it is not part of a
 * serialized book, so a serialized copy leaves it unchanged.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The book element of a belrarel document: its pages and its book-wide option. The editor number
 * (kept for the whole app: the editor the loaded config is for, see EditorConfig) decides how
 * pages are written back, e.g. whether they carry imposition data.
 */
public class Book implements Serializable {

    private static String editorNum = "";

    private String title;
    private String author;
    private GlobalOptionTag globalOptionTagObj;
    /**
     * Final, so the list object never changes; only its contents do.
     */
    private final ArrayList<PageTag> pageTags = new ArrayList<>();

    public static String getEditorNum() {
        return editorNum;
    }

    public static void setEditorNum(String number) {
        // Null is stored as the empty string, so getEditorNum never returns null.
        editorNum = number == null ? "" : number;
    }

    /**
     * The number of pages.
     */
    public int getCount() {
        return pageTags.size();
    }

    public ArrayList<PageTag> getPageTags() {
        return pageTags;
    }

    public GlobalOptionTag getGlobalOptionTagObj() {
        return globalOptionTagObj;
    }

    public void setGlobalOptionTagObj(GlobalOptionTag globalOptionTagObj) {
        this.globalOptionTagObj = globalOptionTagObj;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
