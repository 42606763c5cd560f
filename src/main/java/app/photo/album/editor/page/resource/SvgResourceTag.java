package app.photo.album.editor.page.resource;

/**
 * Marks a page tag drawn from an svg resource that the page's image buffer loads as a bitmap
 * (PageModel.getResourceList).
 */
public interface SvgResourceTag {
}
