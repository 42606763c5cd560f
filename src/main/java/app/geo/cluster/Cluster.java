/*
 * A k-means cluster that holds a centre vector and the points assigned to it. The centre starts as
 * a copy of the seed point's coordinates, and KMeans later overwrites it one value at a time
 * through setCentralValue while adding and removing points by id.
 */
package app.geo.cluster;

import java.util.Vector;

public class Cluster {
  private Vector <Double> centralValues = new Vector <Double> ();
  private Vector <DataPoint> points = new Vector <DataPoint> ();
  private int id;
  private String name;

  public Cluster (int id, DataPoint point) {
    this.id = id;
    // Uses the count recorded when the point was built, so values appended later with addValue are
    // not copied into the centre.
    int dimensions = point.getTotalValues();
    for (int i = 0; i < dimensions; ++i) centralValues.add(point.getValue(i));
    points.add(point);
  }

  public void addPoint (DataPoint point) {
    points.add(point);
  }

  public double getCentralValue (int dimension) {
    return centralValues.get(dimension);
  }

  public int getID () {
    return id;
  }

  public String getName () {
    return name;
  }

  public DataPoint getPoint (int index) {
    return points.get(index);
  }

  public int getTotalPoints () {
    return points.size();
  }

  /**
   * Removes only the first point with a matching id and returns false when none matches; returning
   * right after the removal keeps the loop from reading past the shrunken size.
   */
  public boolean removePoint (int id) {
    int total = points.size();
    for (int i = 0; i < total; i++) {
      if (points.get(i).getID() == id) {
        points.remove(i);
        return true;
      }
    }
    return false;
  }

  public void setCentralValue (int index, double value) {
    // Past the current size, Vector.add(index, value) succeeds only when index equals size; a
    // larger index throws ArrayIndexOutOfBoundsException.
    if (index < centralValues.size()) centralValues.set(index, value);
    else centralValues.add(index, value);
  }

  public void setName (String name) {
    this.name = name;
  }
}
