/*
 * Runs StoryPlanner over photos dated to whole days and checks, by day of month, the pages it lays
 * out. photosOn makes photos with millisecond ticks and a formatted date, then shuffles them.
 * pagesOfDays reads the planner's output back as each photo's day, page by page, consuming out in
 * the order and sizes that pages gives. The cases cover one page per day, lone photos merged, a
 * day too big being split, and more photos than the page limit can hold.
 */
package app.geo.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages of photos by the time they were taken: StoryPlanner with a page size of 1 to 4 (PhotoGrouper's path). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagingTest {

    /** Photos taken on the given days of May 2024, five minutes apart, handed over out of order. */
    private static Vector<TimePoint> photosOn(int... days) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Vector<TimePoint> photos = new Vector<>();
        for (int i = 0; i < days.length; i++) {
            // The fresh Calendar is cleared so seconds and milliseconds are zero and only the
            // fields set below count; it uses the default time zone, as does the formatter, so the
            // day in the date string matches days[i].
            Calendar cal = Calendar.getInstance();
            cal.clear();
            // Minutes run 0, 5, 10 and so on by index; Calendar is lenient by default, so from the
            // thirteenth photo on, a minute of 60 or more rolls into the next hour, which keeps
            // ticks rising with the index within a day.
            cal.set(2024, Calendar.MAY, days[i], 10, 5 * i, 0);
            TimePoint t = new TimePoint();
            t.tick = cal.getTimeInMillis();
            t.extraIdx = i;
            t.date = formatter.format(cal.getTime());
            photos.add(t);
        }
        // The fixed seed scrambles the order the same way on every run, so the planner has to sort
        // by tick itself.
        Collections.shuffle(photos, new Random(7));
        return photos;
    }

    /** The day of month of each photo, page by page. */
    private static List<List<String>> pagesOfDays(Vector<TimePoint> out, Vector<Integer> pages) {
        List<List<String>> result = new ArrayList<>();
        int index = 0;
        // Pages are read in order, each consuming as many photos of out as its size; the sizes
        // must not add up to more than out holds.
        for (int size : pages) {
            List<String> page = new ArrayList<>();
            for (int k = 0; k < size; k++) {
                // The date has the form yyyy.MM.dd HH:mm:ss, so characters 8 and 9 are the day of
                // month with a leading zero.
                page.add(out.get(index++).date.substring(8, 10));
            }
            result.add(page);
        }
        return result;
    }

    @Test
    public void eachDayGetsItsOwnPageAndLonePhotosShareOne() {
        StoryPlanner planner = new StoryPlanner(1, 10, 4, true, 0);
        Vector<TimePoint> out = new Vector<>();
        Vector<Integer> pages = new Vector<>();
        assertEquals(PhotoGrouper.Status.Best, planner.run(photosOn(1, 1, 1, 5, 5, 5, 5, 9, 9), 0, out, pages));
        // Days with three, four and two photos each fit the limit of four per page, so each day
        // becomes its own page.
        assertEquals(Arrays.asList(
                Arrays.asList("01", "01", "01"), Arrays.asList("05", "05", "05", "05"), Arrays.asList("09", "09")),
                pagesOfDays(out, pages));
        // Across all pages, out stays in time order.
        for (int i = 1; i < out.size(); i++) {
            assertTrue(out.get(i - 1).tick <= out.get(i).tick);
        }

        out.clear();
        pages.clear();
        assertEquals(PhotoGrouper.Status.Best, planner.run(photosOn(1, 5, 9, 9, 9, 9, 12, 12, 12), 0, out, pages));
        // Days 1 and 5 have one photo each and share the first page, while days 9 and 12 keep
        // pages of their own.
        assertEquals(Arrays.asList(
                Arrays.asList("01", "05"), Arrays.asList("09", "09", "09", "09"), Arrays.asList("12", "12", "12")),
                pagesOfDays(out, pages));
    }

    @Test
    public void aSplitDayLeavesTheOtherDaysTheirPagesWithinTheFrameCount() {
        Vector<TimePoint> out = new Vector<>();
        Vector<Integer> pages = new Vector<>();
        // Day 8 has five photos, more than the three a page holds here, so it must be split; the
        // run rates NotBad, and day 6 still gets the first page to itself.
        assertEquals(PhotoGrouper.Status.NotBad,
                new StoryPlanner(1, 10, 3, true, 3).run(photosOn(6, 6, 8, 8, 8, 8, 8, 12), 0, out, pages));
        assertEquals(Arrays.asList("06", "06"), pagesOfDays(out, pages).get(0));

        // Fourteen photos, nine of them on day 9, must be split to fit four per page; the loop
        // below only bounds the size of each page.
        new StoryPlanner(1, 10, 4, true, 4).run(photosOn(1, 1, 1, 1, 2, 9, 9, 9, 9, 9, 9, 9, 9, 9), 0, out, pages);
        for (int size : pages) {
            assertTrue(size <= 4);
        }
    }

    @Test
    public void tooManyPhotosForTheWantedPagesGiveNoPages() {
        // 13 photos cannot go on 3 pages of at most 4
        StoryPlanner planner = new StoryPlanner(1, 10, 4, true, 3);
        Vector<Integer> pages = new Vector<>();
        assertEquals(PhotoGrouper.Status.Fatal,
                planner.run(photosOn(1, 1, 1, 1, 1, 1, 9, 9, 9, 9, 9, 9, 9), 0, new Vector<>(), pages));
        // A Fatal run leaves pages untouched, so no partial layout is left behind.
        assertTrue(pages.isEmpty());
    }
}
