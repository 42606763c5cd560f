/*
 * A book editor for smart books that turns on smart image placement and limits how many images may
 * be picked to the timeline story's bounds plus the reserved frames.
 */
package app.calendar;

import android.content.Context;

import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.SkinCatalog;

public class SmartBookControl extends BookEditor {
    public SmartBookControl(Context context, String contentPath, boolean isForView, AlbumConfig book, SkinCatalog _catalog, EditStructure _structure) {
        super(context, contentPath, isForView,book,_catalog,_structure);

        enableSmartPutImage = true;
    }
    @Override
    public int maxImageSelectCount() {
        int maxSize = 0;
        try {
            // With a story maximum of 40 and cover 1, prolog 2, epilog 1, this gives 44; any
            // exception, such as an unset story, yields 0.
            maxSize = this.mTimeLineStory.getMaxPhotos()
                    + this.coverFrameCount()
                    + this.prologFrameCount()
                    + this.epilogFrameCount();
        } catch (Exception e) {
            maxSize = 0;
        }
        return maxSize;
    }
    @Override
    public int minImageSelectCount() {
        int minSize = 0;
        try {
            minSize = this.mTimeLineStory.getMinPhotos()
                    + this.coverFrameCount()
                    + this.prologFrameCount()
                    + this.epilogFrameCount();
        } catch (Exception e) {
            minSize = 0;
        }
        return minSize;
    }
}
