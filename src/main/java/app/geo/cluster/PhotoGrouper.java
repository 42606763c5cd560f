/*
 * Divides a sequence of time points into a fixed number of pages of consecutive items and reports
 * each page's size in writes. run clusters the ticks with KMeans using pageCount clusters, then
 * cuts the list into runs of equal cluster. It tries increasingly rough repairs: accept the runs
 * as they are (Best), split oversized runs by the best-scoring chunk size (Good), merge small
 * neighbours (NotBad), or merge a neighbourhood and split it again (Bad). As a last resort it
 * falls back to near-even sizes (Worst). The static helpers edit the group Vector in place without
 * reordering items, so the groups joined together reproduce the input order.
 */
package app.geo.cluster;

import android.util.Log;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

public class PhotoGrouper {
	public static final String LOG_TAG = "storymean";

	/**
	 * Per-page item bounds and the target page count; run rejects inputs outside
	 * minPerPage*pageCount..maxPerPage*pageCount items.
	 */
	int minPerPage;
	int maxPerPage;
	int pageCount;
	
	public PhotoGrouper(int minPerPage, int maxPerPage, int pageCount) {
		this.minPerPage = minPerPage;
		this.maxPerPage = maxPerPage;
		this.pageCount = pageCount;
	}
	
	public int getMaxFiles() {
		return maxPerPage*pageCount;
	}

	public int getMinFiles() {
		return minPerPage*pageCount;
	}
	
    /**
     * Ceiling of x / y for non-negative x and positive y, e.g. ceilDiv(10, 3) = 3 + 1 = 4.
     */
    static int ceilDiv(int x, int y){
        return x / y + (x % y > 0 ? 1 : 0);
    }
    
    /**
     * Debug dump of a grouping: one line per group and one per item date, tagged with the step
     * number and loop counter.
     */
    void logGroups( Vector<Vector<TimePoint>> groups, int nStep, int loop ){
    	Log.d( LOG_TAG, nStep + " step results [" + loop + "]" );
    	
    	for( int gi=0 ; gi < groups.size(); gi++ ){
    		Log.d( LOG_TAG, "page " + (gi+1) + " / " + groups.size() );
    		
    	   for( int ci=0 ; ci < groups.get(gi).size() ; ci ++ ){
    		   Log.d( LOG_TAG,  groups.get(gi).get(ci).date );
    	   }
    	}
    	
    }
    
	/**
	 * Merges a neighbour into the group at index and removes that neighbour: todir true prepends
	 * group index-1, false appends group index+1. Walking the previous group backwards while
	 * inserting at 0 keeps its items in their original order ahead of the base items. A missing
	 * neighbour makes groups.get throw before anything changes; the exception is swallowed, so the
	 * list stays as it was.
	 */
	static void mergeGroup( Vector<Vector<TimePoint>> groups, int index, boolean todir ){
		Vector<TimePoint> baseGroup = null;
		try {
			baseGroup = groups.get(index);

			if( todir == true ) {
				for( TimePoint item : Lists.reverse(groups.get(index-1)) ){
					baseGroup.add( 0, item );
				}
				
				groups.remove(index-1);
				
			}else {
				for( TimePoint item : groups.get(index+1) ){
					baseGroup.add( item );
				}
				
				groups.remove(index+1);
				
			}
		} catch ( Exception e ) {
			
		}
	}

	// merges the groups from..to into the group at "from"
	static void mergeRange( Vector<Vector<TimePoint>> groups, int from, int to ){
		// Requires from <= to < groups.size(); items of groups from+1..to are appended to group
		// from in order.
		Vector<TimePoint> baseGroup = groups.get(from);

		for( int gi = from + 1; gi <= to; gi++ ){
			for( TimePoint item : groups.get(gi) ){
				baseGroup.add( item );
			}
		}

		// Each remove(from + 1) shifts the next absorbed group into that slot, so to - from
		// removals delete exactly groups from+1..to.
		int count = to - from;
		for( int ri = 0; ri < count; ri++ ){
			groups.remove( from + 1 );
		}
	}

