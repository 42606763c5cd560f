/*
 * Marks page elements that report whether the user added them.
 */
package app.render.element;

/**
 * An element the user may move, rotate and zoom on the page: one the user added ("oc=user").
 */
public interface BitmapItem {

    boolean isUserCustom();
}
