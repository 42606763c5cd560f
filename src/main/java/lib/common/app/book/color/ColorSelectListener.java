/*
 * A callback that receives the confirmed colour as separate red, green and blue values.
 */
package lib.common.app.book.color;

/**
 * Told the colour the user picked, as 0..255 components.
 */
public interface ColorSelectListener {
    public void onSelectColor(int r, int g, int b);
}