	/**
	 * chunkCount is the size of each chunk, not the number of chunks: src becomes full chunks plus
	 * one shorter remainder chunk, replacing targetList's contents. Example: 11 items with
	 * chunkCount 4 give 4, 4 and 3.
	 */
	static void splitIntoChunks( Vector<TimePoint> src, Vector<Vector<TimePoint>> targetList,
			   int chunkCount ){
		int n = src.size() / chunkCount;
		int m = src.size() % chunkCount;
		
		targetList.clear();

		for (int i = 0; i < n; i++) {
			int from = i * chunkCount;
			int to = from + chunkCount;
			Vector<TimePoint> chunk = new Vector<TimePoint>();
			
			for( int ci=from; ci < to ; ci++ ){
				chunk.add(src.get(ci));
			}
			targetList.add(chunk);
		}

		if( m > 0 ){
			int from2 = n * chunkCount;
			int to2 = from2 + m;
			
			Vector<TimePoint> chunk2 = new Vector<TimePoint>();
			
			for( int ci=from2; ci < to2 ; ci++ ){
				chunk2.add(src.get(ci));
			}
			targetList.add(chunk2);
		}
	}
	
	/**
	 * Replaces the group at index by its parts in the same place; inserting the reversed parts at
	 * one index leaves them in forward order.
	 */
	static void splitGroup( Vector<Vector<TimePoint>> groups, int index, int partsCount ){
		Vector<Vector<TimePoint>> newParts = new Vector<Vector<TimePoint>>();
		splitList( groups.get(index), newParts, partsCount );
		
		groups.remove( index );

		for( Vector<TimePoint> part : Lists.reverse(newParts) ){
			groups.add(index, part );
		}
	}
	
	/**
	 * Chunk size is ceilDiv(size, partsCount), so there are at most partsCount parts: 10 items
	 * into 4 parts give 3, 3, 3, 1.
	 */
	static void splitList( Vector<TimePoint> bigList, Vector<Vector<TimePoint>> newGroups, int partsCount ){
		splitIntoChunks( bigList, newGroups, ceilDiv(bigList.size(), partsCount) );
	}

	// every group larger than aboveFrames is replaced in place by chunks of divFrames
	static void splitLargeGroups( Vector<Vector<TimePoint>> groups, int divFrames, int aboveFrames ){
		for( int gi=0; gi < groups.size(); gi++ ){
			Vector<TimePoint> group = groups.get(gi);
			if( group.size() > aboveFrames ){
				Vector<Vector<TimePoint>> parts = new Vector<Vector<TimePoint>>();
				splitIntoChunks( group, parts, divFrames );

				groups.remove( gi );
				for( Vector<TimePoint> part : Lists.reverse(parts) ){
					groups.add( gi, part );
				}
				// Skip the parts just inserted; a part can still exceed aboveFrames when divFrames
				// is larger, and splitting it again would yield the same part forever.
				gi += parts.size() - 1;
			}
		}
	}
	
    /**
     * Grows writes, a list of page sizes, to nRealPageCount entries by halving one of the largest
     * entries (random among ties) into floor and ceiling halves placed side by side: [5, 4] with
     * target 3 becomes [2, 3, 4]. Returns false once the largest entry is 1 or less, including an
     * empty list; a list already at or above the target is left unchanged and returns true.
     */
    public static boolean realignPageCount( Vector<Integer> writes, int nRealPageCount ){
    	
    	
    	while( writes.size() < nRealPageCount ){
    		Vector<Integer> listViceVersa = new Vector<Integer>();
    		int mostIndex = 0;
    		
    		for( int wi=0; wi < writes.size(); wi++ ){
    			if( writes.get(wi) > mostIndex ){
    				listViceVersa.clear();
    				listViceVersa.add(wi);
    				mostIndex = writes.get(wi);
    			}else if( writes.get(wi) == mostIndex ){
    				listViceVersa.add(wi);
    			}
    		}
    		
            if(mostIndex <= 1) return false;
    		
    		int nIndex = listViceVersa.get( new Random().nextInt( listViceVersa.size() ) );
    		
    		
            if( writes.get(nIndex) > 1 ){
                int iNewPage1 = writes.get(nIndex) / 2;
                int iNewPage2 = writes.get(nIndex) / 2 + writes.get(nIndex) % 2;

                writes.set(nIndex, iNewPage1);
                writes.add(nIndex+1, iNewPage2);
            }
    	}

        return true;
    }


