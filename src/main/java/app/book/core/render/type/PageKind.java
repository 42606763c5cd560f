/*
 * Names the four kinds of book page, each paired with the lower-case type string written in the
 * config and page XML; BookEditor.toPageType maps such strings back to a kind.
 */
package app.book.core.render.type;

/**
 * Kind of a book page. The config's binding options and the editor's fold settings are chosen
 * per kind. EPLIOG (so spelled by the renderer) is the epilog.
 */
public enum PageKind {
    COVER("cover"),
    PROLOG("prolog"),
    EPLIOG("epilog"),
    PAGE("page");

    private final String typeName;

    PageKind(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The page type as the config and the page XML write it: cover, prolog, epilog or page.
     */
    public String getTypeName() {
        return typeName;
    }
}
