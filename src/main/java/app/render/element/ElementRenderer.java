/*
 * The contract shared by every page element renderer. A page can init, draw, move, rotate, save
 * and destroy text and shapes alike without knowing their type.
 */
package app.render.element;

import android.graphics.Canvas;
import android.graphics.RectF;

import album.config.DrawTag;

/**
 * Draws one page element (a tag of the page XML) and keeps its coords while it is edited.
 * setCoord takes a width and a height, not right and bottom; saveCoord writes the current coords
 * back into the tag.
 */
public interface ElementRenderer {

    void init();

    void destroy();

    void runDraw(Canvas canvas);

    RectF getCoord();

    void setCoord(float left, float top, float width, float height);

    float getAngle();

    void setAngle(float angle);

    void saveCoord();

    DrawTag getDrawElement();
}
