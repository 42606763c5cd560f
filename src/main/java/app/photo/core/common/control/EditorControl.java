/*
 * Gathers, as one contract, the calls a photo picker or download task makes on an editor. These
 * are building the editor, adding and removing photos by file path, and counting them against a
 * minimum and a maximum. They also rate a photo's pixel size and reach the helpers and the
 * SnsImageLoader the editor keeps. The id given with an added photo routes it to a frame or group,
 * and a false result tells the caller the photo was not taken.
 */
package app.photo.core.common.control;

import android.content.Context;

import com.zentalin.ilark.bean.TaskResult;

import app.calendar.BookEditor;
import app.calendar.FrameImageManager;
import app.image.util.QualityChecker;
import app.sns.loader.SnsImageLoader;

/**
 * What the photo pickers and download tasks ask of an editor (a book editor or the prints
 * editor): setting it up from the downloaded config, adding and removing picked photos, the
 * selection limits and the photo-quality rule.
 */
public interface EditorControl {

    /** Builds the editor from the downloaded config; a negative result code means it failed. */
    TaskResult init();

    /** The activity the editor works for. */
    Context getContext();

    /** Adds a picked photo (id: the frame or group it goes to, or null); false when refused. */
    boolean addImage(String path, boolean isNew, String id);

    /** Removes a picked photo, by its file path. */
    void removeImage(String path);

    /** Rates a photo of the given pixel size for printing; below 1 means too low. */
    int checkQualityLow(int width, int height);

    QualityChecker getQualityLowChecker();

    int getImageSelectCount();

    boolean isMaxSelect();

    int maxImageSelectCount();

    int minImageSelectCount();

    /** The helper that places picked photos into the editor's frames. */
    FrameImageManager getImgAddRemoveControl();

    SnsImageLoader getSnsImageManager();

    void setSnsImageManager(SnsImageLoader loader);

    /** Where the photos being picked now come from. */
    void setImageSelectorSrcLocation(BookEditor.ImageSource source);
}
