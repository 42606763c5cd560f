/*
 * Holds a whole book while it is edited: four PageModel lists by kind, joined in book order into
 * allEditData, plus the current page, the photo selection (SelectionManager) and the theme state
 * in ThemeManager. Building runs init, which finds the theme's skins, reads and parses their page
 * XML, then makes blank pages or splits a saved structure, before downloadEditDataResource
 * registers the resources. Photo, frame, skin, layout and theme edits change the page structures
 * in place, then call refreshAllEditData or drop imgAddRemoveControl so that counts, labels and
 * limits are worked out again. Save writes book.xml and previews, copies the photos and starts the
 * cart upload, whose end reaches the save callback.
 */
package app.calendar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.activities.fullscreen.DesignUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.UploadImage;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity2;
import com.zentalin.ilark.views.item.ResourceItem;

import album.config.AlbumConfig;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.PodTemplate;
import album.config.RectShape;
import album.config.Skin;
import album.config.SkinCatalog;
import album.config.TextElement;
import album.config.TextFrameTag;
import app.book.core.render.type.PageKind;
import app.cart.upload.CartNextTask;
import app.cart.upload.CartUploadTask;
import app.dialog.DialogHelper;
import app.download.ImageCopyTask;
import app.editor.page.model.ImageInfo;
import app.editor.page.model.PageEntry;
import app.editor.page.model.PageModel;
import app.face.FaceDetector;
import app.frame.FrameKind;
import app.geo.cluster.BookSettings;
import app.geo.cluster.StoryPlanner;
import app.image.util.FontManager;
import app.image.util.NumberUtils;
import app.image.util.QualityChecker;
import app.image.util.SkinDownloader;
import app.lib.core.parser.CatalogParser;
import app.lib.core.util.PathConverter;
import app.mediastore.error.SearchException;
import app.mediastore.error.ThumbnailException;
import app.network.ApiClient;
import app.photo.album.util.ObjectCopyUtil;
import app.photo.core.common.control.EditorControl;
import app.photo.editor.util.EditorStateHolder;
import app.printconfig.BelrarelException;
import app.render.element.ElementRenderer;
import app.sns.loader.SnsImageLoader;
import app.storage.AppStorage;
import app.util.BitmapUtil;
import app.util.FileDownloader;
import app.webbridge.CompletionCallback;
import belrarel.download.ResDownloadManager;
import belrarel.export.BelrarelExporter;
import lib.common.app.book.image.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The book being edited: its pages by kind (cover, prolog, page, epilog), the current page and
 * selection, the theme and skins (through ThemeManager), the picked photos (through
 * SelectionManager and FrameImageManager), title and author, face and smart placement, and save.
 * Building it registers it as the application's book control. CalendarBook, SmartBookControl,
 * IdPhotoEditor and MultiFancyEditor refine how pages are made and photos placed.
 * <p>
 * The constructor's second argument is the editor number (every caller passes it); the page
 * skinset starts from the product's skinset and setPageId replaces it. In addImage the boolean
 * is the photo's low-quality flag and the last string its EXIF orientation, as SelectionManager
 * records them.
 */
public class BookEditor implements EditorControl {

    private static final String TAG = "BookEditor";

    /** The element and tag selected on the page being edited, shared by every screen. */
    public static ElementRenderer currentSelectElement;
    /**
     * selectedTag prefers this over currentSelectElement's element. Being static, it is shared by
     * every BookEditor and outlives a book that is replaced.
     */
    public static DrawTag currentSelectDrawTag;
    /** Draws the detected face boxes over photos (debugging aid). */
    public static boolean debugFaceArea = false;
    /** Lets SmartBuildActivity go on without running face detection after smart placement. */
    public static boolean skipFaceDetectorForSmartBuilderActivity = false;

    /** Editor-wide switches the screens read. */
    public static class Settings {
        /** true: the screens follow the device orientation; false: they are held in portrait. */
        public static boolean screenOrientation = false;
        /** true: combined editing (frames added at once, double preview); false: step by step. */
        public static boolean combineEditMode = false;
        /** true: a long press on a photo in the picker opens the large view. */
        public static boolean imageSelectorLageviewMode = false;
    }

    /**
     * In addFrame, TEXT makes a frame one eighth of the area's height and IMAGE one half of it.
     */
    public enum FrameType {IMAGE, TEXT}

    /** Which half of a double page an element goes to. */
    public enum Side {NONE, LEFT, RIGHT}

    /**
     * Used by moveObject: FRONT appends the element to the page's draw list, REAR inserts it just
     * after the leading backgrounds.
     */
    public enum ZOrder {FRONT, REAR}

    /** Where the picker's photos come from. */
    public enum ImageSource {INTERNAL_STORAGE, KAKAOSTORY, FACEBOOK, INSTARGRAM, WEBALBUM}

    public static final String MACRO_TITLE = "@title";
    public static final String MACRO_AUTHOR = "@author";
    public static final String MACRO_SENEKA = "@seneka";

    // ---------------------------------------------------------------- state

    /** Set by the config loader: opens the smart-put option screen after the theme download. */
    public boolean showSmartPutImageOptionActivity = false;

    /**
     * Holds the theme's skin lists (current covers, prologs, page set and epilogs), which page
     * creation and init read.
     */
    protected ThemeManager themeManager;
    /** The same ThemeManager, under the name FrameImageManager reads. */
    public ThemeManager pageControl;

    /**
     * Each kind keeps its own list. After any change to them refreshAllEditData must run, so that
     * allEditData, the labels and the selection limit follow.
     */
    protected ArrayList<PageModel> coverEditData = new ArrayList<>();
    protected ArrayList<PageModel> prologEditData = new ArrayList<>();
    protected ArrayList<PageModel> pageEditData = new ArrayList<>();
    protected ArrayList<PageModel> epilogEditData = new ArrayList<>();
    /** cover + prolog + pages + epilog; kept as one list object so pagers can hold it. */
    protected ArrayList<PageModel> allEditData = new ArrayList<>();

    /**
     * Starts equal to mMinSize and is only read through getMinPageSize.
     */
    protected int minPageSize;
    /** The page skinset the book is built from (product skinset, then the theme picked). */
    protected String skinSetId;
    protected String themeSetId;
    protected boolean newWork;
    /**
     * When it is set after setupEditStructure fails, init returns it in place of its own message;
     * init resets it to null first.
     */
    protected TaskResult errorResult;
    protected SelectionManager imageManager;
    protected String bookTitle;
    protected String bookAuthor;
    protected boolean enablePageMove;
    /**
     * When true, addImage only records photos in the selection, and smartProcess lays them out
     * later.
     */
    protected boolean enableSmartPutImage = false;
    protected StoryPlanner mTimeLineStory;
    protected ResDownloadManager DownloadTasks;

    private final String editorNum;
    private final Context appContext;
    /**
     * Weak references, so that holding the editor does not keep the activity that built it, or the
     * editor view, from being collected.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<EditorView> editorViewRef;
    private final AlbumConfig configXMLObj;
    private final SkinCatalog themeXMLObj;
    private final EditStructure savedStructure;
    private final ApiClient http;
    private final AppStorage localStorage;

    private SkinCatalog layoutXMLObj;
    private PageModel currentPage;
    private ImageFrameTag mSelectImageFrame;
    private String targetImageFrameId;
    private FrameImageManager imgAddRemoveControl;
    private QualityChecker qualityChecker;
    private SnsImageLoader snsImageManager;
    private ImageSource imageSelectorSrcLocation = ImageSource.INTERNAL_STORAGE;
    private SkinDownloader skinSampleDownloader;
    private ResourceLoader resourceManager;
    private FaceDetector faceDetector;
    private boolean faceDetectorCanceled;
    private FontManager typeFaceLoader;
    private BookSettings smartGoodsOption;

    private boolean enableObejctControl = false;
    private boolean enableAddIconAndFramesToPrologEpilog = false;

    /**
     * Page limits read once from the config. mMinSize and mMaxSize bound the inner pages (a
     * maximum of 0 turns off addPage's check), mPer is at least 1, and mBaseSize is the starting
     * page count.
     */
    private final int mMinSize;
    private final int mMaxSize;
    private final int mPer;
    private final int mBaseSize;

    /**
     * Drawn by drawIcon on first request and kept for the editor's life; the rects hold sizes
     * scaled by density.
     */
    private Bitmap addImageIcon, addTextIcon, resizeIcon, rotateIcon;
    private Rect addIconRect, resizeIconSize, rotateIconSize;

    public BookEditor(Context context, String editorNum, boolean newWork, AlbumConfig configXML,
                      SkinCatalog theme, EditStructure structure) {
        this.editorNum = editorNum;
        this.newWork = newWork;
        this.configXMLObj = configXML;
        this.themeXMLObj = theme;
        this.savedStructure = structure;
        this.appContext = context.getApplicationContext();
        // Only an Activity context gets a download manager and an SNS loader. With any other
        // context DownloadTasks stays null and the download methods do nothing.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
            DownloadTasks = new ResDownloadManager((Activity) context);
            // the photo pickers re-init it for their own screen and source
            snsImageManager = new SnsImageLoader((Activity) context, app.base.core.type.SnsType.NONE);
        }
        this.http = new ApiClient();
        this.localStorage = AppStorage.getInstance(context);
        // The 2nd argument is the editor number at every call site; the book's page skinset
        // starts from the product's skinset and is replaced by setPageId (the theme picked).
        this.skinSetId = configXML != null ? configXML.getSkinSet() : null;

        themeManager = new ThemeManager(context, configXML, theme, http);
        pageControl = themeManager;
        imageManager = new SelectionManager(context);
        skinSampleDownloader = new SkinDownloader(context, configXML, theme, this);

        // Without a config every limit is 0; Math.max keeps mPer at 1 or more even when the config
        // reports 0.
        mMinSize = configXML != null ? configXML.getPageMinSize() : 0;
        mMaxSize = configXML != null ? configXML.getPageMaxSize() : 0;
        mPer = configXML != null ? Math.max(1, configXML.getPer()) : 1;
        mBaseSize = configXML != null ? configXML.getPageBaseSize() : 0;
        minPageSize = mMinSize;
        enablePageMove = configXML != null && configXML.isPageMove();

