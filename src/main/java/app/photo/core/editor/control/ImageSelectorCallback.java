/*
 * Two calls a screen must answer: the selection limit with a flag for showing the range, and
 * removal by file name.
 */
package app.photo.core.editor.control;

/**
 * A photo-selection screen as the photo grid sees it: the allowed count and removals made
 * outside the grid.
 */
public interface ImageSelectorCallback {
    public void setMaxSelectCount(int maxImageCount, boolean showRange);

    public void removeImage(String fileName);
}
