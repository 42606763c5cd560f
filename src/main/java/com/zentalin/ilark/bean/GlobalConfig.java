/*
 * Application subclass that holds app-wide editing-session state and starts the Kakao SDK.
 * onCreate stores the application in a static context and initialises KakaoSDK with an adapter.
 * That adapter's config returns the static context and whatever setCurrentActivity last stored.
 * The instance fields together describe one editing session: editor number, config and theme
 * objects, album data, upload images and editor controls. They are reached through getters and
 * setters, and init resets most of them. editorNum drives the isXxxEditor tests and
 * getEditorControl's choice of control.
 */
package com.zentalin.ilark.bean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import com.zentalin.ilark.activities.fullscreen.QualityChecker;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;

import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.SkinCatalog;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.mediastore.AlbumManager;
import app.storage.AppStorage;
import app.base.core.type.SnsType;
import app.util.BitmapUtil;
import app.photo.editor.util.EditorStateHolder;
import app.photo.core.common.control.EditorControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GlobalConfig extends Application {
    public final static boolean IMAGE_BUFFER_MODE = false;

    public final static boolean WEBALBUM_DEV_MODE = false;

    /**
     * Static and set in onCreate, so it is null before the Application has been created.
     */
    private static Context globalContext;
    /**
     * Static; changed only through setCurrentActivity. The Kakao adapter reports it as the top
     * activity.
     */
    private static Activity currentActivity;
    private boolean editMode=false;
    /**
     * Read by equlEditorType; init sets it back to null.
     */
    private UrlSchemeParam urlSchemeParam;
    /**
     * Stays 0 until setConfigXMLObj or setUploadLimitResoution sets it. With 0, overLimitPixel
     * reports every image as over the limit, since even a 1x1 image has sides greater than 0.
     */
    private int uploadLimitResolution=0; //업로드 리밋 설정 pixel 값.
    /**
     * Keyed by file path, which is the key removeUploadFile looks up.
     */
    private HashMap<String, UploadImage> uploadImageList = new HashMap<String, UploadImage>();  //업로드 이미지 리스트를 생성한다.
    private AlbumConfig configXml;
    private SkinCatalog themeXml;
    private String editorNum;
    private String storageId;
    private int maxImageSelectCnt;
    private PrintOption allPrintOption;
    private String configXmlUrl;
    /**
     * Both start at 0. init resets scale but leaves onePtToPxScale as it is.
     */
    private float scale = 0, onePtToPxScale = 0;
    private String configJson;
    private PrintEditorControl printEditorControl;
    private QualityChecker qualityOption;
    private EditStructure qualityLowBase;
    private boolean network = true;
    private PrintPropertyOption printsPropertyOption;
    private AlbumInfo lastSelectAlbum;
    /**
     * Returned by reference from getActivities and never cleared by init.
     */
    private HashMap<String, Activity> activities = new HashMap<String, Activity>();
    private int cartCount;
    /**
     * NONE is the starting value, and init restores it.
     */
    private SnsType lastSelectSnsType = SnsType.NONE;
    private BookEditor bookControl;
    /**
     * Null until setAlbumList is called and null again after init, so readers of getAlbumList must
     * handle null.
     */
    private ArrayList<AlbumInfo> albumList = null;
    /**
     * Maps a source folder to its file list. isExistFileList treats a folder mapped to null as
     * absent.
     */
    private HashMap<String, ArrayList<AlbumFile>> albumFiles = new HashMap<String, ArrayList<AlbumFile>>();
    /**
     * Created eagerly with this application as both arguments. init sets it to null, and
     * getCrImgLoader builds a fresh one on the next access.
     */
    private AlbumManager crImgLoader = new AlbumManager(this, this);
    private boolean objectControlMode = false;
    /**
     * Starts at 1.0f and is not changed by init.
     */
    private float rendererScaleFactorCopy = 1.0f;
    private int selectFrameCount = 0;
    private boolean enableFaceDetector = false;
    private boolean enableShowFaceDetectorDialog = false;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getGlobalApplicationContext() {
        return globalContext;
    }

    /**
     * Case-insensitive substring test on the package name, so "com.zentalin.stopbook" gives true. A
     * null context gives false.
     */
    public static boolean isStopbook(Context c){
        if (c == null) {
            return false;
        }
        String name = c.getPackageName();
        if(name.toLowerCase().indexOf("stopbook") > -1){
            return true;
        }else{
            return false;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Calls listener.onTaskStart on the caller's thread. A background AsyncTask then makes sure
     * the temp and temp-thumbnail folders exist and deletes the entries directly inside each.
     * onTaskComplete(null) is then called from onPostExecute, which runs on the main thread.
     */
    public void clearTempFloder(final AppStorage appStorage, final TaskListener listener){
        listener.onTaskStart();
        AsyncTask<Void, Void, Void> clearFileTask = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void[] p1){
                File tempDir = new File(appStorage.getAbsolute_dir_temp());
                File thumbDir = new File(appStorage.getAbsolute_dir_temp_thumb());
                ArrayList<File> fodler = new ArrayList<File>();
                fodler.add(tempDir);
                fodler.add(thumbDir);
                for (File folder : fodler) {
                    // A folder that does not exist is created and not scanned, since it has
                    // nothing to delete.
                    if(!folder.exists()) {
                        folder.mkdir();
                    }else{
                        File dir = folder;
                        File[] tempFiles = dir.listFiles();
                        if (tempFiles.length > 0) {
                            for (File tempFile : tempFiles) {
                                if (tempFile.exists())
                                    tempFile.delete();
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result){
                listener.onTaskComplete(null);
            }
        };
        clearFileTask.execute();
    }


    /**
     * True only when a URL-scheme param is set, its editor type is non-null and that type equals
     * editorNum ignoring case. For example, "3010" against editorNum "3010" gives true. A null
     * editorNum gives false, because equalsIgnoreCase(null) returns false.
     */
    public boolean equlEditorType(){
        boolean result = false;
        if(urlSchemeParam!= null){
            String editorType = urlSchemeParam.getEditorType();
            if(editorType!= null ){
                if(editorType.equalsIgnoreCase(editorNum)){
                    result = true;
                }
            }
        }
        return result;
    }

    public HashMap<String, Activity> getActivities() {
        return activities;
    }

    public HashMap<String, ArrayList<AlbumFile>> getAlbumFiles() {
        return albumFiles;
    }


    public ArrayList<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public PrintOption getAllPrintOption() {
        return allPrintOption;
    }

    public BookEditor getBookControl() {
        return bookControl;
    }

    public int getCartCount() {
        return cartCount;
    }

    public String getConfigJSON(){
        return configJson;
    }

    public AlbumConfig getConfigXMLObj() {
        return configXml;
    }

    public PrintPropertyOption getConfigXMLPrintsPropertyOptionObj(){
        return printsPropertyOption;
    }

    public String getConfigXMLUrl() {
        return configXmlUrl;
    }

    /**
     * Rebuilds the loader when init has cleared it, so callers never receive null from here.
     */
    public AlbumManager getCrImgLoader() {
        if (crImgLoader == null) {
            crImgLoader = new AlbumManager(this, this);
        }
        return crImgLoader;
    }

    /**
     * Returns the print control when editorNum is "3010" and the book control for any other value,
     * including null. Either control may be null if it was never set or init has run.
     */
    public EditorControl getEditorControl() {
        if (isPrintEditor())
            return this.printEditorControl;
        return this.bookControl;
    }

    public String getEditorNum() {
        return editorNum;
    }

    public ArrayList<DateItem> getImgList() {
        return imgList;
    }

    public AlbumInfo getLastSelectAlbumObj() {
        return lastSelectAlbum;
    }

    public SnsType getLastSelectSnsType() {
        return lastSelectSnsType;
    }

    public int getMaxImageSelectCnt() {
        return maxImageSelectCnt;
    }

    public float getOnePtToPx_scale() {
        return onePtToPxScale;
    }

    public PrintEditorControl getPrintEditorControl() {
        return printEditorControl;
    }

    public float getRendererScaleFactorCopy() {
        return rendererScaleFactorCopy;
    }

    public float getScale() {
        return scale;
    }

    public String getSelectImgFilePath() {
        return selectImgFilePath;
    }

    public int getSelectImgPos() {
        return selectImgPos;
    }

    public String getStoraegeID() {
        return storageId;
    }

    public SkinCatalog getThemeXMLObj() {
        return themeXml;
    }

    public HashMap<String, UploadImage> getUploadImageList() {
        return uploadImageList;
    }

    public int getUploadLimitResoution() {
        return uploadLimitResolution;
    }

    public UrlSchemeParam getUrlSchemeParamObj(){
        return urlSchemeParam;
    }

    public EditStructure getmQualityLowBaseObj() {
        return qualityLowBase;
    }

    public QualityChecker getmQulitiLow() {
        return qualityOption;
    }

    public int getmSelectFrameCount() {
        return selectFrameCount;
    }

    /**
     * Starts a fresh editing session by clearing the session fields and finally resetting
     * EditorStateHolder. These fields keep their values through init: cartCount, configJson,
     * printsPropertyOption, onePtToPxScale, rendererScaleFactorCopy, selectFrameCount and the
     * activities map.
     */
    public void init() {
        this.enableShowFaceDetectorDialog = false;
        this.lastSelectAlbum = null;
        urlSchemeParam = null;
        maxImageSelectCnt = 0;
        configXmlUrl = null;
        configXml= null;
        themeXml = null;
        // After clearing, the map is replaced with a new one. A caller still holding the old
        // reference sees an empty map that this class no longer uses.
        if (uploadImageList != null) {
            uploadImageList.clear();
            uploadImageList = new HashMap<String, UploadImage>();
        }

        scale = 0;
        this.network = true;
        this.editorNum = null;
        this.storageId = null;
        allPrintOption = null;
        printEditorControl = null;
        qualityOption = null;
        qualityLowBase = null;
        uploadLimitResolution = 0;
        this.albumList = null;
        // Cleared in place, so a map obtained earlier from getAlbumFiles, or passed to
        // setAlbumFiles, is emptied as well.
        albumFiles.clear();
        this.bookControl = null;
        this.lastSelectSnsType = SnsType.NONE;
        // Only a request to the runtime, which may ignore it.
        System.gc();

        imgList = null;
        // -1 marks that no image is selected. Before the first init the field holds Java's default
        // of 0.
        selectImgPos = -1;
        selectImgFilePath = null;
        crImgLoader = null;
        editMode = false;
        objectControlMode = false;
        enableFaceDetector = false;
        EditorStateHolder.init();
    }

    /**
     * Uses configXml as it is at call time, so the config object should be set first. After init
     * it is null.
     */
    public void initPrintEditControl(Context context) {
        printEditorControl = new PrintEditorControl(configXml, context);
    }

    /**
     * False when no print property option has been set.
     */
    public boolean isAutoRotate() {
        if (printsPropertyOption != null) {
            return printsPropertyOption.isAutoRotate();
        } else {
            return false;
        }
    }

    /**
     * True for "3050" or "3051". isVariablePageBookEditor tests only "3051".
     */
    public boolean isBookEditor() {
        return "3050".equals(editorNum) || "3051".equals(editorNum);
    }

    public boolean isCalendarEditor() {
        return "3060".equals(editorNum);
    }

    public boolean isEditMode() { return editMode ;}

    public boolean isEnableFaceDetector() {
        return enableFaceDetector;
    }

    public boolean isEnableShowFaceDetectorDialog() {
        return enableShowFaceDetectorDialog;
    }

    /**
     * Both conditions are needed because a folder can be present as a key with a null list.
     */
    public boolean isExistFileList(String srcFolder){
        return (albumFiles.containsKey(srcFolder) && albumFiles.get(srcFolder) != null);
    }

    public boolean isIDPhotoEditor() {
        return "3030".equals(editorNum);
    }

    public boolean isMultiFancyEditor() {
        boolean result = false;
        if ("3041".equals(editorNum)) {
            result = true;
        }
        return result;
    }

    public boolean isNewwork() {
        return this.network;
    }

    public boolean isObjectControlMode() {
        return objectControlMode;
    }

    public boolean isPrintEditor() {
        return "3010".equals(editorNum);
    }

    public boolean isSmartPhotobookEditor() {
        return "3054".equals(editorNum);
    }

    /**
     * Same substring test as the static isStopbook, applied to this application's own package
     * name.
     */
    public boolean isStopbook(){
        String name = getPackageName();
        if(name.toLowerCase().indexOf("stopbook") > -1){
            return true;
        }else{
            return false;
        }
    }

    public boolean isVariablePageBookEditor() {
        return "3051".equals(editorNum);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before KakaoSDK.init so the adapter's getApplicationContext already returns this
        // application if the SDK asks for it during init.
        globalContext = this;
        KakaoSDK.init(new KakaoSdkAdapter());
    }

    /**
     * Gives the SDK fixed session settings: all Kakao login types, no webview timer, non-secure
     * mode, individual approval and saved form data.
     */
    private static class KakaoSdkAdapter extends KakaoAdapter{

        @Override
        public  ISessionConfig getSessionConfig(){

            return  new  ISessionConfig () {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        /**
         * Application이 가지고 있는 정보를 얻기 위해 구현해야 한다 (Context, 그 외)
         *
         * @return Application Configuration
         */
        @Override
        public  IApplicationConfig getApplicationConfig () {
            return  new  IApplicationConfig() {

                @Override
                public Context getApplicationContext () {

                    // Reads the static set in onCreate, not a value captured when the adapter was
                    // built.
                    return GlobalConfig.getGlobalApplicationContext();
                }

                // Returns null until some activity calls setCurrentActivity.
                public Activity getTopActivity(){
                    return GlobalConfig.getCurrentActivity();
                };
            };
        }
    }

    /**
     * True when either side is strictly greater than the limit. With a limit of 2000, 2500x1500 is
     * over and 2000x2000 is not.
     */
    public boolean overLimitPixel(int width, int height){
        return (width > uploadLimitResolution || height > uploadLimitResolution);
    }

    /**
     * Reads both dimensions from the file through BitmapUtil, then applies the same strict
     * comparison as the size-based overload.
     */
    public boolean overLimitPixel(String path){
        int width = BitmapUtil.getBitmapOfWidth(path);
        int height = BitmapUtil.getBitmapOfHeight(path);
        return (width > uploadLimitResolution || height > uploadLimitResolution);
    }

    /**
     * A null path or a path that is not in the map leaves the list unchanged.
     */
    public void removeUploadFile(String removeFilePath){
        if (removeFilePath != null) {
            if(uploadImageList.containsKey(removeFilePath)) uploadImageList.remove(removeFilePath);
        }
    }


    public void setAlbumFiles(HashMap<String, ArrayList<AlbumFile>> albumFiles) {
        this.albumFiles = albumFiles;
    }

    public void setAlbumList(ArrayList<AlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public void setAllPrintOption(PrintOption allPrintOption) {
        this.allPrintOption = allPrintOption;
    }

    public void setBookControl(BookEditor bookControl) {
        this.bookControl = bookControl;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    public void setConfigJSON(String configJson){
        this.configJson = configJson;
    }

    /**
     * Also derives uploadLimitResolution from the config's storage upload limit. If configXml or
     * any link in that chain is null, the NullPointerException is caught and printed, and the
     * previous limit stays in force.
     */
    public void setConfigXMLObj(AlbumConfig configXml) {
        this.configXml = configXml;
        try {
            uploadLimitResolution = configXml.getStorage().getUploadLimit().getResoultion();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setConfigXMLPrintsPropertyOptionObj(PrintPropertyOption printsPropertyOption){
        this.printsPropertyOption  = printsPropertyOption;
    }

    public void setConfigXMLUrl(String configXmlUrl) {
        this.configXmlUrl = configXmlUrl;
    }

    public void setEditMode(boolean editMode) { this.editMode = editMode;}

    public void setEditorNum(String editorNum) {
        this.editorNum = editorNum;
    }

    public void setEnableFaceDetector(boolean enableFaceDetector) {
        this.enableFaceDetector = enableFaceDetector;
    }

    public void setEnableShowFaceDetectorDialog(boolean enableShowFaceDetectorDialog) {
        this.enableShowFaceDetectorDialog = enableShowFaceDetectorDialog;
    }

    public void setImgList(ArrayList<DateItem> imgList) {
        this.imgList = imgList;
    }

    public void setIsNewwork(boolean network){
        this.network = network;
    }

    public void setLastSelectAlbumObj(AlbumInfo lastSelectAlbum) {
        this.lastSelectAlbum = lastSelectAlbum;
    }

    public void setLastSelectSnsType(SnsType lastSelectSnsType) {
        this.lastSelectSnsType = lastSelectSnsType;
    }

    public void setMaxImageSelectCnt(int maxImageSelectCnt) {
        this.maxImageSelectCnt = maxImageSelectCnt;
    }

    public void setObjectControlMode(boolean objectControlMode) {
        this.objectControlMode = objectControlMode;
    }

    public void setOnePtToPx_scale(float onePtToPxScale) {
        this.onePtToPxScale = onePtToPxScale;
    }

    public void setPrintEditorControl(PrintEditorControl printEditorControl) {
        this.printEditorControl = printEditorControl;
    }

    public void setRendererScaleFactorCopy(float rendererScaleFactorCopy) {
        this.rendererScaleFactorCopy = rendererScaleFactorCopy;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSelectImgFilePath(String selectImgFilePath) {
        this.selectImgFilePath = selectImgFilePath;
    }

    public void setSelectImgPos(int selectImgPos) {
        this.selectImgPos = selectImgPos;
    }

    public void setStoraegeID(String storageId) {
        this.storageId = storageId;
    }

    public void setThemeXMLObj(SkinCatalog themeXml) {
        this.themeXml = themeXml;
    }

    /**
     * Overrides the limit that setConfigXMLObj derived; whichever of the two runs last decides the
     * value.
     */
    public void setUploadLimitResoution(int uploadLimitResoution) {
        this.uploadLimitResolution = uploadLimitResoution;
    }

    public void setUrlSchemeParamObj(UrlSchemeParam urlSchemeParam){
        this.urlSchemeParam = urlSchemeParam;
    }

    public void setmQualityLowBaseObj(EditStructure qualityLowBase) {
        this.qualityLowBase = qualityLowBase;
    }

    public void setmQulitiLow(QualityChecker qualityOption) {
        this.qualityOption = qualityOption;
    }

    public void setmSelectFrameCount(int selectFrameCount) {
        this.selectFrameCount = selectFrameCount;
    }

    /**
     * True when editorNum is "3051", "3041" or "3054".
     */
    public boolean supportPageAddRemove() {
        return (isVariablePageBookEditor() || isMultiFancyEditor() || isSmartPhotobookEditor());
    }

    /**
     * Declared at the end but used like the other session fields; init resets all three.
     */
    private ArrayList<DateItem> imgList;
    // 이미지 리스트 중에 선택이 된 것.
    private int selectImgPos;
    private String selectImgFilePath;
}