        // trackActivities registers lifecycle callbacks once per Application, so building several
        // editors does not stack listeners. The editor then makes itself the application's book
        // control when the application is a GlobalConfig.
        trackActivities(appContext);
        if (appContext instanceof GlobalConfig) {
            ((GlobalConfig) appContext).setBookControl(this);
        }
    }

    // ---------------------------------------------------------------- statics

    public static boolean isStopbook(Context context) {
        return GlobalConfig.isStopbook(context);
    }

    /** "cover", "prolog", "epilog" (any case) give their kind; anything else is a page. */
    public static PageKind toPageType(String type) {
        // Null and any unknown string, such as "inner", give PAGE. Matching ignores case, so
        // "COVER" and "Cover" both give COVER.
        if (type != null) {
            if (type.equalsIgnoreCase("cover")) return PageKind.COVER;
            if (type.equalsIgnoreCase("prolog")) return PageKind.PROLOG;
            if (type.equalsIgnoreCase("epilog")) return PageKind.EPLIOG;
        }
        return PageKind.PAGE;
    }

    /** The code a failed skin XML parse gives: -247 thumbnail, -202 search, -248 belrarel, -244 read/XML. */
    private static int parseErrorCode(Exception e) {
        // Any other exception, such as IOException or XmlPullParserException, maps to -244. init
        // keeps codes below -100 as they are.
        if (e instanceof ThumbnailException) return -247;
        if (e instanceof SearchException) return -202;
        if (e instanceof BelrarelException) return -248;
        return -244;
    }

    /** A background job that tells its listener when it starts and hands it the result. */
    private abstract static class ListenerTask<R> extends AsyncTask<Void, Void, R> {
        /**
         * The callbacks run on the main thread as AsyncTask runs them, so a listener may touch
         * views. A null listener just lets the job run without reporting, and each subclass
         * supplies doInBackground.
         */
        private final TaskListener taskListener;

        ListenerTask(TaskListener taskListener) {
            this.taskListener = taskListener;
        }

        @Override
        protected void onPreExecute() {
            if (taskListener != null) taskListener.onTaskStart();
        }

        @Override
        protected void onPostExecute(R result) {
            if (taskListener != null) taskListener.onTaskComplete(result);
        }
    }

    /** A listener that only waits for the end of the work. */
    private abstract static class CompletionListener implements TaskListener {
        /**
         * The start and progress hooks are empty so that a caller only writes onTaskComplete. It
         * is used for resource downloads, photo copying, the save chain and the face-detection
         * chain.
         */
        @Override
        public void onTaskStart() {
        }

        @Override
        public void onProgressUpdate(int progress, int max, Object result) {
        }
    }

    // ---------------------------------------------------------------- EditorControl

    /**
     * Builds the book synchronously: finds the theme's skins, reads and parses their page XML,
     * and lays the pages out (or restores them from the saved structure). Result code 0 is
     * success; negative codes carry a message.
     */
    public TaskResult init() {
        TaskResult result = new TaskResult();
        // Cleared so that an error left by an earlier run cannot be returned by this one.
        errorResult = null;
        // Must run first: it picks the current covers (a smart book's chosen cover) that the reads
        // below take.
        findPageSet();

        // The default skins, then the current ones where they differ (a smart book's cover).
        int code = themeManager.readBelrarelXmlString();
        // The loop stops at the first negative code, so once one kind fails the later kinds are
        // not read.
        for (ArrayList<PageEntry> entries : currentSkinLists()) {
            if (code < 0) break;
            code = themeManager.readBelrarelXmlString(entries);
        }
        // Any read failure becomes result code -1, and the original code appears only in the
        // message.
        if (code < 0) {
            result.setResultCode(-1);
            result.setMsg("테마 XML을 읽지 못했습니다. (" + code + ")");
            return result;
        }
        try {
            code = themeManager.parseBelrarelDefaultSkinset();
            for (ArrayList<PageEntry> entries : currentSkinLists()) {
                if (code < 0) break;
                code = themeManager.parseBelrarelCurrentPageSet(entries);
            }
        } catch (ThumbnailException | SearchException | BelrarelException | IOException | XmlPullParserException e) {
            code = parseErrorCode(e);
        }
        if (code < 0) {
            // Codes below -100 (the mapped exception codes) are kept, and any other negative code
            // becomes -244. Example: -2 from parseBelrarelCurrentPageSet gives -244, while a
            // SearchException gives -202 as it is.
            result.setResultCode(code < -100 ? code : -244);
            result.setMsg("테마 XML을 해석하지 못했습니다. (" + code + ")");
            return result;
        }

        // Uses the structure passed to the constructor: new work ignores it, saved work requires
        // it.
        code = setupEditStructure(savedStructure);
        if (code < 0) {
            if (errorResult != null) return errorResult;
            result.setResultCode(code);
            result.setMsg("편집 데이터를 구성하지 못했습니다. (" + code + ")");
            return result;
        }
        return result;
    }

    /**
     * The lists go in book order (covers, prologs, pages, epilogs), matching the order in which
     * init reads and parses them.
     */
    private ArrayList<ArrayList<PageEntry>> currentSkinLists() {
        ArrayList<ArrayList<PageEntry>> lists = new ArrayList<>();
        lists.add(themeManager.getCurrentCovers());
        lists.add(themeManager.getCurrentPrologs());
        lists.add(themeManager.getCurrentPageSet());
        lists.add(themeManager.getCurrentEpilogs());
        return lists;
    }

    /**
     * Puts a photo into the book where the editor decides: the target frame when one is set and
     * empty, otherwise the first empty picture frame (with smart placement on, it is only
     * selected). isLowQuality and exifOrientation go to the selection.
     */
    public boolean addImage(String path, boolean isLowQuality, String exifOrientation) {
        // With smart placement the file must still exist, but only the selection grows and no
        // frame gets the photo; the picker count and isMaxSelect still move.
        if (enableSmartPutImage) {
            // Smart placement puts the photos later (smartProcess); picking only selects them.
            return path != null && new File(path).exists() && imageManager.add(path, isLowQuality, exifOrientation);
        }
        // When every frame is filled the photo is refused and is not selected.
        ImageFrameTag frame = targetOrFirstEmptyFrame();
        if (frame == null) return false;
        return addImage(path, isLowQuality, frame, exifOrientation);
    }

    /** The target frame when set and empty, else the first empty picture frame, else null. */
    protected ImageFrameTag targetOrFirstEmptyFrame() {
        // findFrameById gives null for an unset target, which goes straight to the first empty
        // frame. A target that already holds a photo is passed over rather than overwritten.
        ImageFrameTag frame = findFrameById(targetImageFrameId);
        if (frame == null || frame.getImage() != null) frame = firstEmptyFrame();
        return frame;
    }

    /** 0 when a new skin or layout structure may be used by this editor, else an error code. */
    protected int checkSkinStructure(EditStructure structure) {
        // Subclasses override this to refuse a skin or layout; changeSkin and changeLayout stop
        // with the code when it is negative. Here every structure passes.
        return 0;
    }

    /** Takes the photo out of every frame that holds it and out of the selection. */
    public void removeImage(String path) {
        if (path == null) return;
        for (PageModel page : allEditData) {
            if (page == null) continue;
            // Throughout this class the frame list is refreshed before it is read, so frames added
            // or removed since the last read are seen.
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                ImageTag2 image = frame.getImage();
                // Every frame holding this file is emptied, so a photo placed several times is
                // cleared everywhere.
                if (image != null && path.equals(image.getFileName())) frame.setImage(null);
            }
        }
        // Taken out of the selection once, after all frames are cleared.
        imageManager.remove(path);
    }

    /** 1 when a photo of w x h pixels is good enough for the frame being filled, 0 when not. */
    public int checkQualityLow(int w, int h) {
        // The frame size comes from the selected frame, else the target frame, else ThemeManager's
        // base frame size. With no checker, or a width or height of 0 or less, the photo is
        // accepted (1); isQualityLow true gives 0.
        float[] frame = qualityFrameSize();
        QualityChecker checker = getQualityLowChecker();
        if (checker == null || frame[0] <= 0 || frame[1] <= 0) return 1;
        return checker.isQualityLow(frame[0], frame[1], w, h) ? 0 : 1;
    }

    public QualityChecker getQualityLowChecker() {
        // Made once with the config's valid-pixels dpi (0 without a config) and reused by
        // checkQualityLow and isLowQuality.
        if (qualityChecker == null) qualityChecker = new QualityChecker(configXMLObj != null ? configXMLObj.validPixelsDpi() : 0);
        return qualityChecker;
    }

    /**
     * The activity in front (FrameImageManager posts to it and casts it to Activity): the one
     * GlobalConfig names, else the last one resumed, else the one that built the book.
     */
    public Context getContext() {
        Activity current = GlobalConfig.getCurrentActivity();
        if (current != null) return current;
        current = resumedActivity != null ? resumedActivity.get() : null;
        // The remembered resumed activity is used here only while it is not finishing. A finishing
        // one can still be returned at the end when nothing else is left.
        if (current != null && !current.isFinishing()) return current;
        Activity first = activityRef != null ? activityRef.get() : null;
        if (first != null) return first;
        // The application context is the last resort and is not an Activity, which is why
        // getSnsImageManager and loadSkinStructure check instanceof before they cast.
        return current != null ? current : appContext;
    }

    /**
     * Static, so shared by every editor in the process; both references are weak, so neither an
     * old activity nor the application is kept alive by them.
     */
    private static WeakReference<Activity> resumedActivity;
    private static WeakReference<Application> trackedApplication;

    /** Remembers the last resumed activity of the application (registered once per application). */
    private static synchronized void trackActivities(Context appContext) {
        // Returns early when the context is not an Application, or when callbacks are already
        // registered on this same Application. A different Application replaces the record and
        // clears the remembered activity.
        if (!(appContext instanceof Application)
                || (trackedApplication != null && trackedApplication.get() == appContext)) return;
        trackedApplication = new WeakReference<>((Application) appContext);
        resumedActivity = null;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is recorded. The activity stays remembered after it pauses or is
                // destroyed until another one resumes, which is why getContext checks isFinishing.
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public int getImageSelectCount() {
        // Photos of a saved book that have finished downloading join the selection before
        // counting, so the count includes them.
        selectFetchedPictures();
        return imageManager.getCount();
    }

    public boolean isMaxSelect() {
        // The limit is worked out from the pages on every call, so an added frame raises it at
        // once.
        return imageManager.getCount() >= maxImageSelectCount();
    }

    public FrameImageManager getImgAddRemoveControl() {
        // Built lazily. Every change to frames or pages sets it to null, so the next call builds a
        // handler with the new maximum.
        if (imgAddRemoveControl == null) {
            imageManager.setMaxCount(maxImageSelectCount());
            imgAddRemoveControl = new FrameImageManager(this, imageManager, 0);
        }
        return imgAddRemoveControl;
    }

    /** One photo per picture frame, frames of one group (same id on a page) counting once. */
    public int maxImageSelectCount() {
        // Example: one page with frames of id "a", "a" and "", plus one user frame, counts 2. The
        // two "a" frames share one photo, the frame without an id counts alone, and the user frame
        // is skipped.
        int count = 0;
        for (PageModel page : allEditData) {
            if (page == null) continue;
            page.refreshImageFrameList();
            // The id set is made per page, so the same id on two pages counts twice.
            HashSet<String> groups = new HashSet<>();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if (frame.isUserCustom()) continue;
                String group = frame.getId();
                if (group != null && group.length() > 0) {
                    if (!groups.add(group)) continue;
                }
                count++;
            }
        }
        return count;
    }

    public int minImageSelectCount() {
        return 1;
    }

    /** Made on first use with the activity in front; the selectors init it for their source. */
    public SnsImageLoader getSnsImageManager() {
        // Made only when getContext gives an Activity; otherwise null is returned.
        if (snsImageManager == null && getContext() instanceof Activity) {
            snsImageManager = new SnsImageLoader((Activity) getContext(), app.base.core.type.SnsType.NONE);
        }
        return snsImageManager;
    }

    public void setSnsImageManager(SnsImageLoader snsImageManager) {
        this.snsImageManager = snsImageManager;
    }

    public void setImageSelectorSrcLocation(ImageSource source) {
        this.imageSelectorSrcLocation = source;
    }

    // ---------------------------------------------------------------- building

    /** The page skinset picked on the theme screen (or by the smart options). */
    public void setPageId(String pageId) {
        // Read by findPageSet, which init calls; pages already built keep their skins.
        this.skinSetId = pageId;
    }

    /**
     * Builds the book in the background (init), then registers its resources for download; the
     * loader activity hears of that through DownloadTaskListener. A failure shows its message.
     */
    public void runEditStructureBuilder() {
        // The activity is captured before the background work starts, so the dialog and finish act
        // on the screen that started the build; init runs off the main thread.
        final Activity activity = activityRef != null ? activityRef.get() : null;
        new AsyncTask<Void, Void, TaskResult>() {
            @Override
            protected TaskResult doInBackground(Void... voids) {
                return init();
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                // On failure the user sees the message and the activity finishes on OK; nothing is
                // registered for download.
                if (result.getResultCode() < 0) {
                    Log.d(TAG, "edit structure failed : " + result.getResultCode() + " " + result.getMsg());
                    if (activity != null && !activity.isFinishing()) {
                        DialogHelper.resultDialog(activity, result.getMsg() == null ? "" : result.getMsg(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }).show();
                    }
                    return;
                }
                // Success only registers the resources; runDefaultThemeResDownload starts the
                // actual download later.
                downloadEditDataResource(newWork);
            }
        }.execute();
    }

    /** Photos of a saved book that the resource download fetches (setupPagesFromStructure). */
    private final ArrayList<String> fetchedPictures = new ArrayList<>();

    /** The fetched photos of a saved book that have arrived join the selection. */
    private void selectFetchedPictures() {
        // An explicit iterator, so that arrived paths can be removed during the walk; paths whose
        // files are still missing stay for the next call.
        java.util.Iterator<String> it = fetchedPictures.iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (new File(path).exists()) {
                imageManager.addMultiple(path, false);
                it.remove();
            }
        }
    }

    /** Downloads the resources registered by downloadEditDataResource (request 1). */
    public void runDefaultThemeResDownload() {
        // Does nothing when no Activity built the editor, because DownloadTasks is then null.
        if (DownloadTasks != null) DownloadTasks.runResDownloderTask();
    }

    /** Registers the resources of every page (skins, backgrounds, masks) for download (request 0). */
    public void downloadEditDataResource(boolean lcdMode) {
        ArrayList<PageEntry> list = new ArrayList<>();
        // Each page's skin and current structure become one entry; a page without a skin still
        // gets an entry, with a null skin and parent.
        for (PageModel model : allEditData) {
            if (model == null) continue;
            Skin skin = model.getSkinTagObj();
            PageEntry entry = new PageEntry(skin, skin != null ? skin.getParent() : null);
            entry.setmBelrarelXMLObj(model.getEditStructure());
            list.add(entry);
        }
        if (DownloadTasks != null) DownloadTasks.runCreateDownloadListTask(getmConfigXMLObj(), list);
    }

    /** Finds the theme's cover, prolog, page and epilog skins (smart books: the cover picked). */
    public void findPageSet() {
        // findTheme picks the skin lists for skinSetId. A smart book then swaps the current covers
        // for the one skin whose id matches its cover id, ignoring case, searching every cover
        // template.
        themeManager.findTheme(skinSetId);
        if (smartGoodsOption != null && smartGoodsOption.getCoverId() != null) {
            for (PodTemplate template : themeManager.getAllCover()) {
                if (template == null || template.getSkins() == null) continue;
                for (Skin skin : template.getSkins()) {
                    if (skin != null && smartGoodsOption.getCoverId().equalsIgnoreCase(skin.getId())) {
                        ArrayList<PageEntry> covers = new ArrayList<>();
                        covers.add(new PageEntry(skin, template));
                        themeManager.setCurrentCovers(covers);
                        // The first match wins; with no match the theme's own covers stay.
                        return;
                    }
                }
            }
        }
    }

    /**
     * New work: cover/prolog/epilog from the theme and base-size pages. Saved work: pages from
     * the saved structure. -1 no theme, -3 nothing saved, -4 saved structure unreadable, -2 no
     * page.
     */
    public int setupEditStructure(EditStructure structure) {
        if (themeManager == null) return -1;
        // The add/remove handler is dropped, because its maximum depends on the pages about to be
        // replaced.
        imgAddRemoveControl = null;
        if (newWork) {
            // New work: cover, prolog and epilog pages come from the current skins, then inner
            // pages start again from the first page skin (create index 0).
            rebuildSkinLists();
            themeManager.setPageCreateIdx(0);
            createBlankPages(getmRealBaseSize());
        } else {
            if (structure == null) return -3;
            // Any failure of the saved split becomes -4. Afterwards, any title and author already
            // set are written into the @title, @seneka and @author frames.
            if (setupPagesFromStructure(structure) < 0) return -4;
            updateBookTitleAndAuthor();
        }
        // A book without inner pages is refused with -2, and allEditData keeps what it held
        // before.
        if (pageEditData.size() < 1) return -2;
        refreshAllEditData();
        return 0;
    }

    /** Rebuilds the pages (size of them) from the current page skins, keeping the other kinds. */
    protected void setupEditStructure_page(int size) {
        // Cover, prolog and epilog stay as they are while the inner pages are rebuilt blank, so
        // their photos are lost unless the caller set them aside first, as applyTheme does.
        imgAddRemoveControl = null;
        themeManager.setPageCreateIdx(0);
        createBlankPages(size);
        refreshAllEditData();
    }

    /** size pages from the current page set, its skins taken in turn. */
    protected void createBlankPages(int size) {
        // The list is cleared first. When a skin entry or its structure is missing the loop stops
        // early, leaving fewer than size pages.
        pageEditData.clear();
        for (int i = 0; i < size; i++) {
            PageModel page = newPageFrom(themeManager.getEditPageSkin(), "page");
            if (page == null) break;
            pageEditData.add(page);
        }
    }

    /** Cover, prolog and epilog pages from the current skins of each kind. */
    protected void rebuildSkinLists() {
        fillFrom(coverEditData, themeManager.getCurrentCovers(), "cover");
        fillFrom(prologEditData, themeManager.getCurrentPrologs(), "prolog");
        fillFrom(epilogEditData, themeManager.getCurrentEpilogs(), "epilog");
    }

    /**
     * target is cleared even when entries is null, so a kind without skins ends up with no pages;
     * entries with no parsed structure are skipped.
     */
    private void fillFrom(ArrayList<PageModel> target, ArrayList<PageEntry> entries, String type) {
        target.clear();
        if (entries == null) return;
        for (PageEntry entry : entries) {
            PageModel page = newPageFrom(entry, type);
            if (page != null) target.add(page);
        }
    }

    private PageModel newPageFrom(PageEntry entry, String type) {
        // A page needs a parsed structure, while the skin may be null.
        if (entry == null || entry.getmBelrarelXMLObj() == null) return null;
        return new PageModel(entry.getSkinTagObj(), entry.getmBelrarelXMLObj(), type);
    }

    /**
     * Splits a saved book into one page model per page tag, by the tag's type, and puts its
     * photos back into the selection. Returns the page count, or -1 when there is no page.
     */
    protected int setupPagesFromStructure(EditStructure structure) {
        if (structure == null || structure.getBook() == null || structure.getBook().getPageTags() == null) return -1;
        coverEditData.clear();
        prologEditData.clear();
        pageEditData.clear();
        epilogEditData.clear();
        ArrayList<PageTag> tags = structure.getBook().getPageTags();
        int count = 0;
        for (int i = 0; i < tags.size(); i++) {
            PageTag tag = tags.get(i);
            if (tag == null) continue;
            // Each page gets a deep copy of the whole saved structure cut down to tag i, so pages
            // share no objects and each keeps the book-level data. A book of n tags is copied n
            // times.
            EditStructure single = (EditStructure) ObjectCopyUtil.deepCopy(structure);
            ArrayList<PageTag> singleTags = single.getBook().getPageTags();
            PageTag keep = singleTags.get(i);
            singleTags.clear();
            singleTags.add(keep);
            // A missing type means a page, and types are lower-cased, so "Cover" goes to the
            // covers and any unknown type to the inner pages.
            String type = tag.getType() == null ? "page" : tag.getType().toLowerCase();
            PageModel page = new PageModel(findSkin(tag.getmSkinID(), tag.getmTemplet()), single, type);
            if ("cover".equals(type)) coverEditData.add(page);
            else if ("prolog".equals(type)) prologEditData.add(page);
            else if ("epilog".equals(type)) epilogEditData.add(page);
            else pageEditData.add(page);
            count++;
            for (ImageTag2 image : page.getAllImageTagList()) {
                if (!image.isPicture()) continue;
                String path = image.getFileName();
                // A picture whose file is not on this device but which has a preview address is
                // pointed at its download location; the path waits in fetchedPictures and is
                // selected once the file exists.
                if ((path == null || !new File(path).exists()) && image.getPreview() != null) {
                    // not on this phone: the resource download fetches it from the cart to here
                    path = localStorage.getDownloadUserImgLocalPath(image) + "/" + localStorage.getDownloadUserImgLocalFileName(image);
                    image.setFileName(path);
                    fetchedPictures.add(path);
                }
                // Photos present now are selected at once through addMultiple, one call for each
                // placement.
                if (path != null && new File(path).exists()) imageManager.addMultiple(path, false);
            }
        }
        // A structure whose tags are all null gives -1, even though the lists have already been
        // cleared.
        return count > 0 ? count : -1;
    }

    /** The catalog skin with this id, else the one whose page XML has this file name. */
    private Skin findSkin(String skinId, String templet) {
        if (themeXMLObj == null || themeXMLObj.getSkinset() == null) return null;
        Skin byTemplet = null;
        for (PodTemplate template : themeXMLObj.getSkinset()) {
            if (template == null || template.getSkins() == null) continue;
            for (Skin skin : template.getSkins()) {
                if (skin == null) continue;
                if (skinId != null && skinId.equalsIgnoreCase(skin.getId())) return skin;
                // An id match returns at once, even after a file-name match was seen. The
                // file-name match is the first skin whose XML name ends in templet + ".xml". Ids
                // are compared ignoring case; file names are not.
                if (byTemplet == null && templet != null && skin.getXml() != null && skin.getXml().endsWith(templet + ".xml")) {
                    byTemplet = skin;
                }
            }
        }
        return byTemplet;
    }

    /** Lays the kinds out in book order into the one list the pagers hold, then labels them. */
    protected void refreshAllEditData() {
        allEditData.clear();
        allEditData.addAll(coverEditData);
        allEditData.addAll(prologEditData);
        allEditData.addAll(pageEditData);
        allEditData.addAll(epilogEditData);
        refreshPageLabel();
        // The selection limit follows the new frame count.
        imageManager.setMaxCount(maxImageSelectCount());
        // A current page that is no longer in the book gives way to the first page, or to null
        // when the book is empty.
        if (currentPage == null || !allEditData.contains(currentPage)) {
            currentPage = allEditData.isEmpty() ? null : allEditData.get(0);
        }
    }

    /** Cover/prolog/epilog by name; pages by number (two per double page). */
    public void refreshPageLabel() {
        for (PageModel page : coverEditData) page.setmLabel("커버", "커버");
        for (PageModel page : prologEditData) page.setmLabel("프롤로그", "프롤로그");
        for (PageModel page : epilogEditData) page.setmLabel("에필로그", "에필로그");
        // Example: three inner pages get labels (1,2), (3,4), (5,6) as double pages, and (1,1),
        // (2,2), (3,3) as single pages.
        boolean single = isSinglePageTemplete();
        int number = 0;
        for (PageModel page : pageEditData) {
            if (single) {
                number++;
                page.setmLabel(String.valueOf(number), String.valueOf(number));
            } else {
                page.setmLabel(String.valueOf(number + 1), String.valueOf(number + 2));
                number += 2;
            }
        }
    }

    public String[] getPageLabelArray(int index, boolean isBindPage) {
        // An index out of range, or a page that throws, gives two empty labels instead of an
        // exception.
        try {
            return allEditData.get(index).getmLabel();
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    public int getPageTotalCount() {
        return pageEditData.size();
    }

    public int getTotalCount() {
        return allEditData.size();
    }

    /** Pages a new book starts with: the product's base size, at least its minimum. */
    protected int getmRealBaseSize() {
        // Once pages exist, their count is the size, so a rebuild keeps the page count. Otherwise
        // a base of 20 with a minimum of 24, for example, starts at 24.
        if (!pageEditData.isEmpty()) return pageEditData.size();
        return Math.max(mBaseSize, mMinSize);
    }

    /** Loads the layout catalog (layoutxml resource) in the background; result is a TaskResult. */
    public void initLayoutXMLObj(final TaskListener listener) {
        new ListenerTask<TaskResult>(listener) {
            @Override
            protected TaskResult doInBackground(Void... voids) {
                TaskResult result = new TaskResult();
                // Loaded once: when a catalog is already parsed, success is returned without
                // reading again.
                if (layoutXMLObj != null) return result;
                if (!validLayoutXMLUrl()) {
                    result.setResultCode(-1);
                    result.setMsg("레이아웃 정보가 없습니다.");
                    return result;
                }
                // The read runs on the background thread; an empty reply counts as a read failure
                // (-1).
                String xml = http.readXML(configXMLObj.layoutXMLUrl());
                if (xml == null || xml.length() < 1) {
                    result.setResultCode(-1);
                    result.setMsg("레이아웃 정보를 읽지 못했습니다.");
                    return result;
                }
                try {
                    // A parse error is swallowed here and reported below as -2.
                    layoutXMLObj = new CatalogParser().parse(xml);
                } catch (Exception e) {
                    layoutXMLObj = null;
                }
                // the samples' relative addresses under the layout address: LayoutActivity's
                // SkinDownloader asks for them as skins (its type stays "skin")
                PathConverter.convertStaticPath(layoutXMLObj, null, configXMLObj.layoutSkinsUrl());
                if (layoutXMLObj == null) {
                    result.setResultCode(-2);
                    result.setMsg("레이아웃 정보를 해석하지 못했습니다.");
                }
                return result;
            }
        }.execute();
    }

    public boolean validLayoutXMLUrl() {
        return configXMLObj != null && !TextUtils.isEmpty(configXMLObj.layoutXMLUrl());
    }

    public SkinCatalog getmLayoutXMLObj() {
        return layoutXMLObj;
    }

    public ThemeManager getmThemeManager() {
        return themeManager;
    }

    public AlbumConfig getConfigXMLObj() {
        return configXMLObj;
    }

    public AlbumConfig getmConfigXMLObj() {
        return configXMLObj;
    }

    /** The smart book's random cover and page skinset (BookOptionBuilder). */
    public void setSmartGoodsOptionParam(BookSettings option) {
        this.smartGoodsOption = option;
    }

    /**
     * The story that groups the picked photos into pages: page count from the options (or the
     * product's min/max), up to the chosen number of frames a page.
     */
    public void buildTimeLineStory(BookSettings option) {
        // Example: options with 4 frames and 0 pages on a product with minimum 20 and maximum 50
        // give StoryPlanner(20, 50, 4, true, 0). Without options, frames default to 5, and
        // maxGroups is never below minGroups.
        int maxFrames = option != null && option.getSelFrameCount() > 0 ? option.getSelFrameCount() : 5;
        int pageCount = option != null ? option.getSelPageCount() : 0;
        int minGroups = Math.max(1, mMinSize);
        int maxGroups = Math.max(minGroups, mMaxSize);
        mTimeLineStory = new StoryPlanner(minGroups, maxGroups, maxFrames, true, pageCount);
    }

    public StoryPlanner getmTimeLineStory() {
        return mTimeLineStory;
    }

    // ---------------------------------------------------------------- pages

    public ArrayList<PageModel> getAllEditDataStructres() {
        return allEditData;
    }

    public ArrayList<PageModel> getPages() {
        return pageEditData;
    }

    public PageModel getCurrentPage() {
        // Resolved first, so a copy left current by a page screen is swapped for the book's page
        // with the same object id.
        resolveCurrentPage();
        return currentPage;
    }

    public void setCurrentPage(PageModel page) {
        this.currentPage = page;
    }

    public int getPageCount() {
        return allEditData.size();
    }

    /** Index in allEditData of the first inner page. */
    public int getPageStartIdx() {
        // Example: one cover and one prolog put the first inner page at index 2.
        return coverEditData.size() + prologEditData.size();
    }

    public boolean isPage(int index) {
        if (index < 0 || index >= allEditData.size()) return false;
        PageModel page = allEditData.get(index);
        return page != null && page.isPage();
    }

    /** A double-page position as the index of its left page in a one-page-at-a-time pager. */
    public int toSinglePageIndex(int position) {
        // Example: double page 3 is single page 6; in a book of single pages the index is
        // unchanged.
        return isSinglePageTemplete() ? position : position * 2;
    }

    /** Book style type 2 is a book of single pages; the others are double pages. */
    public boolean isSinglePageTemplete() {
        return configXMLObj != null && configXMLObj.getBookStyleType() == 2;
    }

    public RectF getFirstPageSize() {
        for (PageModel page : allEditData) {
            if (page == null) continue;
            RectF size = page.getPageSize();
            if (size != null) return size;
        }
        return null;
    }

    /**
     * Adds a page after the inner page bookPage, from the next page skin. -2 when the product's
     * maximum is reached, -1 when no skin is ready, else the new page's index.
     */
    public int addPage(int bookPage) {
        // The maximum is checked only when it is above 0. Example: with pages 0..4, bookPage 2
        // inserts at 3, bookPage -5 inserts at 0, and bookPage 10 appends at 5.
        if (mMaxSize > 0 && pageEditData.size() >= mMaxSize) return -2;
        PageModel page = newPageFrom(themeManager.getEditPageSkin(), "page");
        if (page == null) return -1;
        int index = Math.max(0, Math.min(bookPage + 1, pageEditData.size()));
        pageEditData.add(index, page);
        refreshAllEditData();
        return index;
    }

    /** Appends a page made from the next page skin to pages (an editing copy) and returns it. */
    public PageModel addPage(ArrayList<PageModel> pages) {
        // Neither the book nor the labels change; the caller applies the copy with changePages.
        PageModel page = newPageFrom(themeManager.getEditPageSkin(), "page");
        if (page != null && pages != null) pages.add(page);
        return page;
    }

    /**
     * Appends a page made from this skin to pages, reading its XML and downloading its resources
     * in the background. The listener gets a TaskResult whose data is the new page.
     */
    public void addPage(final ArrayList<PageModel> pages, final Skin skin, final TaskListener listener) {
        // The read, parse and download run off the main thread. pages is appended from the
        // background thread before onTaskComplete runs.
        new ListenerTask<TaskResult>(listener) {
            @Override
            protected TaskResult doInBackground(Void... voids) {
                TaskResult result = new TaskResult();
                EditStructure structure = loadSkinStructure(skin, result);
                if (structure == null) return result;
                PageModel page = new PageModel(skin, structure, "page");
                if (pages != null) pages.add(page);
                result.setData(page);
                return result;
            }
        }.execute();
    }

    /**
     * Reads and parses a skin's page XML and downloads its resources. On failure returns null
     * with the code and message in result.
     */
    private EditStructure loadSkinStructure(Skin skin, TaskResult result) {
        if (skin == null) {
            result.setResultCode(-1);
            result.setMsg("스킨 정보가 없습니다.");
            return null;
        }
        ArrayList<PageEntry> list = new ArrayList<>();
        // A one-entry list lets a single skin go through the same read and parse as the theme's
        // skins; the parsed structure ends up in that entry.
        list.add(new PageEntry(skin, skin.getParent()));
        if (themeManager.readBelrarelXmlString(list) < 0) {
            result.setResultCode(-1);
            result.setMsg("스킨 XML을 읽지 못했습니다.");
            return null;
        }
        int code;
        try {
            code = themeManager.parseBelrarelCurrentPageSet(list);
        } catch (ThumbnailException | SearchException | BelrarelException | IOException | XmlPullParserException e) {
            code = parseErrorCode(e);
        }
        EditStructure structure = list.get(0).getmBelrarelXMLObj();
        if (code < 0 || structure == null) {
            // A parse that reports success but leaves no structure becomes -244.
            result.setResultCode(code < 0 ? code : -244);
            result.setMsg("스킨 XML을 해석하지 못했습니다.");
            return null;
        }
        Context context = getContext();
        // Resources are downloaded only when an Activity is in front; otherwise the structure is
        // returned without them.
        if (context instanceof Activity) {
            ResDownloadManager downloader = new ResDownloadManager((Activity) context);
            int added = downloader.addDownloadList(skin, structure, configXMLObj);
            // addDownloadList returning 0 means the list was built and the download runs; any
            // non-null result (an error message) gives -23003.
            String error = added == 0 ? downloader.download() : "리소스 목록 작성 실패 (" + added + ")";
            if (error != null) {
                result.setResultCode(-23003);
                result.setMsg(error);
                return null;
            }
        }
        return structure;
    }

    /**
     * Removes the inner page bookPage and its photos from the selection. -2 when the product's
     * minimum is reached, -1 for a bad index, 0 when removed.
     */
    public int removePage(int bookPage) {
        // The index is checked before the minimum, so a bad index gives -1 even at the minimum.
        // Example: 24 pages with a minimum of 24 give -2.
        if (bookPage < 0 || bookPage >= pageEditData.size()) return -1;
        if (pageEditData.size() <= mMinSize) return -2;
        PageModel page = pageEditData.remove(bookPage);
        // Each picture on the removed page is released from the selection by file name.
        removeImageMultiple(pictureFiles(page));
        // Cleared so that refreshAllEditData makes the first page current.
        if (page == currentPage) currentPage = null;
        refreshAllEditData();
        return 0;
    }

    /** Removes pages[position] from the editing copy and returns its photos' files. */
    public ArrayList<String> removePage(int position, ArrayList<PageModel> pages) {
        // Nothing leaves the selection here; the returned files let the caller release them once
        // the copy is applied.
        ArrayList<String> files = new ArrayList<>();
        if (pages == null || position < 0 || position >= pages.size()) return files;
        files.addAll(pictureFiles(pages.remove(position)));
        return files;
    }

    private ArrayList<String> pictureFiles(PageModel page) {
        ArrayList<String> files = new ArrayList<>();
        if (page == null) return files;
        for (ImageTag2 image : page.getAllImageTagList()) {
            if (image.isPicture() && image.getFileName() != null) files.add(image.getFileName());
        }
        return files;
    }

    /**
     * Copies of the inner pages, for screens that edit and then apply (changePages) or drop them
     * (cancel): the page manager, the background screen.
     */
    public ArrayList<PageModel> copyPages() {
        return copyEditData(FrameKind.PAGE);
    }

    public void changePages(ArrayList<PageModel> pages) {
        if (pages == null) return;
        // Applying the book's own list object skips the copy, since clearing pageEditData and then
        // adding it to itself would empty it.
        if (pages != pageEditData) {
            pageEditData.clear();
            pageEditData.addAll(pages);
        }
        imgAddRemoveControl = null;
        // Resolved before the refresh, so a current page that was a copy becomes the book's page
        // with the same object id instead of falling back to the first page.
        resolveCurrentPage();
        refreshAllEditData();
    }

    /** Deep copies of the pages of one kind, to edit and then apply with changeEditData. */
    @SuppressWarnings("unchecked")
    public ArrayList<PageModel> copyEditData(FrameKind kind) {
        ArrayList<PageModel> source = listOf(kind);
        // A failed copy (null) gives an empty list; applied with changeEditData, that would empty
        // the kind.
        Object copy = ObjectCopyUtil.deepCopy(source);
        return copy != null ? (ArrayList<PageModel>) copy : new ArrayList<PageModel>();
    }

    public void changeEditData(FrameKind kind, ArrayList<PageModel> pages) {
        if (pages == null) return;
        ArrayList<PageModel> target = listOf(kind);
        // The current page's position in its kind is kept: after the copies are applied, the page
        // at the same index becomes current. Example: while prolog index 1 is current, the applied
        // prolog 1 becomes current.
        int currentIndex = currentPage != null ? target.indexOf(currentPage) : -1;
        target.clear();
        target.addAll(pages);
        imgAddRemoveControl = null;
        refreshAllEditData();
        if (currentIndex > -1 && currentIndex < target.size()) currentPage = target.get(currentIndex);
    }

    private ArrayList<PageModel> listOf(FrameKind kind) {
        // Every FrameKind other than COVER, PROLOG and EPILOG maps to the inner pages.
        if (kind == FrameKind.COVER) return coverEditData;
        if (kind == FrameKind.PROLOG) return prologEditData;
        if (kind == FrameKind.EPILOG) return epilogEditData;
        return pageEditData;
    }

    public int getmMinSize() {
        return mMinSize;
    }

    public int getmMaxSize() {
        return mMaxSize;
    }

    public int getmPer() {
        return mPer;
    }

    public int getMinPageSize() {
        return minPageSize;
    }

    public boolean isEnablePageMove() {
        return enablePageMove;
    }

    // ---------------------------------------------------------------- theme, skin, layout, background

    /** The page skinsets of the catalog: each is a theme. */
    public ArrayList<PodTemplate> getAllTheme() {
        return themeManager.getAllPages();
    }

    /** Picture frames in the current skins of one kind (for pages: one skin's worth, the first). */
    public int getFrameCount(FrameKind kind) {
        ArrayList<PageEntry> entries;
        if (kind == FrameKind.COVER) entries = themeManager.getCurrentCovers();
        else if (kind == FrameKind.PROLOG) entries = themeManager.getCurrentPrologs();
        else if (kind == FrameKind.EPILOG) entries = themeManager.getCurrentEpilogs();
        else {
            // For pages only the first current page skin counts, not the whole set; a set whose
            // skins have 3 and 4 frames gives 3.
            PageEntry first = themeManager.getFirstsCurrentPage();
            return first != null && first.getSkinTagObj() != null ? first.getSkinTagObj().getFrameCount() : 0;
        }
        int count = 0;
        if (entries != null) {
            for (PageEntry entry : entries) {
                if (entry != null && entry.getSkinTagObj() != null) count += entry.getSkinTagObj().getFrameCount();
            }
        }
        return count;
    }

    protected int coverFrameCount() {
        return frameCountOf(coverEditData, FrameKind.COVER);
    }

    protected int prologFrameCount() {
        return frameCountOf(prologEditData, FrameKind.PROLOG);
    }

    protected int epilogFrameCount() {
        return frameCountOf(epilogEditData, FrameKind.EPILOG);
    }

    /** Picture frames on the built pages of a kind; before they are built, the skins' counts. */
    private int frameCountOf(ArrayList<PageModel> pages, FrameKind kind) {
        // Built pages count their frames as they are now, leaving out user frames, so frames the
        // user adds never raise these counts.
        if (pages.isEmpty()) return getFrameCount(kind);
        int count = 0;
        for (PageModel page : pages) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if (!frame.isUserCustom()) count++;
            }
        }
        return count;
    }

    public String getCurrentPagesetId() {
        return themeManager.getCurrentPagesetId();
    }

    /** The skinset of the current page's skin, else the book's page skinset. */
    public String getCurrentPageSkinsetId() {
        if (currentPage != null && currentPage.getSkinTagObj() != null && currentPage.getSkinTagObj().getParent() != null) {
            String id = currentPage.getSkinTagObj().getParent().getId();
            if (id != null) return id;
        }
        return getCurrentPagesetId();
    }

    /**
     * Covers, prologs and epilogs chosen by the product (bookstyle byname or pcode) are not part
     * of a theme: only the pages change design.
     */
    public boolean designChangePageOnly() {
        String method = themeManager.getMethodType();
        return method != null && (method.equalsIgnoreCase("byname") || method.equalsIgnoreCase("pcode"));
    }

    protected boolean themeChangePageOnly() {
        return designChangePageOnly();
    }

    /**
     * Changes the theme in the background and keeps the photos: rebuilds the pages from the new
     * skins, downloads their resources, refills the photos of theme frames in order, puts the
     * user's own elements back and drops photos that no longer have a place. The activity, when
     * a ThemeChangeListener, gets the result code (0 ok, see setTheme and the -2300x codes).
     */
    public void changeTheme(final String themeId, final Activity activity) {
        // The progress dialog cannot be cancelled while applyTheme runs in the background.
        new AsyncTask<Void, Void, Integer>() {
            final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(activity);
            final ResDownloadManager downloader = new ResDownloadManager(activity);

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("테마를 변경하는 중..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return applyTheme(themeId, downloader);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Both arguments of themeChangeTaskListener receive the same code.
                if (activity instanceof ThemeChangeListener) {
                    ((ThemeChangeListener) activity).themeChangeTaskListener(result, result);
                }
            }
        }.execute();
    }

    private int applyTheme(String themeId, ResDownloadManager downloader) {
        // In a pages-only product cover, prolog and epilog keep their skins, photos and elements;
        // the null added to userTags keeps that list lined up with the indices of allEditData.
        boolean pagesOnly = themeChangePageOnly();
        HashMap<String, ArrayList<ImageTag2>> kept = new HashMap<>();
        ArrayList<ArrayList<DrawTag>> userTags = new ArrayList<>();
        loadBookTitleAndAuthor();
        for (PageModel page : allEditData) {
            if (pagesOnly && !page.isPage()) {
                userTags.add(null);
                continue;
            }
            // Photos are pooled by kind ("page" for all inner pages, else the page's type in lower
            // case) in book order, so the n-th photo of a kind goes to the n-th frame of that kind
            // after the change.
            String key = page.isPage() ? "page" : page.getType().toLowerCase();
            if (!kept.containsKey(key)) kept.put(key, new ArrayList<ImageTag2>());
            kept.get(key).addAll(themeFrameImages(page));
            // The user's own elements are kept per page, to be put back on the rebuilt page at the
            // same index.
            userTags.add(page.getOCList(true));
        }

        // When setTheme fails, this returns before any page is rebuilt, so the book is unchanged.
        int code = setTheme(themeId, downloader);
        if (code != 0) return code;

        if (!pagesOnly) rebuildSkinLists();
        // The number of inner pages stays the same; they are rebuilt blank from the new page set.
        setupEditStructure_page(pageEditData.size());

        int failed = 0;
        for (PageModel page : allEditData) {
            if (page.getEditStructure() == null || page.getSkinTagObj() == null) continue;
            // A failed registration stops registering (-23004), but the photos are still put back
            // below. A failed download reports -23003 only when registration succeeded.
            if (downloader.addDownloadList(page.getSkinTagObj(), page.getEditStructure(), configXMLObj) != 0) {
                failed = -23004;
                break;
            }
        }
        if (failed == 0 && downloader.download() != null) failed = -23003;

        HashSet<String> used = new HashSet<>();
        for (String key : kept.keySet()) {
            ArrayList<ImageTag2> images = kept.get(key);
            int next = 0;
            for (PageModel page : allEditData) {
                String pageKey = page.isPage() ? "page" : page.getType().toLowerCase();
                if (!key.equals(pageKey)) continue;
                page.refreshImageFrameList();
                for (ImageFrameTag frame : page.getImageFrameList()) {
                    // Frames beyond the pooled photos stay empty. Example: 10 page photos and new
                    // pages with 8 frames in all place the first 8; the other 2 are released
                    // below.
                    if (next >= images.size()) break;
                    ImageTag2 image = images.get(next++);
                    addImage(image, frame);
                    used.add(image.getFileName());
                }
            }
        }
        // Elements go back by index, up to the shorter of the two lists.
        for (int i = 0; i < allEditData.size() && i < userTags.size(); i++) {
            if (userTags.get(i) != null) allEditData.get(i).addDrawElement(userTags.get(i));
        }
        // Only files placed nowhere are released; a file placed at least once stays selected.
        for (ArrayList<ImageTag2> images : kept.values()) {
            for (ImageTag2 image : images) {
                if (image.getFileName() != null && !used.contains(image.getFileName())) {
                    imageManager.removeMultiple(image.getFileName());
                }
            }
        }
        // The title and author read before the change are written into the new skins' macro
        // frames.
        if (bookTitle != null || bookAuthor != null) updateBookTitleAndAuthor();
        themeSetId = themeId;
        return failed;
    }

    /** The photos in a page's theme (not user-added) frames, in frame order. */
    private ArrayList<ImageTag2> themeFrameImages(PageModel page) {
        ArrayList<ImageTag2> images = new ArrayList<>();
        page.refreshImageFrameList();
        for (ImageFrameTag frame : page.getImageFrameList()) {
            if (frame.isUserCustom()) continue;
            ImageTag2 image = frame.getImage();
            if (image != null && image.getFileName() != null) images.add(image);
        }
        return images;
    }

    /**
     * Makes themeId the current theme: reads and parses its skins, registers their resources with
     * the downloader and sets them current. Pages are not touched. 0 ok, -23000 no such theme, -1
     * read failed, -202/-244/-247/-248 parse failed, -23004 a download could not be registered.
     */
    public int setTheme(String themeId, ResDownloadManager downloader) {
        if (themeManager.findChangeThemeset(themeId, false) != 0) return -23000;
        HashMap<String, ArrayList<PageEntry>> sets = themeManager.getChangeThemeSet();
        ArrayList<PageEntry> others = new ArrayList<>();
        // Each kind's entries are read, parsed and registered for download in turn. The first
        // failure returns and leaves the current skins unchanged, because they are only set after
        // the loop.
        for (String key : new ArrayList<>(sets.keySet())) {
            ArrayList<PageEntry> entries = sets.get(key);
            if (themeManager.readBelrarelXmlString(entries) < 0) return -1;
            int code;
            try {
                code = themeManager.parseBelrarelCurrentPageSet(entries);
            } catch (ThumbnailException | SearchException | BelrarelException | IOException | XmlPullParserException e) {
                return parseErrorCode(e);
            }
            if (code < 0) return -244;
            for (PageEntry entry : entries) {
                if (entry == null || entry.getmBelrarelXMLObj() == null || entry.getSkinTagObj() == null) continue;
                if (downloader != null && downloader.addDownloadList(entry.getSkinTagObj(), entry.getmBelrarelXMLObj(), configXMLObj) != 0) {
                    return -23004;
                }
            }
            // Entries of other kinds are gathered and sorted below by their skin's type.
            if (!"page".equalsIgnoreCase(key)) others.addAll(entries);
        }
        // Only the page set changes in a pages-only product; otherwise covers, prologs and epilogs
        // follow their skins' types.
        themeManager.setCurrentPageSet(sets.get("page"));
        if (!themeChangePageOnly()) {
            // A kind the new theme has no skin for keeps its current skins.
            ArrayList<PageEntry> covers = new ArrayList<>(), prologs = new ArrayList<>(), epilogs = new ArrayList<>();
            for (PageEntry entry : others) {
                String type = entry.getSkinTagObj() != null ? entry.getSkinTagObj().getType() : null;
                if ("cover".equalsIgnoreCase(type)) covers.add(entry);
                else if ("prolog".equalsIgnoreCase(type)) prologs.add(entry);
                else if ("epilog".equalsIgnoreCase(type)) epilogs.add(entry);
            }
            if (!covers.isEmpty()) themeManager.setCurrentCovers(covers);
            if (!prologs.isEmpty()) themeManager.setCurrentPrologs(prologs);
            if (!epilogs.isEmpty()) themeManager.setCurrentEpilogs(epilogs);
        }
        this.themeSetId = themeId;
        return 0;
    }

    /** Lists (and downloads) the skin samples of a kind; caldate narrows calendar skins. */
    public void startMakeSkinSampleList(FrameKind kind, String caldate, SkinDownloader.SkinDownloadListener listener) {
        skinSampleDownloader.setmSkinCaldate(caldate);
        skinSampleDownloader.startSkinDownloadTask(kind, listener, false);
    }

    public SkinDownloader getSkinSampleFileDownLoadManager() {
        return skinSampleDownloader;
    }

    /**
     * Gives the current page another skin in the background, keeping its photos and the user's
     * own elements. The listener gets an Integer: 0 ok, negative on failure.
     */
    public void changeSkin(final Skin skin, final TaskListener listener) {
        // The current page is captured now, so moving to another page while the task runs does not
        // redirect the change.
        final PageModel page = currentPage;
        new ListenerTask<Integer>(listener) {
            @Override
            protected Integer doInBackground(Void... voids) {
                if (page == null) return -1;
                TaskResult result = new TaskResult();
                EditStructure structure = loadSkinStructure(skin, result);
                // A result without a negative code still gives -1, so a failed load is never
                // reported as 0.
                if (structure == null) return result.getResultCode() < 0 ? result.getResultCode() : -1;
                int check = checkSkinStructure(structure);
                if (check < 0) return check;
                applySkin(page, skin, structure);
                return 0;
            }
        }.execute();
    }

    /** Puts the skin's structure on the page and moves the page's photos and own elements over. */
    private void applySkin(PageModel page, Skin skin, EditStructure structure) {
        // Photos and user elements are gathered before the structure is swapped, because the new
        // structure replaces the old frames.
        ArrayList<ImageTag2> images = themeFrameImages(page);
        ArrayList<DrawTag> userTags = page.getOCList(true);
        String type = page.getType();
        // A deep copy, so that several pages given the same skin do not share one structure.
        EditStructure copy = (EditStructure) ObjectCopyUtil.deepCopy(structure);
        page.setEditStructure(copy);
        page.setSkinTagObj(skin);
        // The type read before the change is set again, so the page stays in its kind.
        page.setType(type);
        page.refreshImageFrameList();
        int next = 0;
        for (ImageFrameTag frame : page.getImageFrameList()) {
            if (next >= images.size()) break;
            addImage(images.get(next++), frame);
        }
        // Photos left without a frame leave the selection; for example, 5 photos moving to a
        // 3-frame skin release the last 2.
        for (int i = next; i < images.size(); i++) {
            if (images.get(i).getFileName() != null) imageManager.removeMultiple(images.get(i).getFileName());
        }
        page.addDrawElement(userTags);
        page.refreshImageFrameList();
        imgAddRemoveControl = null;
    }

    /**
     * Gives the current page the picture frames of a layout (from the layout catalog), moving its
     * photos into them. The listener gets an Integer: 0 ok, negative on failure.
     */
    public void changeLayout(final Skin layout, final TaskListener listener) {
        final PageModel page = currentPage;
        new ListenerTask<Integer>(listener) {
            @Override
            protected Integer doInBackground(Void... voids) {
                if (page == null || page.getEditStructure() == null) return -1;
                TaskResult result = new TaskResult();
                EditStructure structure = loadSkinStructure(layout, result);
                if (structure == null) return result.getResultCode() < 0 ? result.getResultCode() : -1;
                int check = checkSkinStructure(structure);
                if (check < 0) return check;
                ArrayList<ImageTag2> images = themeFrameImages(page);
                // Unlike applySkin, the user's own elements are not gathered and added back here.
                page.setLayout(structure, layout.getId());
                page.refreshImageFrameList();
                int next = 0;
                for (ImageFrameTag frame : page.getImageFrameList()) {
                    if (next >= images.size()) break;
                    addImage(images.get(next++), frame);
                }
                for (int i = next; i < images.size(); i++) {
                    if (images.get(i).getFileName() != null) imageManager.removeMultiple(images.get(i).getFileName());
                }
                imgAddRemoveControl = null;
                return 0;
            }
        }.execute();
    }

    /**
     * Gives the current page back the skin the theme gave it (the page set's skin for its place,
     * or the current cover/prolog/epilog skin), keeping its photos. The listener gets an Integer.
     */
    public void restoreOriginalSkin(final TaskListener listener) {
        final PageModel page = currentPage;
        new ListenerTask<Integer>(listener) {
            @Override
            protected Integer doInBackground(Void... voids) {
                PageEntry entry = originalEntryOf(page);
                if (entry == null || entry.getmBelrarelXMLObj() == null) return -1;
                applySkin(page, entry.getSkinTagObj(), entry.getmBelrarelXMLObj());
                return 0;
            }
        }.execute();
    }

    private PageEntry originalEntryOf(PageModel page) {
        if (page == null) return null;
        ArrayList<PageEntry> entries;
        int index;
        // Anything that is not a page, prolog or epilog is treated as a cover.
        if (page.isPage()) {
            entries = themeManager.getCurrentPageSet();
            index = pageEditData.indexOf(page);
        } else if (page.isProlog()) {
            entries = themeManager.getCurrentPrologs();
            index = prologEditData.indexOf(page);
        } else if (page.isEpliog()) {
            entries = themeManager.getCurrentEpilogs();
            index = epilogEditData.indexOf(page);
        } else {
            entries = themeManager.getCurrentCovers();
            index = coverEditData.indexOf(page);
        }
        if (entries == null || entries.isEmpty() || index < 0) return null;
        // The page's index within its kind picks the entry, wrapping round the set: the 7th inner
        // page (index 6) with a set of 4 skins takes entry 2.
        return entries.get(index % entries.size());
    }

    public ResourceLoader getResourceManager() {
        if (resourceManager == null) resourceManager = new ResourceLoader(appContext, configXMLObj);
        return resourceManager;
    }

    /** Loads the groups of a resource kind (backgrounds, icons) and reports to the listener. */
    public void startResourceDownloadTask(ResourceLoader.Type type, ResourceLoader.Listener listener) {
        getResourceManager().load(type, listener);
    }

    /**
     * Makes a background resource the current page's background: downloads it if needed, then
     * sets it on the page's background image (or adds one filling the page). The listener's
     * result is a TaskResult.
     */
    public void asyncChangeBackground(final ResourceItem item, final TaskListener listener) {
        final PageModel page = currentPage;
        // onTaskStart fires on the calling thread, before any check.
        if (listener != null) listener.onTaskStart();
        if (item == null || page == null) {
            TaskResult result = new TaskResult();
            result.setResultCode(-1);
            if (listener != null) listener.onTaskComplete(result);
            return;
        }
        // The same Runnable serves the already-downloaded case and the download callback, so the
        // page captured above is the one changed.
        final Runnable apply = new Runnable() {
            @Override
            public void run() {
                setBackgroundImage(page, item.getLocalFullPath());
                if (listener != null) listener.onTaskComplete(new TaskResult());
            }
        };
        if (item.isDownload()) {
            apply.run();
            return;
        }
        item.download(getResourceManager(), new FileDownloader(), new CompletionListener() {
            @Override
            public void onTaskComplete(Object result) {
                // isDownload is checked again after the callback; a download that ended without
                // the file reports -23003.
                if (item.isDownload()) apply.run();
                else if (listener != null) {
                    TaskResult failed = new TaskResult();
                    failed.setResultCode(-23003);
                    failed.setMsg("리소스 다운로드 실패");
                    listener.onTaskComplete(failed);
                }
            }
        });
    }

    private void setBackgroundImage(PageModel page, String path) {
        ImageTag2 background = page.getBackground(0);
        // An existing background image is reused. Otherwise a new background tag covering the
        // whole page (0,0 to the page tag's size) goes in at index 0, ahead of every other
        // element.
        if (background == null) {
            PageTag tag = page.getEditStructure().getPage(0);
            background = new ImageTag2();
            background.setType("background");
            background.setElementId(EditorStateHolder.generat());
            background.setX("0");
            background.setY("0");
            background.setWidth(tag.getWidth());
            background.setHeight(tag.getHeight());
            page.addDrawTag(0, background);
        }
        // The same src value newPicture gives local photo files.
        background.setSrc("res:local");
        background.setFileName(path);
    }

    /** Takes the background picture (not the skin's) off the current page. */
    public void removeBackgroundImage() {
        removeImagesOf(currentPage, true);
    }

    /** Takes the skin's background picture off the current page. */
    public void removeBackgroundSkin() {
        removeImagesOf(currentPage, false);
    }

    private void removeImagesOf(PageModel page, boolean background) {
        if (page == null || page.getEditStructure() == null || page.getEditStructure().emptyPage()) return;
        // An iterator, so tags can be removed during the walk; only the first page tag's list is
        // searched.
        java.util.Iterator<DrawTag> tags = page.getEditStructure().getPage(0).getDrawTags().iterator();
        while (tags.hasNext()) {
            DrawTag drawTag = tags.next();
            if (!(drawTag instanceof ImageTag2)) continue;
            ImageTag2 image = (ImageTag2) drawTag;
            // true removes images where isBackground holds, false those where isSkinTypeBackground
            // holds.
            if (background ? image.isBackground() : image.isSkinTypeBackground()) tags.remove();
        }
    }

    /** Colour as 0xRRGGBB. */
    public void changeBackgroundColor(int color) {
        // Color.red, green and blue take out each 0..255 channel; 0xFF8000 gives {255, 128, 0}.
        changeBackgroundColor2(new int[]{Color.red(color), Color.green(color), Color.blue(color)});
    }

    /** Colour as {r, g, b}. */
    public void changeBackgroundColor2(int[] rgb) {
        if (currentPage == null || currentPage.getEditStructure() == null || currentPage.getEditStructure().emptyPage()) return;
        // Only the first page tag takes the colour.
        currentPage.getEditStructure().getPage(0).setColor(rgb);
    }

    /** Opacity (0..1) of the selected picture. */
    public void setOpacity(float opacity) {
        DrawTag tag = currentSelectDrawTag;
        // A selected picture frame passes the opacity to its photo; an empty frame is left as it
        // is.
        if (tag instanceof ImageFrameTag) {
            ImageTag2 image = ((ImageFrameTag) tag).getImage();
            if (image != null) image.setOpacity(opacity);
        } else if (tag instanceof ImageTag2) {
            ((ImageTag2) tag).setOpacity(opacity);
        }
    }

    // ---------------------------------------------------------------- elements

    /**
     * Adds a user frame (picture or text) to the current page, in the middle of the given half
     * (the whole page for NONE or single pages). Returns the new tag, or null without a page.
     */
    public DrawTag addFrame(Side side, FrameType type) {
        PageTag tag = currentPageTag();
        if (tag == null) return null;
        RectF area = sideArea(tag, side);
        // Example: a 600 x 400 double page with side RIGHT gives the area 300..600. A picture
        // frame is then 150 x 200 at (375, 100), and a text frame 150 x 50 at (375, 175).
        float width = area.width() / 2f;
        float height = type == FrameType.TEXT ? area.height() / 8f : area.height() / 2f;
        String x = String.valueOf(area.centerX() - width / 2f);
        String y = String.valueOf(area.centerY() - height / 2f);

        DrawTag frame;
        if (type == FrameType.TEXT) {
            TextFrameTag textFrame = new TextFrameTag();
            TextElement text = new TextElement();
            text.setValue("");
            text.setX(x);
            text.setY(y);
            text.setWidth(String.valueOf(width));
            text.setHeight(String.valueOf(height));
            textFrame.setText(text);
            frame = textFrame;
        } else {
            // a rect outline as the template's frames have: the page clips the photo to it
            ImageFrameTag imageFrame = new ImageFrameTag();
            RectShape outline = new RectShape();
            outline.setX("0");
            outline.setY("0");
            outline.setWidth(String.valueOf(width));
            outline.setHeight(String.valueOf(height));
            imageFrame.getShapes().add(outline);
            frame = imageFrame;
        }
        frame.setX(x);
        frame.setY(y);
        frame.setWidth(String.valueOf(width));
        frame.setHeight(String.valueOf(height));
        // User frames are left out of maxImageSelectCount, the frame counts, fillPhotos and the
        // photo moves of theme, skin and layout changes.
        frame.setUserCustom(true);
        frame.setElementId(EditorStateHolder.generat());
        // Appended last in the first page tag's draw list, the place moveObject treats as the
        // front.
        tag.getDrawTags().add(frame);
        currentPage.refreshImageFrameList();
        imgAddRemoveControl = null;
        return frame;
    }

    /**
     * Adds an icon (a file of the icons folder) to the current page, a fifth of the page high, in
     * the middle of the given half. Returns the new tag, or null without a page.
     */
    public DrawTag addIcon(Side side, String iconName) {
        PageTag tag = currentPageTag();
        if (tag == null || iconName == null) return null;
        RectF area = sideArea(tag, side);
        String path = localStorage.getAbsolute_dir_icons() + File.separator + iconName;
        float ratio = 1f;
        int iconWidth = BitmapUtil.getBitmapOfWidth(path);
        int iconHeight = BitmapUtil.getBitmapOfHeight(path);
        // The aspect comes from the file, and sizes that cannot be read keep it square. Example: a
        // 200 x 100 icon in the left half (300 x 400) of a 600 x 400 page gets height 60 and width
        // 120.
        if (iconWidth > 0 && iconHeight > 0) ratio = (float) iconWidth / iconHeight;
        float height = Math.min(area.height(), area.width()) / 5f;
        float width = height * ratio;

        ImageTag2 icon = new ImageTag2();
        icon.setType("icon");
        icon.setSrc("res:icon");
        icon.setFileName(iconName);
        icon.setX(String.valueOf(area.centerX() - width / 2f));
        icon.setY(String.valueOf(area.centerY() - height / 2f));
        icon.setWidth(String.valueOf(width));
        icon.setHeight(String.valueOf(height));
        // The source size is written only when it could be read.
        if (iconWidth > 0) icon.setSrc_width(String.valueOf(iconWidth));
        if (iconHeight > 0) icon.setSrc_height(String.valueOf(iconHeight));
        icon.setUserCustom(true);
        icon.setElementId(EditorStateHolder.generat());
        tag.getDrawTags().add(icon);
        return icon;
    }

    /**
     * A screen that worked on copies of the pages (copyPages, copyEditData) may have left one of
     * them current (cancelled), or the book may now hold copies of the current page (applied): the
     * current page becomes the book's page with the same id.
     */
    private void resolveCurrentPage() {
        if (currentPage == null) return;
        ArrayList<PageModel> pages = new ArrayList<>(coverEditData);
        pages.addAll(prologEditData);
        pages.addAll(pageEditData);
        pages.addAll(epilogEditData);
        // A page already in the book is kept. Otherwise the first page with the same object id
        // takes its place; with none, the copy stays current.
        if (pages.contains(currentPage)) return;
        for (PageModel page : pages) {
            if (page != null && page.getObjectID() != null && page.getObjectID().equals(currentPage.getObjectID())) {
                currentPage = page;
                return;
            }
        }
    }

    private PageTag currentPageTag() {
        resolveCurrentPage();
        if (currentPage == null || currentPage.getEditStructure() == null || currentPage.getEditStructure().emptyPage()) {
            return null;
        }
        return currentPage.getEditStructure().getPage(0);
    }

    private RectF sideArea(PageTag tag, Side side) {
        // Width and height are strings in the page tag. A double page splits at half its width,
        // and a book of single pages always uses the whole page.
        float width = NumberUtils.stringToFloat(tag.getWidth());
        float height = NumberUtils.stringToFloat(tag.getHeight());
        if (isSinglePageTemplete() || side == null || side == Side.NONE) return new RectF(0, 0, width, height);
        if (side == Side.LEFT) return new RectF(0, 0, width / 2f, height);
        return new RectF(width / 2f, 0, width, height);
    }

    /** Removes the selected element from the current page. */
    public void removeElement() {
        DrawTag tag = selectedTag();
        PageTag pageTag = currentPageTag();
        if (tag == null || pageTag == null) return;
        // Removed by element id from the first page tag.
        pageTag.removeDrawElement(tag.getElementId());
        currentPage.refreshImageFrameList();
        imgAddRemoveControl = null;
    }

    /** Moves the selected element in front of all others, or behind all but the backgrounds. */
    public void moveObject(ZOrder order) {
        DrawTag tag = selectedTag();
        PageTag pageTag = currentPageTag();
        if (tag == null || pageTag == null) return;
        ArrayList<DrawTag> tags = pageTag.getDrawTags();
        // Only an element directly in the first page tag's list can move; otherwise nothing
        // changes.
        if (!tags.remove(tag)) return;
        if (order == ZOrder.FRONT) {
            tags.add(tag);
        } else {
            // REAR skips the leading background images (page or skin ones) so the element lands
            // just above them. Example: [bg, skinBg, a, b] with b moved to REAR gives [bg, skinBg,
            // b, a].
            int index = 0;
            while (index < tags.size() && tags.get(index) instanceof ImageTag2
                    && (((ImageTag2) tags.get(index)).isBackground() || ((ImageTag2) tags.get(index)).isSkinTypeBackground())) {
                index++;
            }
            tags.add(index, tag);
        }
        currentPage.refreshImageFrameList();
    }

    private DrawTag selectedTag() {
        // The selected draw tag wins over the selected element's tag.
        if (currentSelectDrawTag != null) return currentSelectDrawTag;
        return currentSelectElement != null ? currentSelectElement.getDrawElement() : null;
    }

    /** Removes user frames left without a photo from every page. True when any was removed. */
    public boolean removeBlankUserImageFrame() {
        boolean removed = false;
        for (PageModel page : allEditData) {
            // A page's frame list is refreshed only when something was removed from it.
            if (page.removeBlankUserImageFrame()) {
                removed = true;
                page.refreshImageFrameList();
            }
        }
        if (removed) imgAddRemoveControl = null;
        return removed;
    }

    /** The editor screen showing this book. */
    public void setPerUi(EditorView view) {
        editorViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public boolean isEnableObejctControl() {
        return enableObejctControl;
    }

    protected void setEnableObejctControl(boolean enable) {
        this.enableObejctControl = enable;
    }

    public boolean isEnableAddIconAndFramesToPrologEpilog() {
        return enableAddIconAndFramesToPrologEpilog;
    }

    protected void setEnableAddIconAndFramesToPrologEpilog(boolean enable) {
        this.enableAddIconAndFramesToPrologEpilog = enable;
    }

    /** The frame the next photo goes to (picker screens mark it). */
    public void setTargetImageFrameId(String elementId) {
        this.targetImageFrameId = elementId;
    }

    public boolean equalsTargetImageFrameId(String elementId) {
        return targetImageFrameId != null && targetImageFrameId.equals(elementId);
    }

    /** Shown in an empty text frame. */
    public String getTextFrameMsg() {
        return "텍스트를 입력하세요";
    }

    public float getCuttingLinePT(PageKind kind, Context context) {
        try {
            return configXMLObj.getCuttingLinePT(kind, context);
        } catch (Exception e) {
            return 0;
        }
    }

    public float getTextClippingPT(PageKind kind, Context context) {
        try {
            return configXMLObj.getTextClippingPT(kind, context);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isShowCoverFold() {
        return configXMLObj != null && configXMLObj.isFold(PageKind.COVER);
    }

    public boolean isShowPrologFold() {
        return configXMLObj != null && configXMLObj.isFold(PageKind.PROLOG);
    }

    public boolean isShowEpliogFold() {
        return configXMLObj != null && configXMLObj.isFold(PageKind.EPLIOG);
    }

    public boolean isShowPageFold() {
        return configXMLObj != null && configXMLObj.isFold(PageKind.PAGE);
    }

    // Handle icons the page renderer draws: drawn here once, sized by screen density.

    private int iconPx(float dp) {
        // dp to pixels by the display density; 48 dp on a density-3 screen is 144 px.
        return Math.round(dp * appContext.getResources().getDisplayMetrics().density);
    }

    public Rect getAddIconRect() {
        if (addIconRect == null) addIconRect = new Rect(0, 0, iconPx(48), iconPx(48));
        return addIconRect;
    }

    public Rect getmResizeIconSize() {
        if (resizeIconSize == null) resizeIconSize = new Rect(0, 0, iconPx(28), iconPx(28));
        return resizeIconSize;
    }

    public Rect getmRotateIconSize() {
        if (rotateIconSize == null) rotateIconSize = new Rect(0, 0, iconPx(28), iconPx(28));
        return rotateIconSize;
    }

    public Bitmap getAddImageIcon() {
        if (addImageIcon == null) addImageIcon = drawIcon(getAddIconRect().width(), 0);
        return addImageIcon;
    }

    public Bitmap getAddTextIcon() {
        if (addTextIcon == null) addTextIcon = drawIcon(getAddIconRect().width(), 1);
        return addTextIcon;
    }

    public Bitmap getmResizeIcon() {
        if (resizeIcon == null) resizeIcon = drawIcon(getmResizeIconSize().width(), 2);
        return resizeIcon;
    }

    public Bitmap getmRotateIcon() {
        if (rotateIcon == null) rotateIcon = drawIcon(getmRotateIconSize().width(), 3);
        return rotateIcon;
    }

    /** 0 add picture (+), 1 add text (T), 2 resize (diagonal arrow), 3 rotate (arc arrow). */
    private static Bitmap drawIcon(int size, int kind) {
        // At least 8 px: a translucent dark disc of full size with a white round-capped stroke of
        // size/12 (at least 2 px) and arms of 0.28 of the size. Example: size 144 gives centre 72,
        // stroke 12 and arm 40.32.
        size = Math.max(size, 8);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.argb(200, 40, 40, 40));
        float c = size / 2f;
        canvas.drawCircle(c, c, c, fill);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(2f, size / 12f));
        line.setStrokeCap(Paint.Cap.ROUND);
        float a = size * 0.28f;
        switch (kind) {
            case 0:
                canvas.drawLine(c - a, c, c + a, c, line);
                canvas.drawLine(c, c - a, c, c + a, line);
                break;
            case 1:
                canvas.drawLine(c - a, c - a, c + a, c - a, line);
                canvas.drawLine(c, c - a, c, c + a, line);
                break;
            case 2: {
                canvas.drawLine(c - a, c + a, c + a, c - a, line);
                Path head = new Path();
                head.moveTo(c + a - a * 0.6f, c - a);
                head.lineTo(c + a, c - a);
                head.lineTo(c + a, c - a + a * 0.6f);
                canvas.drawPath(head, line);
                break;
            }
            default: {
                RectF oval = new RectF(c - a, c - a, c + a, c + a);
                // Angles run clockwise from the right, so a 280° sweep from -60° leaves an 80° gap
                // around the top, where the arrow head is drawn.
                canvas.drawArc(oval, -60, 280, false, line);
                Path head = new Path();
                head.moveTo(c + a * 0.5f, c - a * 1.1f);
                head.lineTo(c + a * 0.55f, c - a * 0.75f);
                head.lineTo(c + a * 0.15f, c - a * 0.6f);
                canvas.drawPath(head, line);
                break;
            }
        }
        return bitmap;
    }

    // ---------------------------------------------------------------- photos

    /**
     * Puts a photo into a frame and records it in the selection (isLowQuality and the EXIF
     * orientation with it). A photo already in the frame leaves the selection first. False when
     * the file or the frame is missing.
     */
    public boolean addImage(String path, boolean isLowQuality, ImageFrameTag frame, String exifOrientation) {
        if (path == null || frame == null || !new File(path).exists()) return false;
        // The frame is emptied first, so when the selection refuses the new photo the frame stays
        // empty.
        releaseFrameImage(frame);
        if (!imageManager.add(path, isLowQuality, exifOrientation)) return false;
        frame.setImage(newPicture(path, exifOrientation, frame));
        return true;
    }

    /** Like addImage, but the same photo may fill several frames (the selection counts them). */
    public boolean addImageMultiple(String path, boolean isLowQuality, ImageFrameTag frame, String exifOrientation) {
        if (path == null || frame == null || !new File(path).exists()) return false;
        releaseFrameImage(frame);
        if (!imageManager.addMultiple(path, isLowQuality)) return false;
        frame.setImage(newPicture(path, exifOrientation, frame));
        return true;
    }

    /**
     * Puts the photo into every frame of the frame's group (frames sharing its id on its page),
     * all cropped alike; the selection counts the photo once.
     */
    public boolean addImageGroupMultiple(String path, boolean isLowQuality, ImageFrameTag frame, String exifOrientation) {
        if (path == null || frame == null || !new File(path).exists()) return false;
        // Every member is emptied and the photo counted once, then each member gets its own
        // picture tag fitted to its own box; the members' crops are matched to frame at the end.
        ArrayList<ImageFrameTag> group = groupOf(frame);
        for (ImageFrameTag member : group) releaseFrameImage(member);
        if (!imageManager.addMultiple(path, isLowQuality)) return false;
        for (ImageFrameTag member : group) member.setImage(newPicture(path, exifOrientation, member));
        matchGroupCoordAndRotate(frame);
        return true;
    }

    /** Puts a picture tag already made (from another frame) into a frame, refitted to it. */
    protected void addImage(ImageTag2 image, ImageFrameTag frame) {
        if (image == null || frame == null) return;
        // Refitted because the tag still has the position and size it had in its old frame.
        fitImage(image, frame);
        frame.setImage(image);
    }

    /** Empties the frame and lets its photo go from the selection. */
    public void removeImage(ImageFrameTag frame) {
        if (frame == null) return;
        releaseFrameImage(frame);
    }

    private void releaseFrameImage(ImageFrameTag frame) {
        ImageTag2 old = frame.getImage();
        // Only pictures leave the selection; other image kinds are just taken off the frame.
        if (old != null && old.isPicture() && old.getFileName() != null) imageManager.removeMultiple(old.getFileName());
        frame.setImage(null);
    }

    public void removeImageMultiple(String file) {
        if (file != null) imageManager.removeMultiple(file);
    }

    public void removeImageMultiple(ArrayList<String> files) {
        if (files == null) return;
        for (String file : files) removeImageMultiple(file);
    }

    /** Empties the frame chosen for a new photo. */
    public void removeImage_selectImageFrame() {
        if (mSelectImageFrame != null) releaseFrameImage(mSelectImageFrame);
    }

    /** Same, for the multi-pick picker (the selection counts down). */
    public void removeMultipleImage_selectImageFrame() {
        removeImage_selectImageFrame();
    }

    /** Empties every frame of the selected frame's group (ID photos). */
    public void removeGroupImage() {
        ImageFrameTag frame = null;
        DrawTag tag = selectedTag();
        if (tag instanceof ImageFrameTag) frame = (ImageFrameTag) tag;
        if (frame == null) frame = mSelectImageFrame;
        if (frame == null) return;
        ArrayList<ImageFrameTag> group = groupOf(frame);
        // The file is taken from the frame itself and leaves the selection once, however many
        // members held it.
        String file = frame.getImage() != null ? frame.getImage().getFileName() : null;
        for (ImageFrameTag member : group) member.setImage(null);
        if (file != null) imageManager.remove(file);
    }

    /** The frames of the page holding frame that share its (non-empty) id; else frame alone. */
    private ArrayList<ImageFrameTag> groupOf(ImageFrameTag frame) {
        ArrayList<ImageFrameTag> group = new ArrayList<>();
        String id = frame.getId();
        PageModel page = pageOf(frame);
        // The group is searched only on the page holding the frame, so frames with the same id on
        // other pages are not members.
        if (page != null && id != null && id.length() > 0) {
            page.refreshImageFrameList();
            for (ImageFrameTag member : page.getImageFrameList()) {
                if (id.equals(member.getId())) group.add(member);
            }
        }
        // The frame itself is always included, even without an id or a page.
        if (!group.contains(frame)) group.add(frame);
        return group;
    }

    private PageModel pageOf(ImageFrameTag frame) {
        for (PageModel page : allEditData) {
            page.refreshImageFrameList();
            // Every page's frame list is refreshed until the frame is found, so the search grows
            // with the book.
            if (page.getImageFrameList().contains(frame)) return page;
        }
        return null;
    }

    public ImageFrameTag getmSelectImageFrame() {
        return mSelectImageFrame;
    }

    public void setmSelectImageFrame(ImageFrameTag frame) {
        this.mSelectImageFrame = frame;
        // Choosing a frame also makes it the target for the next photo.
        if (frame != null) targetImageFrameId = frame.getElementId();
    }

    /** Whether a photo file is too small for a frame of w x h pt. */
    public boolean isLowQuality(String path, float w, float h) {
        if (path == null) return false;
        QualityChecker checker = getQualityLowChecker();
        if (checker == null) return false;
        // No orientation string is given here, so the size is turned by the file's own EXIF tag.
        int[] size = pixelSize(path, null);
        return checker.isQualityLow(w, h, size[0], size[1]);
    }

    public boolean isSnsImgFile(String path) {
        return imageManager.isSnsImage(path);
    }

    public SelectionManager getSelectedImageManager() {
        selectFetchedPictures();
        return imageManager;
    }

    public void backupImgSelectCount() {
        selectFetchedPictures();
        imageManager.backupImgSelectCount();
    }

    public void rollbackImgSelectCount() {
        imageManager.rollbackImgSelectCount();
    }

    /** The picked photos in pick order. */
    public ArrayList<ImageInfo> getImageOrderList() {
        return imageManager.orderList();
    }

    public boolean isEnableSmartPutImage() {
        return enableSmartPutImage;
    }

    public void setEnableSmartPutImage(boolean enable) {
        this.enableSmartPutImage = enable;
    }

    /** Picks the add/remove handler again (after the smart-put option changed). */
    public void initImageAddRemoveHandler() {
        getImgAddRemoveControl().initImageAddRemoveHandler();
    }

    /** The picture tag for a photo file, fitted to cover the frame. */
    private ImageTag2 newPicture(String path, String exifOrientation, ImageFrameTag frame) {
        ImageTag2 image = new ImageTag2();
        image.setType("picture");
        image.setSrc("res:local");
        image.setFileName(path);
        image.setElementId(EditorStateHolder.generat());
        int rotate = rotationOf(path, exifOrientation);
        // Only a non-zero turn is written, as "rotate90", "rotate180" or "rotate270".
        if (rotate != 0) image.setRotate_flip("rotate" + rotate);
        // Width and height are swapped for 90 and 270, so fitting uses the photo as it is shown.
        int[] size = pixelSize(path, exifOrientation);
        image.setSrc_width(String.valueOf(size[0]));
        image.setSrc_height(String.valueOf(size[1]));
        fitImage(image, frame);
        return image;
    }

    /**
     * Scales the picture to cover the frame, keeping its aspect, centred (page coordinates). A
     * picture without a known size just takes the frame's box.
     */
    private void fitImage(ImageTag2 image, ImageFrameTag frame) {
        float fx = NumberUtils.stringToFloat(frame.getX());
        float fy = NumberUtils.stringToFloat(frame.getY());
        float fw = NumberUtils.stringToFloat(frame.getWidth());
        float fh = NumberUtils.stringToFloat(frame.getHeight());
        float iw = NumberUtils.stringToFloat(image.getSrc_width());
        float ih = NumberUtils.stringToFloat(image.getSrc_height());
        float w = fw, h = fh;
        if (iw > 0 && ih > 0 && fw > 0 && fh > 0) {
            // Cover fit: the larger ratio makes the photo fill the frame, overflowing one side,
            // centred. Example: a frame of 100 x 100 at (10, 20) with a 400 x 200 photo gives
            // scale 0.5, size 200 x 100, x -40 and y 20.
            float scale = Math.max(fw / iw, fh / ih);
            w = iw * scale;
            h = ih * scale;
        }
        image.setX(String.valueOf(fx + (fw - w) / 2f));
        image.setY(String.valueOf(fy + (fh - h) / 2f));
        image.setWidth(String.valueOf(w));
        image.setHeight(String.valueOf(h));
        // The photo takes the frame's angle.
        image.setAngle(frame.getAngle());
    }

    /** Pixel size as shown (turned by the orientation): {width, height}. */
    private static int[] pixelSize(String path, String exifOrientation) {
        int w = BitmapUtil.getBitmapOfWidth(path);
        int h = BitmapUtil.getBitmapOfHeight(path);
        int rotate = rotationOf(path, exifOrientation);
        if (rotate == 90 || rotate == 270) return new int[]{h, w};
        return new int[]{w, h};
    }

    /**
     * Degrees a photo must turn: from the given orientation (EXIF code 3/6/8, or degrees), else
     * (none given, or not a number) from the file's EXIF data.
     */
    private static int rotationOf(String path, String exifOrientation) {
        // The value given may be an EXIF code or plain degrees, and one switch handles both: "6"
        // gives 90, "180" gives 180. A missing value or text such as "abc" falls back to the
        // file's tag.
        int code = -1;
        if (exifOrientation != null) {
            try {
                code = Integer.parseInt(exifOrientation.trim());
            } catch (NumberFormatException e) {
                code = -1;
            }
        }
        if (code < 0 && path != null) {
            try {
                code = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                code = -1;
            }
        }
        switch (code) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case 90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case 180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case 270:
                return 270;
            // Mirrored orientations (2, 4, 5, 7) and unknown values give no turn.
            default:
                return 0;
        }
    }

    /** The first picture frame with no photo, in book order. */
    private ImageFrameTag firstEmptyFrame() {
        // User frames count too, and book order means covers are searched first.
        for (PageModel page : allEditData) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if (frame.getImage() == null) return frame;
            }
        }
        return null;
    }

    private ImageFrameTag findFrameById(String elementId) {
        if (elementId == null) return null;
        for (PageModel page : allEditData) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if (elementId.equals(frame.getElementId())) return frame;
            }
        }
        return null;
    }

    /** The size (pt) of the frame being filled, for the quality check: {width, height}. */
    private float[] qualityFrameSize() {
        // The selected frame wins over the target; with neither, ThemeManager's base frame size is
        // used.
        ImageFrameTag frame = mSelectImageFrame != null ? mSelectImageFrame : findFrameById(targetImageFrameId);
        if (frame != null) {
            return new float[]{NumberUtils.stringToFloat(frame.getRealWidth()), NumberUtils.stringToFloat(frame.getRealHeight())};
        }
        return new float[]{themeManager.getBaseImageFrameWidth(), themeManager.getBaseImageFrameHeight()};
    }

    // ---------------------------------------------------------------- faces and smart placement

    public void initFaceDetector() {
        if (faceDetector == null) faceDetector = new FaceDetector();
        // The cancel flag is reset on every init, so a run started after a cancel goes ahead.
        faceDetectorCanceled = false;
    }

    public FaceDetector getFaceDetector() {
        if (faceDetector == null) initFaceDetector();
        return faceDetector;
    }

    /** Stops faceDetectorProcess after the page being worked on. */
    public void cancelFaceDetector() {
        faceDetectorCanceled = true;
    }

    /**
     * Fits the photos of every page to the faces found in them, page after page. Progress is
     * pages done of all pages; the result is a TaskResult, -1 when cancelled.
     */
    public void faceDetectorProcess(final Activity activity, final TaskListener listener) {
        initFaceDetector();
        // A snapshot of the page list, so pages added or removed during the run do not shift it.
        final ArrayList<PageModel> pages = new ArrayList<>(allEditData);
        // An array so the anonymous listener can advance the index.
        final int[] index = {0};
        if (listener != null) listener.onTaskStart();
        final TaskListener next = new CompletionListener() {
            @Override
            public void onTaskComplete(Object result) {
                // Each page's completion moves on to the next; for 3 pages progress reports 1/3,
                // 2/3, 3/3 and then completion.
                index[0]++;
                if (listener != null) listener.onProgressUpdate(index[0], pages.size(), result);
                // Cancel is checked only after a page finishes, so the page in progress completes
                // and no further page starts.
                if (faceDetectorCanceled) {
                    TaskResult canceled = new TaskResult();
                    canceled.setResultCode(-1);
                    canceled.setMsg("취소되었습니다.");
                    if (listener != null) listener.onTaskComplete(canceled);
                } else if (index[0] < pages.size()) {
                    // Passes this same listener, chaining the pages one at a time.
                    faceDetector.setImageFaceDetector(activity, BookEditor.this, pages.get(index[0]), this);
                } else if (listener != null) {
                    listener.onTaskComplete(new TaskResult());
                }
            }
        };
        if (pages.isEmpty()) {
            if (listener != null) listener.onTaskComplete(new TaskResult());
            return;
        }
        faceDetector.setImageFaceDetector(activity, this, pages.get(0), next);
    }

    /**
     * Smart placement: groups the picked photos into pages by time (SelectionManager and the
     * story), gives each group a page skin with as many frames, fills the pages, and puts the
     * set-aside photos into cover, prolog and epilog. The result is a TaskResult (-1 failed).
     */
    public void smartProcess(final Activity activity, final TaskListener listener) {
        new AsyncTask<Void, Integer, TaskResult>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) listener.onTaskStart();
            }

            @Override
            protected TaskResult doInBackground(Void... voids) {
                // Grouping decides how many pages there are and which photos each takes; a
                // negative result ends the task with it.
                TaskResult result = imageManager.grouppingImageList(BookEditor.this, smartGoodsOption, mTimeLineStory);
                if (result.getResultCode() < 0) return result;
                Hashtable<Integer, ArrayList<ImageInfo>> groups = imageManager.getSmartGroupingImageList();
                int size = imageManager.getSmartPageSize();
                ArrayList<PageModel> pages = new ArrayList<>();
                // Page skins start again from the first for the new pages.
                themeManager.setPageCreateIdx(0);
                for (int i = 0; i < size; i++) {
                    ArrayList<ImageInfo> photos = groups.get(i);
                    // Empty groups are skipped, so the book can have fewer pages than groups.
                    if (photos == null || photos.isEmpty()) continue;
                    PageModel page = smartPage(photos.size(), result);
                    if (page == null) {
                        result.setResultCode(-1);
                        // A message already set by a failed layout load is kept.
                        if (result.getMsg() == null) result.setMsg("사진 " + photos.size() + "장을 넣을 페이지를 찾지 못했습니다.");
                        return result;
                    }
                    fillPhotos(page, photos);
                    pages.add(page);
                    // Progress uses the group index, so skipped groups still move it forward.
                    publishProgress(i + 1, size);
                }
                ArrayList<ImageInfo> rest = imageManager.getNotGropingImage();
                ArrayList<ImageInfo> aside = rest != null ? new ArrayList<>(rest) : new ArrayList<ImageInfo>();
                // Photos that were not grouped fill covers, then prologs, then epilogs, each kind
                // taking what the previous one left.
                for (ArrayList<PageModel> kind : new ArrayList[]{coverEditData, prologEditData}) {
                    for (PageModel page : kind) aside = fillPhotos(page, aside);
                }
                for (PageModel page : epilogEditData) aside = fillPhotos(page, aside);
                // Inner pages are replaced only once all were built, so a failure above leaves the
                // book's pages and its cover, prolog and epilog photos untouched.
                pageEditData.clear();
                pageEditData.addAll(pages);
                imgAddRemoveControl = null;
                refreshAllEditData();
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) listener.onProgressUpdate(values[0], values[1], null);
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                if (listener != null) listener.onTaskComplete(result);
            }
        }.execute();
    }

    /**
     * A page for count photos: the theme's next page skin with the layout catalog's layout for
     * that many frames (split over the two sides); without a layout, a theme page skin that has
     * that many frames. Null when neither exists.
     */
    private PageModel smartPage(int count, TaskResult result) {
        int priorCode = result.getResultCode();
        String priorMsg = result.getMsg();
        // Example: 5 photos ask for a layout with 3 frames on one side and 2 on the other ((5+1)/2
        // and 5/2).
        Skin layout = layoutXMLObj != null
                ? LayoutSkinFinder.findLayoutProcess(layoutXMLObj, "page", (count + 1) / 2, count / 2) : null;
        if (layout != null) {
            // The page comes from the next theme skin and then takes the layout's frames; a failed
            // layout load falls through to the theme skins.
            PageModel page = newPageFrom(themeManager.getEditPageSkin(), "page");
            EditStructure structure = page != null ? loadSkinStructure(layout, result) : null;
            if (structure != null) {
                page.setLayout(structure, layout.getId());
                page.refreshImageFrameList();
                return page;
            }
        }
        ArrayList<PageEntry> set = themeManager.getCurrentPageSet();
        if (set != null) {
            for (PageEntry entry : set) {
                // Only an exact frame-count match is taken, the first one in the set.
                if (entry != null && entry.getSkinTagObj() != null && entry.getSkinTagObj().getFrameCount() == count) {
                    // The result's earlier code and message are restored, so a failed layout load
                    // does not fail the whole smart build.
                    result.setResultCode(priorCode);
                    result.setMsg(priorMsg);
                    return newPageFrom(entry, "page");
                }
            }
        }
        return null;
    }

    /** Fills the page's empty picture frames with photos in order; returns the photos left over. */
    private ArrayList<ImageInfo> fillPhotos(PageModel page, ArrayList<ImageInfo> photos) {
        int next = 0;
        // Filled frames and user frames are skipped, and the leftover list is a new copy. Example:
        // 5 photos into a page with 3 empty theme frames return the last 2.
        page.refreshImageFrameList();
        for (ImageFrameTag frame : page.getImageFrameList()) {
            if (next >= photos.size()) break;
            if (frame.getImage() != null || frame.isUserCustom()) continue;
            ImageInfo photo = photos.get(next++);
            frame.setImage(newPicture(photo.srcPath(), photo.getExifOrientation(), frame));
        }
        return new ArrayList<>(photos.subList(next, photos.size()));
    }

    /** Crops every frame of the group like this one (ID photos). */
    public void matchGroupCoordAndRotate(ImageFrameTag frame) {
        PageModel page = pageOf(frame);
        if (page != null) page.matchGroupCoordAndRotate(frame);
    }

    // ---------------------------------------------------------------- title and author

    /** Reads the title and author from the book's @title and @author text frames. */
    public void loadBookTitleAndAuthor() {
        // Later frames overwrite earlier ones, so the last @title frame in book order wins; a null
        // value leaves the field as it is.
        for (TextFrameTag frame : textFrames()) {
            String macro = frame.getMacro();
            String value = frame.getText() != null ? frame.getText().getValue() : null;
            if (MACRO_TITLE.equalsIgnoreCase(macro) && value != null) bookTitle = value;
            else if (MACRO_AUTHOR.equalsIgnoreCase(macro) && value != null) bookAuthor = value;
        }
    }

    /** Writes the title (@title and the spine, @seneka) and author (@author) into the pages. */
    public void updateBookTitleAndAuthor() {
        for (TextFrameTag frame : textFrames()) {
            String macro = frame.getMacro();
            if (frame.getText() == null || macro == null) continue;
            // @seneka also takes the title.
            if ((MACRO_TITLE.equalsIgnoreCase(macro) || MACRO_SENEKA.equalsIgnoreCase(macro)) && bookTitle != null) {
                frame.getText().setValue(bookTitle);
            } else if (MACRO_AUTHOR.equalsIgnoreCase(macro) && bookAuthor != null) {
                frame.getText().setValue(bookAuthor);
            }
        }
        for (PageModel page : allEditData) {
            if (bookTitle != null) page.setBookTitle(bookTitle);
            if (bookAuthor != null) page.setBookAuthor(bookAuthor);
        }
    }

    private ArrayList<TextFrameTag> textFrames() {
        ArrayList<TextFrameTag> frames = new ArrayList<>();
        // Before the first refresh allEditData is empty, so the kind lists are joined instead.
        ArrayList<PageModel> pages = allEditData.isEmpty() ? allKinds() : allEditData;
        for (PageModel page : pages) {
            ArrayList<DrawTag> tags = page.getDrawTags();
            if (tags == null) continue;
            for (DrawTag tag : tags) {
                if (tag instanceof TextFrameTag) frames.add((TextFrameTag) tag);
            }
        }
        return frames;
    }

    private ArrayList<PageModel> allKinds() {
        ArrayList<PageModel> pages = new ArrayList<>(coverEditData);
        pages.addAll(prologEditData);
        pages.addAll(pageEditData);
        pages.addAll(epilogEditData);
        return pages;
    }

    private boolean existMacro(String macro) {
        for (TextFrameTag frame : textFrames()) {
            // Ignores case. A frame without a macro never matches, because the non-null argument
            // is the receiver.
            if (macro.equalsIgnoreCase(frame.getMacro())) return true;
        }
        return false;
    }

    public boolean isExistTitleMacro() {
        return existMacro(MACRO_TITLE);
    }

    public boolean isExistAuthorMacro() {
        return existMacro(MACRO_AUTHOR);
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String title) {
        this.bookTitle = title;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String author) {
        this.bookAuthor = author;
    }

    /** Input limits from the config's textInputLimit options (0: none given). */
    public int getmTitleInputLimit() {
        return DesignUtils.getTextInputLimit("title", configXMLObj);
    }

    public int getmAuthorInputLimit() {
        return DesignUtils.getTextInputLimit("author", configXMLObj);
    }

    public int getmSenekaInputLimit() {
        return DesignUtils.getTextInputLimit("seneka", configXMLObj);
    }

    public int getmDefaultInputLimit() {
        return DesignUtils.getTextInputLimit("default", configXMLObj);
    }

    public FontManager getTypeFaceLoader() {
        if (typeFaceLoader == null) typeFaceLoader = new FontManager(appContext);
        return typeFaceLoader;
    }

    // ---------------------------------------------------------------- backup, print count, misc

    /** Keeps a copy of every page to go back to (restoreEditData) when detail editing is cancelled. */
    public void backupEditData() {
        for (PageModel page : allEditData) page.backupEditData();
    }

    public void restoreEditData() {
        for (PageModel page : allEditData) {
            // Only pages with a backup are restored; pages added since then keep their edits.
            if (page.getBackupObj() != null) page.restoreEditData();
        }
        imgAddRemoveControl = null;
    }

    /** Copies of the whole product to print (kept on the pages; at least 1). */
    public int getPrintCount() {
        // Read from the first page tag of the current page, else of the book's first page.
        PageModel page = currentPage != null ? currentPage : (allEditData.isEmpty() ? null : allEditData.get(0));
        if (page == null) return 1;
        return Math.max(1, page.getPrintCount(0));
    }

    public void savePrintCount(int count) {
        // Any value below 1 becomes 1, and every page gets the same value.
        int value = Math.max(1, count);
        for (PageModel page : allEditData) page.setPrintCount(0, value);
    }

    public AppStorage getLocalStorageManager() {
        return localStorage;
    }

    /** Opens the photo picker for the selected picture frame (request code 1). */
    public void goSimpleImageSelectActivity(Activity activity) {
        DrawTag tag = selectedTag();
        // A selected picture frame becomes the frame being filled, and the target, before the
        // picker opens.
        if (tag instanceof ImageFrameTag) setmSelectImageFrame((ImageFrameTag) tag);
        ImageFrameTag frame = mSelectImageFrame;
        if (activity == null || frame == null) return;
        Intent intent = new Intent(activity, Sbook2AlbumSelectorActivity2.class);
        // The picker receives the frame's real width and height.
        intent.putExtra(BookEditController.INTENT_KEY_SELECT_FRAME_W, NumberUtils.stringToFloat(frame.getRealWidth()));
        intent.putExtra(BookEditController.INTENT_KEY_SELECT_FRAME_H, NumberUtils.stringToFloat(frame.getRealHeight()));
        activity.startActivityForResult(intent, 1);
    }

    // ---------------------------------------------------------------- save

    private File savedXmlFile;
    private CompletionCallback saveCallback;

    /**
     * Saves the book for the cart: writes its belrarel XML (all pages, BelrarelExporter) and a
     * JPEG preview of every page, copies the picked photos with thumbnails (ImageCopyTask), then
     * uploads them (CartUploadTask, whose next task sends the edit data and previews). The cart
     * chain ends by telling its context, which hands the result to callback (notifySaveComplete).
     */
    public void save(final Activity activity, final CompletionCallback callback) {
        // Kept in a field because the cart chain reports through SaveContext later, not to this
        // call.
        this.saveCallback = callback;
        // Photos of a saved book that have arrived are selected, so they are copied and uploaded
        // too.
        selectFetchedPictures();
        new AsyncTask<Void, Void, TaskResult>() {
            final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(activity);

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("저장 중..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected TaskResult doInBackground(Void... voids) {
                return writeBook(activity);
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (result.getResultCode() < 0) {
                    DialogHelper.resultDialog(activity, result.getMsg(), null).show();
                    return;
                }
                final GlobalConfig config = (GlobalConfig) appContext;
                // Photos are copied with thumbnails only after the XML and the previews were
                // written.
                new ImageCopyTask(imageManager.toImgObjList(), config, false, false, activity, new CompletionListener() {
                    @Override
                    public void onTaskComplete(Object data) {
                        TaskResult copied = (TaskResult) data;
                        if (copied.getResultCode() < 0) {
                            DialogHelper.resultDialog(activity, copied.getMsg(), null).show();
                            return;
                        }
                        // The cart steps end by telling a CompletionCallback context (CartNextTask).
                        new CartUploadTask(new SaveContext(activity), config).execute();
                    }
                }).execute();
            }
        }.execute();
    }

    /** The saving activity, as the context the cart upload reports its end to. */
    private class SaveContext extends ContextWrapper implements CompletionCallback {
        SaveContext(Activity activity) {
            super(activity);
        }

        @Override
        public void complete(Object data) {
            notifySaveComplete(data);
        }
    }

    /**
     * Writes book.xml (temp folder, "save") and preview_NNN.jpg (where the cart's savecartupdate
     * takes its previews from); result code -1 with a message on failure.
     */
    private TaskResult writeBook(Context context) {
        TaskResult result = new TaskResult();
        // The macro frames take the current title and author before export.
        updateBookTitleAndAuthor();
        File dir = new File(localStorage.getAbsolute_dir_temp(), "save");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            result.setResultCode(-1);
            result.setMsg("저장 폴더를 만들 수 없습니다.");
            return result;
        }
        EditStructure book = bookStructure();
        if (book == null) {
            result.setResultCode(-1);
            result.setMsg("저장할 페이지가 없습니다.");
            return result;
        }
        // The editor number is set statically on Book before the export.
        album.config.Book.setEditorNum(editorNum);
        String publisher = configXMLObj != null && configXMLObj.getSite() != null ? configXMLObj.getSite().getId() : null;
        String configString = configXMLObj != null ? configXMLObj.getXmlStringData() : null;
        String xml = new BelrarelExporter(context).toXML(book, publisher, configString, false);
        if (xml == null) {
            result.setResultCode(-1);
            result.setMsg("편집 데이터를 XML로 만들지 못했습니다.");
            return result;
        }
        File xmlFile = new File(dir, "book.xml");
        File previewDir = new File(localStorage.getAbsolute_dir_temp_thumb(), CartNextTask.PREVIEW_DIR);
        // Old previews are deleted first, so a book that shrank leaves no stale preview_NNN files
        // behind.
        File[] old = previewDir.listFiles();
        if (old != null) for (File file : old) file.delete();
        previewDir.mkdirs();
        try {
            writeFile(xmlFile, xml.getBytes("UTF-8"));
            for (int i = 0; i < allEditData.size(); i++) {
                // The page at index 4 becomes preview_004.jpg; Locale.US keeps the digits ASCII.
                File preview = new File(previewDir, String.format(java.util.Locale.US, "preview_%03d.jpg", i));
                writePreview(context, allEditData.get(i), preview);
            }
        } catch (IOException e) {
            result.setResultCode(-1);
            result.setMsg("저장 실패 : " + e.getMessage());
            return result;
        }
        // Set only after everything was written.
        savedXmlFile = xmlFile;
        return result;
    }

    /** One structure holding every page in book order (a copy; the pages are not touched). */
    private EditStructure bookStructure() {
        // The first non-empty page's structure supplies the book-level data. Its page list is
        // emptied, and one deep copy of each page's first page tag is added, set to the page's
        // kind and its skin id.
        EditStructure book = null;
        for (PageModel page : allEditData) {
            EditStructure structure = page.getEditStructure();
            // Empty pages are left out, so the saved book can hold fewer pages than allEditData.
            if (structure == null || structure.emptyPage()) continue;
            if (book == null) {
                book = (EditStructure) ObjectCopyUtil.deepCopy(structure);
                book.getBook().getPageTags().clear();
            }
            PageTag tag = (PageTag) ObjectCopyUtil.deepCopy(structure.getPage(0));
            tag.setType(page.getType());
            if (page.getSkinTagObj() != null) tag.setmSkinID(page.getSkinTagObj().getId());
            book.getBook().getPageTags().add(tag);
        }
        return book;
    }

    private static boolean writePreview(Context context, PageModel page, File file) throws IOException {
        RectF size = page.getPageSize();
        float width = 800f, height = 800f;
        if (size != null && size.width() > 0 && size.height() > 0) {
            // The longer side becomes 800 px; a 600 x 400 page gives 800 x 533.33.
            float scale = 800f / Math.max(size.width(), size.height());
            width = size.width() * scale;
            height = size.height() * scale;
        }
        Bitmap bitmap = page.toBitmap(context, width, height);
        if (bitmap == null) return false;
        OutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90; the stream is closed and the bitmap recycled even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return true;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** The book's belrarel XML written by the last save (what a book's savecartupdate sends), or null. */
    public File getSavedXmlFile() {
        return savedXmlFile;
    }

    /**
     * Writes the saved book's XML again once its photos are in the cart: each photo's picture
     * gets the address its upload was given (uploadedUrls: copy name -> [source, thumbnail]) as
     * its preview, from which a reopened work fetches it (an SNS photo, sent as its original, also
     * the original's size). Returns the file, or null on failure.
     */
    public File writeCartXml(Context context, HashMap<String, String[]> uploadedUrls) {
        EditStructure book = bookStructure();
        // The XML is rebuilt from the pages as they are now, not read back from the file.
        if (savedXmlFile == null || book == null) return null;
        HashMap<String, UploadImage> uploads = ((GlobalConfig) appContext).getUploadImageList();
        for (PageTag page : book.getBook().getPageTags()) {
            for (DrawTag tag : page.getDrawTags()) {
                ImageTag2 image = tag instanceof ImageFrameTag ? ((ImageFrameTag) tag).getImage()
                        : tag instanceof ImageTag2 ? (ImageTag2) tag : null;
                // The photo's file name finds its upload record, and the record's copy name finds
                // the uploaded addresses; the first of those, the source, becomes the preview.
                UploadImage upload = image != null && uploads != null ? uploads.get(image.getFileName()) : null;
                String[] urls = upload != null ? uploadedUrls.get(upload.getCopyFileName()) : null;
                if (urls != null && urls.length > 0) image.setPreview(urls[0]);
                // A photo with an SNS link also gets the original's pixel size.
                if (urls != null && getSnsImageManager().getLink(image.getFileName()) != null) {
                    image.setSrc_width(String.valueOf(getSnsImageManager().getOriginalImageWidth(image.getFileName())));
                    image.setSrc_height(String.valueOf(getSnsImageManager().getOriginalImageHeight(image.getFileName())));
                }
            }
        }
        String publisher = configXMLObj != null && configXMLObj.getSite() != null ? configXMLObj.getSite().getId() : null;
        String configString = configXMLObj != null ? configXMLObj.getXmlStringData() : null;
        String xml = new BelrarelExporter(context).toXML(book, publisher, configString, false);
        if (xml == null) return null;
        try {
            // Overwrites the file written by the last save.
            writeFile(savedXmlFile, xml.getBytes("UTF-8"));
        } catch (IOException e) {
            return null;
        }
        return savedXmlFile;
    }

    /** The end of the cart chain: hands its result to the save's callback, once. */
    private void notifySaveComplete(Object result) {
        CompletionCallback callback = saveCallback;
        // Cleared before the call, so a second report from the chain is ignored.
        saveCallback = null;
        if (callback != null) callback.complete(result);
    }
}
