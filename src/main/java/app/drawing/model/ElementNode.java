/*
 * Interface for a drawing element that exposes its id, frame, angle, shape list and child DrawTag,
 * plus a user-custom flag that can be read and set.
 */
package app.drawing.model;

import album.config.DrawTag;
import album.config.ElementFrame;
import album.config.Shape;

import java.util.ArrayList;

public interface ElementNode {

  public abstract String getElementId();
  public abstract ElementFrame getFrame();
  public abstract String getAngle();
  public abstract ArrayList<Shape> getShapes();
  public abstract boolean isUserCustom();
  public abstract void setUserCustom(boolean value);
  public DrawTag getChildDrawTagObj();

}
