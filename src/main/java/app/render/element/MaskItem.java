package app.render.element;

/**
 * A frame shape drawn from a bitmap of the page buffer (a mask file or a rendered svg line)
 * instead of from a geometric outline.
 */
public interface MaskItem extends SelectionManager {
}
