/*
 * Callback interface with one method, given the dragged item's old and new index.
 */
package app.view.grid.drag;

/**
 * Told when a dragged grid item was dropped at another position.
 */
public interface OnRearrangeListener {
    public void onRearrange(int oldIndex, int newIndex);
}
