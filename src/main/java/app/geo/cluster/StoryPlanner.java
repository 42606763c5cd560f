/*
 * Plans how a sorted list of time points is divided into groups of consecutive items within a
 * frame range and writes the group sizes. run either cuts equal groups directly or delegates to
 * PhotoGrouper with a per-page minimum of 1. balanceGroups then smooths the sizes so that
 * single-item groups are absorbed or topped up. splitTwo can afterwards cut every group in two at
 * its widest tick gap. Since writes holds counts of consecutive slices, changing them only moves
 * group boundaries.
 */
package app.geo.cluster;

import android.util.Log;

import java.util.Collections;
import java.util.Vector;

public class StoryPlanner {

    /**
     * minFrames is 1 or 2 and maxFrames is raised to at least it; wantGroups <= 0 means no fixed
     * group count, leaving minGroups..maxGroups as bounds.
     */
    int minFrames;
    int maxFrames;

    int wantGroups;
    int minGroups;
    int maxGroups;

    public StoryPlanner(int minGroups, int maxGroups, int maxFrames, boolean needOneFrame, int pageCount) {
        this.minGroups = minGroups;
        this.maxGroups = maxGroups;
        this.minFrames = needOneFrame ? 1 : 2;
        this.maxFrames = Math.max( minFrames, maxFrames);
        wantGroups = pageCount;
    }

    /**
     * Photo-count limits use the fixed group count when set, otherwise the max (or, below, min)
     * group bound.
     */
    public int getMaxPhotos() {
         if( wantGroups > 0 ) {
            return this.maxFrames * wantGroups;
        } else return this.maxFrames * maxGroups;
    }

    public int getMinPhotos() {
         if( wantGroups > 0 ) {
            return this.minFrames * wantGroups;
        } else return this.minFrames * minGroups;

    }

    /**
     * True only when every group must hold exactly two items.
     */
    public boolean isEvenPhotos() { return maxFrames == minFrames && minFrames == 2; }


    /**
     * Doubles the group count: each size in writes covers the next slice of src and is cut before
     * the item after the largest tick gap, the first such gap on ties. If that gap is below
     * targetGap the cut goes in the middle, rounding up: 5 gives 3 and 2. A group under 2 items
     * returns OutOfRange with writes unchanged.
     */
    public PhotoGrouper.Status splitTwo( Vector<TimePoint> src, Vector<Integer> writes, double targetGap ){

        Vector<Integer> gaps = new Vector<Integer>();
        int base = 0;

        for( int i = 0; i < writes.size(); i++ ){
            int oldPage = writes.get(i);

            if( oldPage < 2 ) {
                return PhotoGrouper.Status.OutOfRange;
            }

            int index = -1;
            double maxGap = 0;
            int iv = 0;

            double v = 0;

            for( int vi=1, vex=oldPage; vi < vex ;vi++){
                iv = vi + base;
                v = src.get(iv).tick - src.get(iv-1).tick;

                if( v > maxGap ){
                    index = vi;
                    maxGap = v;
                }
            }

            if( maxGap < targetGap ) {
                index = Math.round( oldPage / 2f );
            }

            gaps.add(index);
            gaps.add(oldPage - index);
            base += oldPage;

        }

        writes.clear();

        for( int si : gaps ){
            writes.add( si );
        }

        return PhotoGrouper.Status.Ok;
    }

    /**
     * Stepping i back rechecks the element that shifted into the removed slot.
     */
    public void _zeroRemove( Vector<Integer> writes ){
        for (int i = 0; i < writes.size(); i++) {
            if ( writes.get(i) == 0 ){
                writes.remove(i);
                i--;
            }
        }
    }

    /**
     * Acts only when sizes may vary. Pass one turns adjacent 1s into a 2 ([1, 1, 1] becomes [2,
     * 1]); pass two folds a later 1 into a predecessor below maxFrames; pass three moves one item
     * from a predecessor of at least minFrames ([3, 1] with maxFrames 3 becomes [2, 2]). Merging
     * can leave fewer than wantGroups entries, so realignPageCount re-splits; false only if that
     * fails.
     */
    protected boolean balanceGroups( Vector<Integer> writes ) {
        if( maxFrames != minFrames ){
            for (int i = 0; i < writes.size() - 1; i++) {
                if (writes.get(i) == 1 && writes.get(i + 1) == 1) {
                    writes.set(i, writes.get(i) + 1);
                    writes.set(i + 1, 0);
                }

            }

            _zeroRemove(writes);

            for (int i = 1; i < writes.size(); i++) {
                if (writes.get(i) == 1) {
                    if (writes.get(i - 1) < maxFrames) {
                        writes.set(i - 1, writes.get(i - 1) + 1);
                        writes.set(i, 0);
                    }
                }
            }

            _zeroRemove(writes);

            for (int i = 1; i < writes.size(); i++) {
                if (writes.get(i) == 1) {
                    if (writes.get(i - 1) >= minFrames) {
                        writes.set(i - 1, writes.get(i - 1) - 1);
                        writes.set(i, writes.get(i) + 1);
                    }
                }
            }

            if (wantGroups > 0 ) {
                if (writes.size() != wantGroups) {

                    if( !PhotoGrouper.realignPageCount( writes, wantGroups ) ){

                        return false;

                    }
                }
            }

        }

        return true;
    }

