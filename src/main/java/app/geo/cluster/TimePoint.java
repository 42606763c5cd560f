/*
 * A time-stamped point with position, cluster and date fields, naturally ordered by tick
 * ascending.
 */
package app.geo.cluster;

public class TimePoint implements Comparable<TimePoint> {
  public double tick;
  public int cluster;
  public double x, y, z;
  public String date;
  public int id;
  public int extraIdx;

  @Override
  public int compareTo(TimePoint other) {
    // Compares only tick, so points with equal ticks compare as 0 whatever their other fields
    // hold.
    if (tick == other.tick) return 0;
    return tick < other.tick? -1 : 1;
  }
}
