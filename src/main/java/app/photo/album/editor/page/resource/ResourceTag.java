package app.photo.album.editor.page.resource;

/**
 * Marks a page tag whose picture comes from a resource file (a background, an icon, a mask);
 * PageModel.getResourceList lists the page's tags so marked.
 */
public interface ResourceTag {
}
