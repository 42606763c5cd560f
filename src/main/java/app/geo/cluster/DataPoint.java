/*
 * A point with an id, an optional name, a private copy of its coordinate values and the id of its
 * current cluster, where -1 means unassigned.
 */
package app.geo.cluster;

import java.util.Vector;

public class DataPoint {
  private Vector <Double> values = new Vector <Double> ();
  private int id;
  /**
   * This count is fixed at construction, and addValue grows values without changing it, so
   * getTotalValues and getTotalRealValues can differ. KMeans reads latitude and longitude from
   * indexes 3 and 4 only when at least five real values exist.
   */
  private int totalValues;
  private String name;
  private int cluster;

  public DataPoint (int id, Vector <Double> values) {
    this.id = id;
    totalValues = values.size();
    // Copied element by element, so later changes to the caller's vector do not reach this point.
    for (int i = 0; i < totalValues; i++) this.values.add(values.get(i));
    name = "";
    cluster = -1;
  }
  
  public DataPoint (int id, Vector <Double> values, String name) {
    this.id = id;
    totalValues = values.size();
    for (int i = 0; i < totalValues; i++) this.values.add(values.get(i));
    this.name = name;
    cluster = -1;
  }

  public void addValue (double value) {
    values.add(value);
  }

  public int getCluster () {
    return cluster;
  }

  public int getID () {
    return id;
  }

  public String getName () {
    return name;
  }

  public int getTotalRealValues() {
    return values.size();
  }

  public int getTotalValues () {
    return totalValues;
  }

  public double getValue (int index) {
    return values.get(index);
  }

  public void setCluster (int id_cluster) {
    cluster = id_cluster;
  }
}
