/*
 * Single callback receiving a theme change's result code and result object.
 */
package app.calendar;

public interface ThemeChangeListener {
    public void themeChangeTaskListener(int resultCode, Object result);
}
