package app.geo.cluster;

import android.util.Log;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * K-means over DataPoints. In globe mode the first three values are unit-sphere x, y, z.
 */
public class KMeans {
  public Vector<Cluster> clusters = new Vector<>();
  private int dimensions;
  private int clusterCount, pointCount;
  private int maxIterations;
  private int evenSpread;

  /**
   * A nonzero run_mode picks evenly spaced seed points; zero picks random distinct ones.
   */
  public KMeans (int total_clusters, int total_points, int total_values, int max_iterations, int run_mode) {
    clusterCount = total_clusters;
    pointCount = total_points;
    dimensions = total_values;
    maxIterations = max_iterations;
    evenSpread = run_mode;
  }  

  /**
   * Needs at least one cluster. On a tie the lower index wins.
   */
  public int getIDNearestCenter (DataPoint point, boolean globe) {
    int idCluster = 0;
    double sum = 0d;
    for (int i = 0; i < dimensions; i++) {
      sum += Math.pow(clusters.get(0).getCentralValue(i) - point.getValue(i), 2);
    }
    double minDist = Math.sqrt(sum);

    if (globe)
      minDist = 2*Math.asin(minDist/2d);

    for (int c = 1; c < clusterCount; c++) {
      sum = 0d;
      for (int i = 0; i < dimensions; i++) {
        sum += Math.pow(clusters.get(c).getCentralValue(i) - point.getValue(i), 2);
      }
      double dist = Math.sqrt(sum);

      if (globe)
        dist = 2*Math.asin(dist/2d);

      if (dist < minDist) {
        minDist = dist;
        idCluster = c;
      }
    }
    return idCluster;
  }

