/*
 * Keeps two lists in step: the picks in selectionManager, keyed by source path, and the prints in
 * childEditorStructures, one per path. A photo is picked first and becomes a print only after
 * ImageCopyTask has copied it, either through the activity or through refreshEditData's own
 * listener. Removing a print also drops its pick, and refreshEditData drops the prints whose pick
 * is gone, together with their upload copies. init must run before the quality checks, because it
 * builds the checker they use.
 */
package com.zentalin.ilark.bean;

import android.app.Activity;
import android.content.Context;

import com.zentalin.ilark.bean.edit.EditData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import album.config.AlbumConfig;
import app.calendar.BookEditor;
import app.calendar.FrameImageManager;
import app.calendar.SelectionManager;
import app.calendar.TaskListener;
import app.download.ImageCopyTask;
import app.image.util.QualityChecker;
import app.lib.core.util.PrintsOptionUtils;
import app.photo.core.common.control.EditorControl;
import app.sns.loader.SnsImageLoader;
import app.storage.AppStorage;

/**
 * The prints editor (editor 3010/3011): the photos picked for printing, one print
 * (ChildEditorStructure) each, with their options. Photos are picked through the pickers like a
 * book's (addImage/removeImage), copied to the temp folder for upload (ImageCopyTask), and then
 * listed as prints; the all-print option of the config applies to new prints.
 */
public class PrintEditorControl implements EditorControl {

    private final AlbumConfig config;
    private final Context context;
    /**
     * The prints in display order. The list is final and is handed out by
     * getChildEditorStructures, so it is only ever cleared and refilled, never replaced.
     */
    private final ArrayList<ChildEditorStructure> childEditorStructures = new ArrayList<>();
    private final SelectionManager selectionManager;
    private FrameImageManager imgAddRemoveControl;
    private SnsImageLoader snsImageManager;
    private BookEditor.ImageSource imageSource;
    /**
     * Built by init; until then checkQualityLow rates every photo as fine and getQualityLowChecker
     * returns null.
     */
    private com.zentalin.ilark.activities.fullscreen.QualityChecker printQualityChecker;

    public PrintEditorControl(AlbumConfig config, Context context) {
        this.config = config;
        this.context = context;
        this.selectionManager = new SelectionManager(context);
        // The limit is set now and again in init, because GlobalConfig's maximum is read afresh
        // each time.
        selectionManager.setMaxCount(maxImageSelectCount());
    }

    public AlbumConfig getConfig() {
        return config;
    }

    /* ---- EditorControl ---- */