     /**
      * Sorts src in TimePoint's natural order, so every size in writes slices that order.
      */
     public PhotoGrouper.Status run( Vector<TimePoint> src, int customRatio, Vector<TimePoint> outListPointTree, Vector<Integer> writes ){

         Log.d("ai", "timeline story run  -> minGroups : " + minGroups + ", maxGroups : " + maxGroups + ", wantGroups : " + wantGroups + "minFrame : " + minFrames + ", maxFrame : " + maxFrames );

         Collections.sort(src);

        PhotoGrouper.Status status = PhotoGrouper.Status.Ok;
        // Equal-size path: the count must be a multiple of maxFrames, and equal getMaxPhotos()
        // when a group count is set; writes gets maxFrames once per group.
        if( minFrames == maxFrames ) {

            if( wantGroups > 0 && getMaxPhotos() != src.size() ) {
                return PhotoGrouper.Status.OutOfRange;
            }

            int n = src.size() / maxFrames  ;
            int m = src.size() % maxFrames;

            if( m != 0 ) {
                return PhotoGrouper.Status.OutOfRange;
            }

            for( int i = 0; i < n; i++ ) {
                writes.add( maxFrames );
            }

            if( !outListPointTree.isEmpty() ) outListPointTree.clear();
            for( TimePoint point : src ){
                outListPointTree.add( point );
            }

            return PhotoGrouper.Status.Good;
        } else if( wantGroups > 0 ) {
            // Fixed group count, accepted only within minGroups..maxGroups.
            PhotoGrouper pg2 = new PhotoGrouper( 1 , maxFrames, wantGroups );

            if( wantGroups >= minGroups && wantGroups <= maxGroups ) {
                PhotoGrouper.RunResult runResult = pg2.run( src, 0, outListPointTree, writes );

                if( balanceGroups( writes ) ){
                    status = runResult.status;
                }else {
                    status = PhotoGrouper.Status.Fatal;
                }

            } else {
                status = PhotoGrouper.Status.OutOfRange;
            }

        } else {
            // Starts from the fewest pages that hold all items, e.g. 23 items with maxFrames 4
            // give 5 + 1 = 6.
            int  n = src.size() / maxFrames;
            int  m = src.size() % maxFrames > 0 ? 1 : 0;

            PhotoGrouper pg2 = new PhotoGrouper( 1,  maxFrames, n + m  );

            PhotoGrouper.RunResult runResult = pg2.run( src, 0, outListPointTree, writes );

            int pages = runResult.iGroupCount ;

            // Ranks worse than Good are retried up to 10 times with the first run's predicted page
            // count; PhotoGrouper breaks size ties with Random, so a retry can rank better.
            if( runResult.status.getValue() > PhotoGrouper.Status.Good.getValue() ){
                int times = 10;
                do{
                    times--;

                    pg2 = new PhotoGrouper( 1, maxFrames, pages );

                    runResult = pg2.run( src , 0, outListPointTree, writes );

                    if ( runResult.status.getValue() <= PhotoGrouper.Status.Good.getValue() ){
                        break;
                    }

                }while( times > 0 );

            }


            // With wantGroups <= 0 balanceGroups never realigns, so it returns true; if more than
            // maxGroups sizes remain, the grouping is redone with exactly maxGroups pages.
            balanceGroups(writes);

            if( writes.size() > maxGroups ) {
                pg2 = new PhotoGrouper( 1, maxFrames, maxGroups );
                runResult = pg2.run( src , 0, outListPointTree, writes );


                if( balanceGroups(writes) ){
                    status = runResult.status;
                }else {
                    status = PhotoGrouper.Status.Fatal;
                }

            } else {
                status = runResult.status;
            }

        }

        return status;
    }

}
