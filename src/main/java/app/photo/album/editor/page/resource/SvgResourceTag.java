package app.photo.album.editor.page.resource;

/**
 * Marks a page tag drawn from an svg resource; PageModel.getResourceList lists the page's tags
 * so marked.
 */
public interface SvgResourceTag {
}