    /**
     * Outcome codes of run. Best to Worst (100-104) rank successful groupings, and StoryPlanner
     * compares getValue() with Good's to decide on retries; Ready is run's starting state for the
     * merge steps.
     */
    public enum Status {
        Ok(0),
        Ready(1),
        Fatal(2),
        OutOfRange(3),
        Best(100),
        Good(101),
        NotBad(102),
        Bad(103),
        Worst(104);

        int value;

        private Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * status starts as Ok; iGroupCount is pageCount on Best, the chosen candidate's predicted
     * group count on later steps, and 0 on OutOfRange.
     */
    class RunResult {
        Status status = Status.Ok;
        int iGroupCount;
    }

    /**
     * One (aboveFrames, divFrames) pair scored by run; groupCount is the number of groups
     * predicted if every group over maxPerPage is cut into chunks of divFrames.
     */
    class Candidate implements Comparable<Candidate> {
        int aboveFrames;
        int divFrames;
        int groupCount;
        int targetPages;

        /**
         * Orders by groupCount ascending; equal counts compare as 0, so the stable
         * Collections.sort keeps ties in creation order, aboveFrames then divFrames ascending.
         */
        @Override
        public int compareTo(Candidate other) {
            if( groupCount == other.groupCount ) {
                return 0;
            }
            if( groupCount < other.groupCount ) {
                return -1;
            }
            if( groupCount == other.groupCount ) {
                if( targetPages < other.groupCount ) {
                    if( divFrames > other.divFrames ) {
                        return -1;
                    }
                    if( divFrames == other.divFrames && aboveFrames > other.aboveFrames ) {
                        return -1;
                    }
                } else {
                    if( divFrames < other.divFrames ) {
                        return -1;
                    }
                    if( divFrames == other.divFrames && aboveFrames < other.aboveFrames ) {
                        return -1;
                    }
                }
            }
            return 1;
        }
    }
	
    /**
     * Logs only the ranks from Best to Worst; lower codes log nothing.
     */
    static void logResult( Status status ){
    	switch( status ){
    	  case Best : 
    		  Log.d( LOG_TAG, "--- END ==> Best");
    		  break;
    	  case Good : 
    		  Log.d( LOG_TAG, "--- END ==> Good");
    		  break;
    	  case NotBad : 
    		  Log.d( LOG_TAG, "--- END ==> NotBad");
    		  break;
    	  case Bad : 
    		  Log.d( LOG_TAG, "--- END ==> Bad");
    		  break;
    	  case Worst : 
    		  Log.d( LOG_TAG, "--- END ==> Worst");
    		  break;
    	}

    }
    
