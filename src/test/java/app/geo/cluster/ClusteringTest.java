/*
 * Checks the two photo groupers on small hand-made inputs. KMeans gets photo positions as three
 * coordinates and must put two far-apart places in separate clusters. StoryPlanner gets bare time
 * ticks and must sort them into pages, or refuse counts that do not fit. The helpers place and
 * times build the inputs, so ids follow the argument order.
 */
package app.geo.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClusteringTest {

    /**
     * Uses the x, y and z that GeoConverter derives from latitude and longitude as the point's
     * three features, so the clustering compares positions in space rather than raw angles.
     */
    private static DataPoint place(int id, double lat, double lng) {
        GeoConverter.Vec3 v = GeoConverter.latlng_to_xyz(lat, lng);
        return new DataPoint(id, new Vector<>(Arrays.asList(v.x, v.y, v.z)));
    }

    @Test
    public void kMeansGroupsPhotosTakenAtTwoPlaces() {
        Vector<DataPoint> points = new Vector<>();
        // Points 0 to 2 lie a hundredth of a degree apart, as do points 3 to 5, while the two
        // groups are more than two degrees apart on each axis.
        points.add(place(0, 37.50, 127.00));
        points.add(place(1, 37.51, 127.01));
        points.add(place(2, 37.52, 127.02));
        points.add(place(3, 35.10, 129.00));
        points.add(place(4, 35.11, 129.01));
        points.add(place(5, 35.12, 129.02));
        KMeans kMeans = new KMeans(2, points.size(), 3, 50, 1);
        kMeans.run(points, true);
        assertEquals(points.get(0).getCluster(), points.get(2).getCluster());
        assertEquals(points.get(3).getCluster(), points.get(5).getCluster());
        assertNotEquals(points.get(0).getCluster(), points.get(3).getCluster());
        // Both groups hold three points, so this holds whichever group cluster 0 ends up with.
        assertEquals(3, kMeans.clusters.get(0).getTotalPoints());
    }

    private static Vector<TimePoint> times(double... ticks) {
        Vector<TimePoint> src = new Vector<>();
        for (int i = 0; i < ticks.length; i++) {
            TimePoint p = new TimePoint();
            p.tick = ticks[i];
            // Ids are argument positions, so a tick can be traced back to where it was given.
            p.id = i;
            src.add(p);
        }
        return src;
    }

    @Test
    public void storyPlannerSortsPhotosIntoFixedPagesOrRefusesARemainder() {
        StoryPlanner planner = new StoryPlanner(1, 10, 2, false, 0);
        Vector<TimePoint> out = new Vector<>();
        Vector<Integer> pages = new Vector<>();
        assertEquals(PhotoGrouper.Status.Good, planner.run(times(5, 1, 3, 2), 0, out, pages));
        // Four ticks at two per page make exactly two pages, and out comes back sorted: the ticks
        // 5, 1, 3, 2 become 1, 2, 3, 5.
        assertEquals(Arrays.asList(2, 2), pages);
        assertEquals(1.0, out.get(0).tick, 0);
        assertEquals(5.0, out.get(3).tick, 0);

        // Three ticks at two per page leave one over, and this planner reports OutOfRange for
        // that.
        assertEquals(PhotoGrouper.Status.OutOfRange,
                planner.run(times(1, 2, 3), 0, new Vector<>(), new Vector<>()));
    }

    @Test
    public void splitTwoCutsAtTheLargestGap() {
        StoryPlanner planner = new StoryPlanner(1, 10, 4, true, 0);
        Vector<Integer> pages = new Vector<>(Arrays.asList(4));
        assertEquals(PhotoGrouper.Status.Ok, planner.splitTwo(times(1, 2, 10, 11), pages, 1));
        // The gaps between 1, 2, 10 and 11 are 1, 8 and 1, so the single page of four is cut after
        // the second tick into two pages of two.
        assertEquals(Arrays.asList(2, 2), pages);
        // A single photo cannot be cut in two.
        assertEquals(PhotoGrouper.Status.OutOfRange, planner.splitTwo(times(1), new Vector<>(Arrays.asList(1)), 1));
    }
}