    /**
     * Starts an empty prints work, with the quality checker of its print (GlobalConfig's
     * getmQulitiLow, which marks low-quality prints).
     */
    @Override
    public TaskResult init() {
        // Clearing both lists and the add/remove control starts the work from nothing; the control
        // is rebuilt lazily against the cleared selection.
        childEditorStructures.clear();
        selectionManager.clear();
        selectionManager.setMaxCount(maxImageSelectCount());
        imgAddRemoveControl = null;
        printQualityChecker = makeQualityChecker();
        // The checker is also stored on GlobalConfig, but only when the application object is one;
        // otherwise only this editor uses it.
        if (context != null && context.getApplicationContext() instanceof GlobalConfig) {
            ((GlobalConfig) context.getApplicationContext()).setmQulitiLow(printQualityChecker);
        }
        TaskResult result = new TaskResult();
        result.setResultCode(0);
        return result;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /** Marks a picked photo for printing; it becomes a print once copied (see refreshEditData). */
    @Override
    public boolean addImage(String path, boolean isNew, String id) {
        // isNew and id are not used; when the selection is full the photo is refused and the
        // method returns false.
        if (path == null || isMaxSelect()) {
            return false;
        }
        // Only the pick is recorded here, with no print yet, so getChildEditorStructures does not
        // change until a copy finishes.
        return selectionManager.add(path, false, null);
    }

    /** Drops a picked photo and its print. */
    @Override
    public void removeImage(String path) {
        if (path == null) {
            return;
        }
        selectionManager.remove(path);
        // Every print of the path is removed, duplicates included, and the iterator's remove
        // avoids a ConcurrentModificationException. Unlike remove(int), this leaves the upload
        // copy in GlobalConfig.
        Iterator<ChildEditorStructure> it = childEditorStructures.iterator();
        while (it.hasNext()) {
            if (path.equals(it.next().getImagePath())) {
                it.remove();
            }
        }
    }

    /** 0 when the photo has too few pixels for the print (see init), else 1. */
    @Override
    public int checkQualityLow(int width, int height) {
        // A low photo gives 0; a photo the checker accepts, or any photo before init, gives 1.
        return printQualityChecker != null && printQualityChecker.isQualityLow_imageSelector(width, height) ? 0 : 1;
    }

    /** A checker at the print's dpi (the config's valid pixels), null before init. */
    @Override
    public QualityChecker getQualityLowChecker() {
        // A new app.image.util.QualityChecker is made on every call, at the dpi that
        // makeQualityChecker stored.
        return printQualityChecker != null ? new QualityChecker(printQualityChecker.getmPrintDPI()) : null;
    }

    /**
     * The valid pixels of the config's print: its size in inches (the print type, such as "5x7")
     * at the config's valid-pixel dpi. A config without a dpi or print size rates no photo low.
     */
    private com.zentalin.ilark.activities.fullscreen.QualityChecker makeQualityChecker() {
        com.zentalin.ilark.activities.fullscreen.QualityChecker checker =
                new com.zentalin.ilark.activities.fullscreen.QualityChecker(context);
        String type = PrintsOptionUtils.printType(config);
        int dpi = config != null ? config.validPixelsDpi() : 0;
        // The pattern takes the first "W x H" found anywhere in the type, with x, X or * between
        // two numbers that may have decimals, so "3.5 X 5" and "4*6" both match. A null type is
        // matched as an empty string and finds nothing.
        Matcher size = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*[xX*]\\s*(\\d+(?:\\.\\d+)?)").matcher(type != null ? type : "");
        if (dpi > 0 && size.find()) {
            checker.setmPrintDPI(dpi);
            // Worked example: type "5x7" at dpi 300 gives 5 * 300 * 7 * 300 = 1500 * 2100 =
            // 3,150,000 valid pixels. Without a match or a positive dpi, the checker keeps its own
            // defaults.
            checker.setmValidPixels(Float.parseFloat(size.group(1)) * dpi * Float.parseFloat(size.group(2)) * dpi);
        }
        return checker;
    }

    @Override
    public int getImageSelectCount() {
        return selectionManager.getCount();
    }

    @Override
    public boolean isMaxSelect() {
        // With no configured limit this compares against Integer.MAX_VALUE, so it stays false for
        // any reachable count.
        return selectionManager.getCount() >= maxImageSelectCount();
    }

    /** The config's limit on picked photos (GlobalConfig's maximum), no limit when it has none. */
    @Override
    public int maxImageSelectCount() {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app instanceof GlobalConfig && ((GlobalConfig) app).getMaxImageSelectCnt() > 0) {
            return ((GlobalConfig) app).getMaxImageSelectCnt();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int minImageSelectCount() {
        return 1;
    }

    @Override
    public FrameImageManager getImgAddRemoveControl() {
        if (imgAddRemoveControl == null) {
            imgAddRemoveControl = new FrameImageManager(this, selectionManager, 0);
        }
        return imgAddRemoveControl;
    }

    @Override
    public SnsImageLoader getSnsImageManager() {
        // The current activity wins over this editor's context. A loader is made only when that
        // choice is an Activity, so the result can be null when no activity is showing and the
        // context is not an Activity.
        Context front = GlobalConfig.getCurrentActivity() != null ? GlobalConfig.getCurrentActivity() : context;
        if (snsImageManager == null && front instanceof android.app.Activity) {
            snsImageManager = new SnsImageLoader((android.app.Activity) front, app.base.core.type.SnsType.NONE);
        }
        return snsImageManager;
    }

    @Override
    public void setSnsImageManager(SnsImageLoader loader) {
        // Replaces any lazily made loader; passing null lets the next getSnsImageManager call
        // build a new one.
        this.snsImageManager = loader;
    }

    @Override
    public void setImageSelectorSrcLocation(BookEditor.ImageSource source) {
        this.imageSource = source;
    }

    public SelectionManager getSelectedImageManager() {
        return selectionManager;
    }

    /* ---- prints ---- */

    /** The prints, in order; the list itself, so adapters see later changes. */
    public ArrayList<ChildEditorStructure> getChildEditorStructures() {
        return childEditorStructures;
    }

    public boolean isEmpty() {
        return childEditorStructures.isEmpty();
    }

    /** The key of print index in the upload list (its source path), null for a bad index. */
    public String getFileNameMatchKey(int index) {
        if (index < 0 || index >= childEditorStructures.size()) {
            return null;
        }
        // The print's source path doubles as its upload key, which is why remove and
        // refreshEditData use it to drop the upload copy.
        return childEditorStructures.get(index).getImagePath();
    }

    /** Whether any print has the date printed on it. */
    public boolean existPrintDate() {
        for (ChildEditorStructure child : childEditorStructures) {
            if (child != null && child.isDatePrint()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a print of the photo at path with the all-print option. A photo already printed is
     * not added again, unless replace is true, which resets its options. Returns whether a print
     * was added or reset.
     */
    public boolean add(String path, GlobalConfig globalConfig, AppStorage storage, Activity activity, boolean replace) {
        if (path == null) {
            return false;
        }
        ChildEditorStructure existing = find(path);
        // Example: adding "a.jpg" twice with replace false leaves one print and returns false the
        // second time; with replace true, the second call resets that print to the all-print
        // option and returns true.
        if (existing != null && !replace) {
            return false;
        }
        ChildEditorStructure child = existing != null ? existing : new ChildEditorStructure(path);
        // A null GlobalConfig passes a null option, which applyOption ignores, so a new print
        // keeps its defaults and a replaced one keeps its values.
        child.applyOption(globalConfig != null ? globalConfig.getAllPrintOption() : null);
        if (existing == null) {
            childEditorStructures.add(child);
        }
        // Keeps the pick in step with the print; the isSelected test avoids a second entry.
        if (!selectionManager.isSelected(path)) {
            selectionManager.add(path, false, null);
        }
        return true;
    }

    /** Removes print index, its upload copy and its pick. */
    public void remove(int index, GlobalConfig globalConfig) {
        // The path is read before the entry is removed, because removal would shift the index; a
        // bad index does nothing.
        String path = getFileNameMatchKey(index);
        if (path == null) {
            return;
        }
        childEditorStructures.remove(index);
        if (globalConfig != null) {
            globalConfig.removeUploadFile(path);
        }
        selectionManager.remove(path);
    }

    /** Sets every print's options to option. */
    public void loadOptionAll(PrintOption option, Context context) {
        if (option == null) {
            return;
        }
        // Only the prints present now change; prints added later get GlobalConfig's all-print
        // option in add, not this one.
        for (ChildEditorStructure child : childEditorStructures) {
            if (child != null) {
                child.applyOption(option);
            }
        }
    }

    /**
     * New work: the photos picked before the editor opened are copied for upload; once copied,
     * the copy task hands each one to the activity (PrintsSelectListActivity.addImage), which adds
     * its print.
     */
    public void newWork_buildEditorStructure(GlobalConfig globalConfig, AppStorage storage, Activity activity) {
        // The picks are kept, unlike in loadEditDataStructure, because they are what gets copied.
        childEditorStructures.clear();
        ArrayList<ImageObject> picked = selectionManager.toImgObjList();
        if (picked.isEmpty()) {
            return;
        }
        // No listener is passed, so this method returns before any copy has finished, and the list
        // stays empty until the activity adds the prints.
        new ImageCopyTask(picked, globalConfig, false, false, activity, null).execute();
    }

    /**
     * Reopened work: the prints of the saved edit data. Their photos (fetched from the cart) are
     * copied for upload as a new work's are, so the order can be saved again.
     */
    public void loadEditDataStructure(EditData editData, GlobalConfig globalConfig, Activity activity) {
        childEditorStructures.clear();
        selectionManager.clear();
        if (editData == null) {
            return;
        }
        // Each saved print is added as it is, options included; several prints of one path are all
        // kept, while the path is picked only once.
        for (ChildEditorStructure child : editData.getChildEditorStructures()) {
            if (child == null || child.getImagePath() == null) {
                continue;
            }
            childEditorStructures.add(child);
            if (!selectionManager.isSelected(child.getImagePath())) {
                selectionManager.add(child.getImagePath(), false, null);
            }
        }
        if (activity != null && !childEditorStructures.isEmpty()) {
            new ImageCopyTask(selectionManager.toImgObjList(), globalConfig, false, false, activity, null).execute();
        }
    }

    /**
     * After more photos were picked: prints whose photo was unpicked go, newly picked photos are
     * copied for upload and become prints; then the listener is told.
     */
    public void refreshEditData(final GlobalConfig globalConfig, final AppStorage storage, Context context,
                                final TaskListener listener) {
        // A copy of the keys is taken, so that changes to the selection cannot alter this set
        // while the prints are filtered.
        Set<String> pickedPaths = new HashSet<>(selectionManager.getSelectLists().keySet());
        Iterator<ChildEditorStructure> it = childEditorStructures.iterator();
        while (it.hasNext()) {
            ChildEditorStructure child = it.next();
            if (!pickedPaths.contains(child.getImagePath())) {
                it.remove();
                if (globalConfig != null) {
                    globalConfig.removeUploadFile(child.getImagePath());
                }
            }
        }
        final ArrayList<ImageObject> newlyPicked = new ArrayList<>();
        for (ImageObject image : selectionManager.toImgObjList()) {
            if (find(image.getSrc()) == null) {
                newlyPicked.add(image);
            }
        }
        if (newlyPicked.isEmpty()) {
            if (listener != null) {
                // The listener still hears of completion, with a null result, when there is
                // nothing to copy.
                listener.onTaskComplete(null);
            }
            return;
        }
        new ImageCopyTask(newlyPicked, globalConfig, false, false, context, new TaskListener() {
            @Override
            public void onTaskStart() {
                if (listener != null) {
                    listener.onTaskStart();
                }
            }

            @Override
            public void onProgressUpdate(int progress, int max, Object data) {
                if (listener != null) {
                    listener.onProgressUpdate(progress, max, data);
                }
            }

            @Override
            public void onTaskComplete(Object result) {
                for (ImageObject image : newlyPicked) {
                    // A photo unpicked while the copy ran gets no print, and replace false leaves
                    // any print already made for the path untouched.
                    if (selectionManager.isSelected(image.getSrc())) {
                        add(image.getSrc(), globalConfig, storage, null, false);
                    }
                }
                if (listener != null) {
                    // The prints are added before the outer listener runs, so it sees the updated
                    // list.
                    listener.onTaskComplete(result);
                }
            }
        }).execute();
    }

    private ChildEditorStructure find(String path) {
        if (path == null) {
            return null;
        }
        for (ChildEditorStructure child : childEditorStructures) {
            if (child != null && path.equals(child.getImagePath())) {
                return child;
            }
        }
        return null;
    }
}