  public int run (Vector <DataPoint> points, boolean globe) {
    // With more clusters than points, returns 0 and builds no clusters.
    if (clusterCount > pointCount) return 0;

    if (evenSpread != 0) {
      int pointsPerCluster = pointCount, idx = 0, nPPC;
      for (int i = 0; i < clusterCount; i++) {
        //Calculate how many points the cluster will get
        nPPC = Math.round(pointsPerCluster / (clusterCount + 1 - i));
        //Add the found number of points to the index
        idx += nPPC;
        //Assign the point in the found index as the center of the cluster
        points.get(idx).setCluster(i);
        //And add a new cluster to the list
        clusters.add(new Cluster(i, points.get(idx)));
        //Update the number of left over points
        pointsPerCluster -= nPPC;
      }
    } else {
      //Keeps track of the choosen points
      Vector <Integer> choosen = new Vector<>();
      Random r = new Random();
      int lastIdx = 0;

      //Choose random points as the cluster centers
      for (int i = 0; i < clusterCount; i++) {
        // A repeated index is drawn again. This ends because clusterCount is at most pointCount.
        lastIdx = r.nextInt(pointCount);

        //Checks if the newest index has been choosen already (-1 means it has not)
        int hasBeenChoosen = 0;
        // hasBeenChoosen stays -1 only when lastIdx is not in choosen.
        for (Iterator<Integer> it = choosen.iterator(); ; ) {
          if (!it.hasNext()) {
            hasBeenChoosen = -1;
            break;
          }
          if (it.next() == lastIdx) {
            break;
          }
          ++hasBeenChoosen;
        }
        //If a new point has been found, set it as the center of the cluster
        if (hasBeenChoosen == -1) {
          choosen.add(lastIdx);
          //Set the current cluster the point belongs to
          points.get(lastIdx).setCluster(i);
          //Add a new cluster
          clusters.add(new Cluster(i, points.get(lastIdx)));
        } else i--;
      }
    }

    int runs = 1;
    while (true) {
      boolean done = true;

      // Calculate the cluster of each point, and associate that point to the cluster
      for (int i = 0; i < pointCount; i++) {
        int idCurrentCluster = points.get(i).getCluster();
        int idNearestCenter = getIDNearestCenter(points.get(i), globe);

        if (idCurrentCluster != idNearestCenter) {
          // -1 means the point has not been assigned to any cluster yet.
          if (idCurrentCluster != -1) {
            clusters.get(idCurrentCluster).removePoint(points.get(i).getID());
          }
          points.get(i).setCluster(idNearestCenter);
          clusters.get(idNearestCenter).addPoint(points.get(i));
          done = false;
        }
      }

      // Recalculate the center of each cluster according to its points
      for (int i = 0; i < clusterCount; i++) {
        // Globe centre: take the mean lat and circular mean lng in degrees, then convert back to xyz. With fewer
        // than 3 points the plain coordinate mean is used.
        if (globe && pointCount >= 3) {
          int totalPoints = clusters.get(i).getTotalPoints();
          // An empty cluster keeps its previous centre.
          if (totalPoints > 0) {
            double sum_lat = 0;
            double sum_lng = 0;
            double sum_lng_cos = 0;
            for (int p = 0; p < totalPoints; p++) {
              // A point with at least 5 stored values supplies lat and lng directly as values 3
              // and 4.
              if (clusters.get(i).getPoint(p).getTotalRealValues() >= 5) {
                sum_lat += clusters.get(i).getPoint(p).getValue(3);
                sum_lng += Math.sin(Math.toRadians(clusters.get(i).getPoint(p).getValue(4)));
                sum_lng_cos += Math.cos(Math.toRadians(clusters.get(i).getPoint(p).getValue(4)));
              } else {
                GeoConverter.LatLng coord = GeoConverter.xyz_to_latlng(
                  clusters.get(i).getPoint(p).getValue(0),
                  clusters.get(i).getPoint(p).getValue(1),
                  clusters.get(i).getPoint(p).getValue(2)
                );
                sum_lat += coord.lat;
                sum_lng += Math.sin(Math.toRadians(coord.lng));
                sum_lng_cos += Math.cos(Math.toRadians(coord.lng));
              }
            }
            sum_lat /= totalPoints;
            sum_lng = Math.toDegrees(Math.atan2(sum_lng, sum_lng_cos));

            GeoConverter.Vec3 pos = GeoConverter.latlng_to_xyz(sum_lat, sum_lng);
            clusters.get(i).setCentralValue(0, pos.x);
            clusters.get(i).setCentralValue(1, pos.y);
            clusters.get(i).setCentralValue(2, pos.z);
          }
        } else {
          for (int j = 0; j < dimensions; j++) {
            int totalPoints = clusters.get(i).getTotalPoints();
            if (totalPoints > 0) {
              double sum = 0d;

              for (int p = 0; p < totalPoints; p++) {
                sum += clusters.get(i).getPoint(p).getValue(j);
              }
              clusters.get(i).setCentralValue(j, sum / totalPoints);
            }
          }
        }
      }

      // Centres are recomputed before this check. runs counts assignment passes, and at least one
      // pass always happens.
      if (done || runs >= maxIterations) {
        break;
      }
      runs++;
    }

    //Debug - Prints the found values and their clusters
    for (int i = 0; i < clusterCount; i++) {
      int totalPoints = clusters.get(i).getTotalPoints();

      Log.d("KMeans", "Cluster " + clusters.get(i).getID() + 1);
      for (int j = 0; j < totalPoints; j++) {
        Log.d("KMeans", "Point " + clusters.get(i).getPoint(j).getID() + 1 + ": ");
        for (int p = 0; p < dimensions; p++) {
          Log.d("KMeans", clusters.get(i).getPoint(j).getValue(p) + " ");
        }
        // 이름이 있다면 출력
        String name = clusters.get(i).getPoint(j).getName();
        if (name != "")
          Log.d("KMeans","- " + name);
      }
      Log.d("KMeans", "Cluster values: ");
      for (int j = 0; j < dimensions; j++) {
        Log.d("KMeans", clusters.get(i).getCentralValue(j) + " ");
      }
    }

    // The number of passes performed.
    return runs;
  }
}