	/**
	 * src must already be in page order; its cluster and id fields are overwritten. On success
	 * outListPointTree holds src in that order and page k is the next writes.get(k) items of it.
	 * Inputs outside getMinFiles()..getMaxFiles() items return OutOfRange with both lists emptied.
	 */
	public PhotoGrouper.RunResult run( Vector<TimePoint> src, int customRatio, Vector<TimePoint> outListPointTree, Vector<Integer> writes ){
		PhotoGrouper.RunResult runResult = new PhotoGrouper.RunResult();
		
		Vector<Vector<TimePoint>> groups;

        int FILETOTAL = getMinFiles();
        int FILETOTALTOP = getMaxFiles();

		// Ceiling of items per page, read only by the Worst fallback: 23 items over 5 pages give 4
		// + 1 = 5.
		int nAvgCount = src.size() / pageCount + ( src.size() % pageCount  > 0 ? 1 : 0 ); 
		outListPointTree.clear();
		writes.clear();
		
		groups = new Vector<Vector<TimePoint>>();

		Log.d( LOG_TAG, "pages : " + pageCount + " / images : " + src.size() );

		if( FILETOTAL > src.size() ){
			runResult.status = PhotoGrouper.Status.OutOfRange;
			return runResult;
		}

		if( FILETOTALTOP < src.size() ){
			runResult.status = PhotoGrouper.Status.OutOfRange;
			return runResult;
		}
		
        // Each item becomes a one-value point holding its tick, with its src index as ID so
        // cluster members map back to src.
        Vector<DataPoint> points = new Vector<DataPoint>();

        int nKValue = pageCount;
        for( int i=0 ; i < src.size() ;i++ ){
        	Vector<Double> column = new Vector<Double>();
        	column.add( src.get(i).tick);
        	points.add( new DataPoint( i, column ));
        }

        KMeans kmeans = new KMeans( nKValue , points.size(), points.get(0).getTotalValues(), 20, 1 );

        kmeans.run( points, false );

        // Copies each point's cluster ID onto the src item at that point's ID.
        for( int i=0 ; i<nKValue ;i++ ){
            int r= kmeans.clusters.get(i).getTotalPoints();

            
            for (int j=0;j<r;j++)
            {
            	src.get(kmeans.clusters.get(i).getPoint(j).getID()).cluster = kmeans.clusters.get(i).getID();
            }

        }

		// Cuts src into runs of adjacent items sharing a cluster and renumbers ids to src
		// positions; the number of runs need not equal pageCount.
		Vector<TimePoint> baseGroup = new Vector<TimePoint>();

		if( src.isEmpty() == false ){
			int baseCluster = src.get(0).cluster;
			src.get(0).id = 0;
			baseGroup.add( src.get(0) );
			groups.add( baseGroup );

			for( int i = 1; i < src.size() ; i++ ){
				if( baseCluster != src.get(i).cluster ){
					baseCluster = src.get(i).cluster;
					baseGroup = new Vector<TimePoint>();
					groups.add( baseGroup );
				}
				src.get(i).id = i;
				baseGroup.add(src.get(i));
			}
		}
		
		// Filled once, before any repair: later steps only move group boundaries and never reorder
		// items, so the sizes in writes keep slicing this list.
		for( Vector<TimePoint> subGroups : groups ){
			for( TimePoint subitem : subGroups ){
				outListPointTree.add(subitem);
			}
		}

	    logGroups( groups, 1, 0 );
		
		// Best only when the runs already form pageCount non-empty groups within maxPerPage;
		// otherwise the partial sizes in writes are discarded.
		if( groups.size() == pageCount ){
			logResult(Status.Best);
			boolean fits = true;
			for( int i=0; i < groups.size(); i++ ){
				if( groups.get(i).size() > maxPerPage ){
					fits = false;
					break;
				} else if( groups.get(i).size() == 0 ){
					fits = false;
					break;
				}

				writes.add( groups.get(i).size() );
			}
			if( fits ){
				runResult.iGroupCount = pageCount;
				runResult.status = PhotoGrouper.Status.Best;
				return runResult;
			}
			writes.clear();
		}
        Log.d( LOG_TAG, "--- STEP 2 : Create a candidate list and use one with a high degree of accuracy.;" );

		Vector<Candidate> candidate = new Vector<Candidate>();

		// Scores every pair in [minPerPage, maxPerPage]: groupCount adds ceil(size / divFrames)
		// for each group over maxPerPage and 1 for the rest. Example with maxPerPage 4, groups of
		// 10 and 3, divFrames 3: 4 + 1 = 5.
		for( int i = minPerPage; i <= maxPerPage; i++ )
		{
		    for( int j = minPerPage; j <= maxPerPage; j++ )
		    {
		        Candidate t = new Candidate();
		        t.aboveFrames = i;
		        t.divFrames = j;
		        t.groupCount = 0;
		        t.targetPages = pageCount;

		        Vector<TimePoint> gtPointTree;
		        for( int gi=0;gi<groups.size();gi++) {
		            gtPointTree = groups.get(gi);
		            if( gtPointTree.size() > maxPerPage ){
		                int nPartSum = 0;
		                int n = gtPointTree.size() / j;
		                int m = gtPointTree.size() % j;
		                nPartSum = n + (m > 0 ? 1 : 0);

		                t.groupCount += nPartSum;
		            }else{
		                t.groupCount += 1;
		            }
		        }
		        candidate.add(t);
		    }
		}

		Collections.sort(candidate);

		// Scanning the sorted list from the end picks the largest predicted groupCount not above
		// pageCount; among equal counts the last-created pair wins.
		int canditateIndex = -1;
		
		for( int ci = candidate.size() - 1; ci >= 0; ci-- )
		{
		    if ( candidate.get(ci).groupCount <= pageCount)
		    {
		        canditateIndex = ci;
		        break;
		    }
		}


		if( canditateIndex > -1 ) {
			Log.d( LOG_TAG, "--- STEP 3 : candidate is smaller than the number of pages" );
		    runResult.iGroupCount = candidate.get(canditateIndex).groupCount;


			Log.d( LOG_TAG, "divFrames : " + candidate.get(canditateIndex).divFrames + " / aboveFrames : " + candidate.get(canditateIndex).aboveFrames );

			// The real split uses aboveFrames as its threshold, so the actual group count can
			// differ from the prediction.
			splitLargeGroups( groups, candidate.get(canditateIndex).divFrames, candidate.get(canditateIndex).aboveFrames );

			// split one of the largest groups in two until the page count is reached
			while( pageCount > groups.size() ){
				Vector<Integer> largest = new Vector<Integer>();
				int maxSize = 0;

				for( int gi=0; gi < groups.size(); gi++ ){
					if( groups.get(gi).size() > maxSize ){
						largest.clear();
						largest.add(gi);
						maxSize = groups.get(gi).size();
					}else if( groups.get(gi).size() == maxSize ){
						largest.add(gi);
					}
				}

				// Halving uses ceil then floor, e.g. 7 becomes 4 and 3.
				splitGroup( groups, largest.get( new Random().nextInt( largest.size() ) ), 2 );
			}

			// Page sizes come from the groups after all splits.
			writes.clear();
			for( int gi=0; gi < groups.size(); gi++ ){
				writes.add( groups.get(gi).size() );
			}

			logResult(Status.Good);
			runResult.status = PhotoGrouper.Status.Good;
			return runResult;
		}

		PhotoGrouper.Status status = PhotoGrouper.Status.Ready;
		Log.d( LOG_TAG, "--- STEP 3 : candidate is larger than the number of pages" );

		// Every candidate exceeds pageCount here, so the first one at or above it is the smallest
		// predicted count, at index 0.
		int largerIndex = -1;
		for( int i=0;i<candidate.size();i++){
		    if ( candidate.get(i).groupCount >= pageCount )
		    {
		        largerIndex = i;
		        break;
		    }
		}
		runResult.iGroupCount = candidate.get(largerIndex).groupCount;
		Log.d( LOG_TAG, "divFrames : " + candidate.get(largerIndex).divFrames + " / aboveFrames" + candidate.get(largerIndex).aboveFrames );

		splitLargeGroups( groups, candidate.get(largerIndex).divFrames, candidate.get(largerIndex).aboveFrames );

		// An exact hit right after splitting ranks Good; otherwise status stays Ready until a
		// later step sets it.
		if( pageCount == groups.size() ){
			status = PhotoGrouper.Status.Good;
		}

		// merge the smallest groups into a neighbour while the page still fits
		mergeLoop:
		while( pageCount < groups.size() ){
			Vector<Integer> smallest = new Vector<Integer>();
			int minSize = Integer.MAX_VALUE;

			for( int gi=0; gi < groups.size(); gi++ ){
				if( groups.get(gi).size() < minSize ){
					smallest.clear();
					smallest.add(gi);
					minSize = groups.get(gi).size();
				}else if( groups.get(gi).size() == minSize ){
					smallest.add(gi);
				}
			}

			// Only the smallest groups are tried, in index order, and the first that fits merges:
			// the first group can join only its successor, the last only its predecessor, an inner
			// group the side with the smaller sum (previous on a tie). Each merge removes one
			// group and restarts the search; if no smallest group fits, the loop ends.
			for( int si=0; si < smallest.size(); si++ ){
				int index = smallest.get(si);

				if( index != 0 ){
					int lastIndex = groups.size() - 1;
					int size = groups.get(index).size();

					if( index == lastIndex ){
						if( size + groups.get(index - 1).size() > maxPerPage ) continue;

						mergeGroup( groups, index, true );
						continue mergeLoop;
					}else{
						// Example with maxPerPage 6 and sizes 3, 2, 4: prevSum 5 and nextSum 6, so
						// the 3 and 2 merge into 5, leaving 5, 4.
						int prevSum = size + groups.get(index - 1).size();
						int nextSum = groups.get(index).size() + groups.get(index + 1).size();

						if( prevSum > maxPerPage && nextSum > maxPerPage ) continue;

						if( prevSum <= nextSum ){
							mergeGroup( groups, index, true );
						}else{
							mergeGroup( groups, index, false );
						}
						continue mergeLoop;
					}
				}else{
					if( groups.get(index).size() + groups.get(index + 1).size() > maxPerPage ) continue;

					mergeGroup( groups, index, false );
					continue mergeLoop;
				}
			}

			break;
		}

		// NotBad means the page count was reached by neighbour merges within maxPerPage.
		if( status != PhotoGrouper.Status.Good && pageCount == groups.size() ){
			status = PhotoGrouper.Status.NotBad;
		}

		// merge a smallest group with its neighbours and split the result again over the same number of pages
		while( pageCount < groups.size() ){
			Vector<Integer> smallest = new Vector<Integer>();
			int minSize = 9999999;

			for( int gi=0; gi < groups.size(); gi++ ){
				if( groups.get(gi).size() < minSize ){
					smallest.clear();
					smallest.add(gi);
					minSize = groups.get(gi).size();
				}else if( groups.get(gi).size() == minSize ){
					smallest.add(gi);
				}
			}

			// Neighbours are gathered up to pageCount / 2 positions per side; the last group is
			// never counted on the right.
			int halfPages = pageCount / 2;
			boolean merged = false;

			for( int si=0; si < smallest.size(); si++ ){
				int index = smallest.get(si);
				int size = groups.get(index).size();
				int span = 1;
				int leftSum = 0;
				int leftCount = 0;
				int rightSum = 0;
				int rightCount = 0;

				// Widens the window one step per side until the smallest group plus its neighbours
				// fits in leftCount + rightCount pages of maxPerPage, then merges the window and
				// splits it into that many groups, removing one group. Example with pageCount 3,
				// maxPerPage 5 and sizes 4, 2, 4, 5: span 1 gives 10 <= 10, so the first three
				// become 10 and then 5, 5.
				while( span <= halfPages ){
					int left = index - span;
					if( left >= 0 ){
						leftSum += groups.get(left).size();
						leftCount++;
					}

					int right = index + span;
					if( right < groups.size() - 1 ){
						rightSum += groups.get(right).size();
						rightCount++;
					}

					int total = leftCount + rightCount;
					if( size + leftSum + rightSum > maxPerPage * total ){
						span++;
						continue;
					}

					int from = index - leftCount;
					mergeRange( groups, from, index + rightCount );
					splitGroup( groups, from, total );
					merged = true;
					break;
				}

				if( merged ) break;
			}

			if( !merged ) break;
		}

		// Bad means only the merge-and-resplit pass reached the page count.
		if( status != PhotoGrouper.Status.Good && status != PhotoGrouper.Status.NotBad && pageCount == groups.size() ){
			status = PhotoGrouper.Status.Bad;
		}

		if( pageCount == groups.size() ){
			writes.clear();
			for( int gi=0; gi < groups.size(); gi++ ){
				writes.add( groups.get(gi).size() );
			}

			logResult(status);
			runResult.status = status;
			return runResult;
		}

		// Worst fallback: writes becomes full pages of nAvgCount plus one remainder page, e.g. 21
		// items over 5 pages give 5, 5, 5, 5, 1; 16 items give four pages of 4, one of which is
		// then halved.
		int n = src.size() / nAvgCount;
		int m = src.size() % nAvgCount;

		Log.d( LOG_TAG, "--- STEP 4 : Worst photos" );
		Log.d( LOG_TAG, "---          avgFrames :" + nAvgCount );
		logResult(status);

		for( int i=0; i<n; i++ ){
			writes.add( nAvgCount ); 
		}

		if( m>0 ) writes.add(m);

        // Fatal when realignment cannot reach pageCount because every entry is already 1 or less.
        if( !realignPageCount( writes, pageCount ) ) {
        	Log.d(LOG_TAG, "--- FATAL ERROR : break");
        	runResult.status = PhotoGrouper.Status.Fatal;
            return runResult;
        }
        runResult.status = Status.Worst;
	    return runResult;
	}
       
}
