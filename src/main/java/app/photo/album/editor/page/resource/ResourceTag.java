package app.photo.album.editor.page.resource;

/**
 * Marks a page tag whose picture comes from a resource file (a background, an icon, a mask),
 * so the page's image buffer loads it (PageModel.getResourceList).
 */
public interface ResourceTag {
}
