/*
 * Runs a calendar book editor on top of BookEditor, where each inner page belongs to one calendar
 * month and the cover, prolog and epilog are picked by year. The constructor reads a "year-month"
 * start date from the config, and buildPageSet and distributeSkinsByStart later turn those start
 * fields into pageEditData and the cover, prolog and epilog lists using the themeManager's skins.
 * A theme change (asynchronous changeTheme, or synchronous setTheme) loads and parses the new
 * theme's skin groups and replaces the current page set and skins. changeTheme also rebuilds the
 * pages, moves the old frame images and per-page draw lists onto them, and removes images that
 * found no frame. startYearList offers the start months that still leave minPageSize months of
 * skins.
 */
package app.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import album.config.AlbumConfig;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import app.calendar.pagetype.CalendarPageType;
import app.editor.page.model.PageEntry;
import app.editor.page.model.PageModel;
import app.mediastore.error.SearchException;
import app.mediastore.error.ThumbnailException;
import app.printconfig.BelrarelException;
import belrarel.download.ResDownloadManager;

import com.zentalin.ilark.bean.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class CalendarBook extends BookEditor {
    /**
     * Year policy read from the config: 2 puts cover and prolog in the start year and epilog in
     * the next, 1 puts all three in the start year, and any other value, including the default 0
     * kept when reading fails, follows the start-month rule in distributeSkinsByStart.
     */
    private int calcYearPolicy = 0;
    /**
     * Expected as "year-month"; the constructor splits it on "-" into startYear and startMonth,
     * and setStartYearDate rebuilds it in the same form.
     */
    private String calendarStartDate;	// 기간설정
    private String startYear;		// 기간설정
    private String startMonth;		// 기간설정

    public CalendarBook(Context context, String skinSetId,
                        boolean newWork, AlbumConfig configXML,
                        SkinCatalog theme, EditStructure structure) {
        super(context, skinSetId, newWork, configXML, theme, structure);

        // If the product object is missing, the NullPointerException is swallowed and the start
        // fields stay null, so later parsing in buildPageSet or distributeSkinsByStart fails with
        // a -1 result instead of crashing here.
        try { calendarStartDate = getConfigXMLObj().getProduct().getCarenderStartDate();} catch(NullPointerException e) {}
        try { calcYearPolicy = getConfigXMLObj().getCalcYearPolicy();} catch(Exception e) {}

        if(!TextUtils.isEmpty(calendarStartDate)) {
            // Only the first two parts are used, so a trailing day part is ignored; with fewer
            // than two parts startYear and startMonth remain unset.
            String[] dates = calendarStartDate.split("-");
            if(dates != null && dates.length>1) {
                startYear = dates[0]; startMonth = dates[1];
            }
        }

        enablePageMove = false; setEnableObejctControl(true); setEnableAddIconAndFramesToPrologEpilog(true);
    }

    /**
     *  시작 년, 월을 중심으로 달력용 skin들을 cover, prolog, epilog로 분류한다.
     * 이때 정책에 따라 사용할 수 없는 역월데이터를 가진 skin들은 분류시 제외한다.
     */
    private TaskResult distributeSkinsByStart(String startYear, String startMonth){
        // The result keeps its default code unless the start year or month fails to parse; skins
        // whose calDate is missing or not numeric are skipped silently rather than reported.
        TaskResult resultCode = new TaskResult();
        int year,
                month;
        int coverCalDateYear,
                prologCalDateYear,
                epilogCalDateYear;
        try{
            year = Integer.parseInt(startYear);
            month = Integer.parseInt(startMonth);
        } catch(NumberFormatException ex) {
            resultCode.setResultCode(-1);
            resultCode.setMsg("오류 : 시작 년월 설정을 확인 바랍니다. startYear : "+startYear+",  startMonth : "+startMonth);
            return resultCode;
        }


        // Worked example for the default policy, with start year Y: a start month of 7 or later
        // gives cover Y+1, prolog Y+1, epilog Y+1, while a start month of 3 gives cover Y, prolog
        // Y, epilog Y+1.
        if( calcYearPolicy == 2) {
            coverCalDateYear = year;
            prologCalDateYear = year;
            epilogCalDateYear = year + 1;
        } else if( calcYearPolicy == 1) {
            coverCalDateYear = year;
            prologCalDateYear = year;
            epilogCalDateYear = year;
        } else {
            if(month>=7) coverCalDateYear = year + 1;
            else coverCalDateYear = year;
            prologCalDateYear = coverCalDateYear;
            epilogCalDateYear = year + 1;
        }

        // The lists are emptied first because rebuildSkinLists calls this again after a theme
        // change, and without clearing the old skins would remain alongside the new ones.
        coverEditData.clear();
        prologEditData.clear();
        epilogEditData.clear();

        ArrayList<PageEntry> mCoverList = themeManager.getCurrentCovers();
        ArrayList<PageEntry> mPrologList = themeManager.getCurrentPrologs();
        ArrayList<PageEntry> mEpilogList = themeManager.getCurrentEpilogs();

        // Three parallel arrays indexed 0 cover, 1 prolog, 2 epilog: skins[idx] is filtered by the
        // required year year2[idx] and the matches go into edits[idx].
        ArrayList<PageEntry> skins[] = new ArrayList[3];
        skins[0] = mCoverList;
        skins[1] = mPrologList;
        skins[2] = mEpilogList;
        int[] year2 = new int[]{coverCalDateYear, prologCalDateYear, epilogCalDateYear};
        ArrayList<PageModel> edits[] = new ArrayList[3];
        edits[0] = coverEditData; edits[1] = prologEditData; edits[2] = epilogEditData;

        for(int idx=0; idx<skins.length; idx++) {
            ArrayList<PageEntry> skinList = skins[idx];
            // A category with no skin list is skipped, leaving its edit list empty.
            if(skinList == null) continue;
            for(PageEntry pageEntry:skinList) {
                try {
                    // Every skin whose calDate parses to exactly the required year is added, so a
                    // category can receive several pages; a null skin or unparsable calDate throws
                    // into the empty catch and is skipped.
                    if (Integer.parseInt(pageEntry.getSkinTagObj().getCalDate()) == year2[idx]) {
                        edits[idx].add(new PageModel(pageEntry.getSkinTagObj(),pageEntry.getmBelrarelXMLObj(), pageEntry.getSkinTagObj().getType()));
                    }
                } catch(Exception e){}
            }
        }

        return resultCode;
    }



    /**
     * 최초 pageEditData를 생성
     * startYear, startMonth, size 만큼 생성한다.
     */
    private TaskResult buildPageSet(String skinSetId, String startYear, String startMonth, int size) {
        // Fills pageEditData month by month from the start year and month for size months, taking
        // the required number of skins per month from the current page set; on any failure it
        // returns -1 with a message.
        TaskResult resultCode = new TaskResult();
        int year, month;
        try{
            year = Integer.parseInt(startYear);
            month = Integer.parseInt(startMonth);
        } catch(NumberFormatException ex) {
            resultCode.setResultCode(-1);
            resultCode.setMsg("오류 : 시작 년월 설정을 확인 바랍니다. startYear : "+startYear+",  startMonth : "+startMonth);
            return resultCode;
        }

        // The existing list is reused and emptied, so pages from an earlier build never mix with
        // the new month sequence.
        if( pageEditData == null) pageEditData = new ArrayList<>();
        else if(pageEditData.size()>0) pageEditData.clear();

        themeManager.setPageCreateIdx(0);

        ArrayList<PageEntry> pageList = themeManager.getCurrentPageSet();
        // Without a page set no month can match, so this fails before touching the calendar range.
        if(pageList == null || pageList.size()<1) {
            resultCode.setResultCode(-1);
            resultCode.setMsg("오류 : 테마셋이 구성되지 않았습니다. 커버를 ㅇ차 ");
            return resultCode;
        }

        if(!themeManager.isValidYearMonthCaldate()) {
            resultCode.setResultCode(-1);
            resultCode.setMsg("오류 : caldate가 유효하지 않습니다. skinsetId : "+(skinSetId == null ? "":skinSetId));
            return resultCode;
        }

        // Number of skins each month must contribute; the scan for a month stops as soon as this
        // many are added.
        int totalSidePerMonth = themeManager.calendarSideCount();

        // endYearMonth is an exclusive bound, size months after the start; e.g. start month 11 of
        // year Y with size 3 builds months 11 and 12 of Y and month 1 of Y+1, and stops when the
        // working month reaches month 2 of Y+1.
        YearMonth workingMonth = new YearMonth(year, month);
        YearMonth endYearMonth = new YearMonth(year, month);
        for(int page=0; page<size; page++) endYearMonth.nextMonth();
        boolean isDone;
        PageEntry lastEntry;
        CalendarPageType calendarPageType;
        while(true) {
            isDone = false;
            int countPerMonth = 0;
            lastEntry = null;
            // Entries are taken in page-set order, and only those whose calDateYearMonth integer
            // equals the working month's year*100+month qualify.
            for (PageEntry pageEntry : pageList) {
                try {
                    if (Integer.parseInt(pageEntry.getSkinTagObj().calDateYearMonth()) != workingMonth.yearMonth()) continue; // found call date matche page
                } catch(Exception e) {continue;}
                try {
                    pageEditData.add(new PageModel(pageEntry.getSkinTagObj(), pageEntry.getmBelrarelXMLObj(), "page"));
                    countPerMonth++; lastEntry = pageEntry;
                    if(totalSidePerMonth==countPerMonth) {
                        isDone = true;
                        break;
                    }
                } catch(Exception e) {lastEntry = pageEntry; continue;}
            }

            // A month with fewer matching skins than required ends the whole build; pages already
            // added for earlier months stay in pageEditData.
            if(isDone == false) {
                resultCode.setResultCode(-1);
                resultCode.setMsg("달력의 skin을 찾지 못했습니다. "+workingMonth.yearMonth());
                break;
            }

            // The count decides the expected layout: one side means type A, two sides type B,
            // anything else NONE, and the last matched skin must declare that same type; e.g. with
            // two sides per month the second matching skin must be type B.
            calendarPageType = CalendarPageType.NONE;
            if(countPerMonth == 1) calendarPageType = CalendarPageType.A;
            else if(countPerMonth == 2) calendarPageType = CalendarPageType.B;
            if(lastEntry.getSkinTagObj().calendarPageType()!= calendarPageType) {
                resultCode.setResultCode(-1);
                resultCode.setMsg("달력의 skin을 찾지 못했습니다. "+workingMonth.yearMonth());
                break;
            }

            workingMonth.nextMonth();
            // The check runs after advancing, so for size 1 or more exactly size months are built.
            if(workingMonth.yearMonth() == endYearMonth.yearMonth()) break;
        }

        return resultCode;
    }

    /**
     * 테마변경하는 task를 수행한다.
     *
     * @param mThemeSetId : 테마변경될 themeSetId
     */
    @Override
    public void changeTheme(final String mThemeSetId, final Activity mContext) {
        // Shows a progress dialog on the UI thread, does the theme swap and image transfer in
        // doInBackground, then reports the integer code to the Activity if it is a
        // ThemeChangeListener.
        new AsyncTask<Void,Integer,Integer>() {			// 엘범 테마 변경시..
            ProgressDialog progressDialog;
            ResDownloadManager downloadResourceUtil;

            {
                progressDialog = new ProgressDialog(mContext);
                downloadResourceUtil = new ResDownloadManager(mContext);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage( "테마를 변경하는 중..");
                progressDialog.setCancelable(false);
                if(!progressDialog.isShowing()) progressDialog.show();
            }
            @Override
            protected Integer doInBackground(Void... params) {
                int resultCode;
                AlbumConfig configXMLObj = getConfigXMLObj();
                // When true only pages of type "page" are reworked; cover, prolog and epilog
                // pages, their images and their skin lists are left as they are.
                boolean pagesOnly = themeChangePageOnly();

                // Error codes returned here: -23000 theme set not found, -1 read failure,
                // -202/-244/-247/-248 by parse exception type, -244 negative parse result, -23004
                // when a page cannot be queued for download, and -23003 when the download returns
                // non-null.
                int result = themeManager.findChangeThemeset(mThemeSetId,false);
                if(result != 0) {
                    return -23000;
                }

                HashMap<String, ArrayList<PageEntry>> themePages = themeManager.getChangeThemeSet();
                // Keys are copied into a list so both later loops walk the groups in one fixed
                // order.
                Set<String> keys = themePages.keySet();
                Iterator<String> iter = keys.iterator();
                ArrayList<String> themePageKeys = new ArrayList<>();
                while(iter.hasNext()) {
                    themePageKeys.add(iter.next());
                }
                for(String key:themePageKeys) {
                    ArrayList<PageEntry> pages = themePages.get(key);
                    // Every group is read and parsed before the current skins and page set are
                    // replaced, so a failure here returns without those replacements.
                    int readResult = themeManager.readBelrarelXmlString(pages);
                    if(readResult<0) {
                        return -1;
                    }
                    int parseResult;
                    try {
                        parseResult = themeManager.parseBelrarelCurrentPageSet(pages);
                    } catch (SearchException e) {
                        resultCode = -202;
                        e.printStackTrace();
                        return resultCode;
                    } catch (IOException e) {
                        resultCode = -244;
                        e.printStackTrace();
                        return resultCode;
                    } catch (XmlPullParserException e) {
                        resultCode = -244;
                        e.printStackTrace();
                        return resultCode;
                    } catch (ThumbnailException e) {
                        resultCode = -247;
                        e.printStackTrace();
                        return resultCode;
                    } catch (BelrarelException e) {
                        resultCode = -248;
                        e.printStackTrace();
                        return resultCode;
                    }
                    if(parseResult<0) {
                        return -244;
                    }
                }

                if(pagesOnly == false){
                    ArrayList<PageEntry> skins = new ArrayList<>();
                    for(String key:themePageKeys) {
                        if(key == null) continue;
                        if(!key.equalsIgnoreCase("page")) {
                            ArrayList<PageEntry> pages = themePages.get(key);
                            for(PageEntry pageEntry:pages) skins.add(pageEntry);
                        }
                    }
                    themeManager.setCurrentSkins(skins);
                }
                // The "page" group becomes the new page set even when pagesOnly is true.
                themeManager.setCurrentPageSet(themePages.get("page"));


                // images collects, per page type, the images of non-custom frames on the existing
                // pages; isUsedThemeImage marks each as unplaced (false) until it is put into a
                // new frame, and entries still false at the end are deleted.
                HashMap<String, ArrayList<ImageTag2>> images = new HashMap<String, ArrayList<ImageTag2>>();
                HashMap<ImageTag2, Boolean> isUsedThemeImage = new HashMap<ImageTag2, Boolean>();
                if(pagesOnly == false) {
                    images.put("cover", new ArrayList<ImageTag2>());
                    images.put("prolog", new ArrayList<ImageTag2>());
                    images.put("epilog", new ArrayList<ImageTag2>());
                }
                images.put("page", new ArrayList<ImageTag2>());
                // pageIdx counts every position in allEditData, including null and skipped pages,
                // so the draw lists saved under it can be restored by the same index later.
                int pageIdx = -1;

                SparseArrayCompat<ArrayList<DrawTag>> OCStacks = new SparseArrayCompat<>();
                loadBookTitleAndAuthor();

                for(PageModel page:allEditData) {
                    pageIdx++;
                    if(page == null) continue;
                    if(pagesOnly && "page".equalsIgnoreCase(page.getType()) == false) {
                        continue;
                    }
                    page.refreshImageFrameList();
                    ArrayList<ImageFrameTag> frames = page.getImageFrameList();
                    String key="";

                    // Any type other than cover, prolog or epilog is collected in the "page"
                    // bucket.
                    if(page.getType().equalsIgnoreCase("cover")) key = "cover";
                    else if(page.getType().equalsIgnoreCase("prolog")) key = "prolog";
                    else if(page.getType().equalsIgnoreCase("epilog")) key = "epilog";
                    else key = "page";

                    for(ImageFrameTag frame:frames) {
                        // User custom frames are skipped, so their images are neither moved to the
                        // new pages nor deleted.
                        if(frame.isUserCustom()) continue;
                        int imageFramePos = page.getImageFramePos(frame);
                        if(page.existImage(imageFramePos)) {
                            ImageTag2 removedImage = frame.getImage();
                            images.get(key).add(removedImage);
                            isUsedThemeImage.put(frame.getImage(), false);

                        }
                    }
                    // The page's getOCList(true) list is kept by position so it can be added back
                    // onto whatever page occupies that position after the rebuild.
                    ArrayList<DrawTag> OCDrawTags = page.getOCList(true);
                    if(OCDrawTags != null) {
                        OCStacks.append(pageIdx, OCDrawTags);
                    }
                }

                // Refills cover, prolog and epilog lists from the new skins through
                // distributeSkinsByStart with the stored start year and month.
                if( pagesOnly == false) {
                    rebuildSkinLists();
                }

                setupEditStructure_page(pageEditData.size());

                // Download failures are only recorded in failed; image transfer and draw-list
                // restore still run, and the code is returned at the end.
                int failed = 0;
                for(PageModel page:allEditData) {
                    if(page == null) continue;
                    EditStructure editObj = page.getEditStructure();
                    Skin skinObj = page.getSkinTagObj();
                    if(editObj == null || skinObj == null) continue;
                    if(downloadResourceUtil.addDownloadList(skinObj, editObj, configXMLObj)!= 0) {
                        failed = -23004; break;
                    }
                }
                // The download runs only if every page was queued; any non-null return value is
                // treated as failure.
                if(failed == 0 && downloadResourceUtil.download() != null) {
                    failed = -23003;
                }

                HashMap<String, ArrayList<PageModel>> dExt = new HashMap<>();
                if(pagesOnly == false) {
                    dExt.put("cover", coverEditData);
                    dExt.put("prolog", prologEditData);
                    dExt.put("epilog", epilogEditData);
                }
                dExt.put("page", pageEditData);

                // Within each type, collected images fill the new pages' frames in sequence: e.g.
                // three images and new pages with two frames each put images 0 and 1 on the first
                // page and image 2 in the first frame of the second page. Images beyond the last
                // frame stay unplaced.
                for(String type:dExt.keySet()) {
                    if(pagesOnly && "page".equalsIgnoreCase(type)==false) continue;
                    ArrayList<ImageTag2> removedImageList = images.get(type);
                    int objIdx = 0;
                    ArrayList<PageModel> objList = dExt.get(type);
                    for(PageModel page:objList) {
                        if(removedImageList.size() <= objIdx) break;
                        if(page == null) continue;
                        page.refreshImageFrameList();
                        ArrayList<ImageFrameTag> frames = page.getImageFrameList();
                        for(ImageFrameTag frame:frames) {
                            if(removedImageList.size() <= objIdx) break;
                            ImageTag2 image = removedImageList.get(objIdx);
                            addImage(image, frame);
                            isUsedThemeImage.put(image, true);
                            objIdx++;
                        }
                    }
                }

                // Saved draw lists are added back by index into allEditData, then each list and
                // the map are cleared.
                for(int idx=0; idx<allEditData.size(); idx++) {
                    PageModel page = allEditData.get(idx);
                    if(page == null) continue;
                    if(OCStacks.get(idx) != null){
                        page.addDrawElement(OCStacks.get(idx));
                        OCStacks.get(idx).clear();
                    }
                }
                OCStacks.clear();

                // 지울 이미지를 설정한다.
                Iterator<ImageTag2> iterator = isUsedThemeImage.keySet().iterator();
                if(iterator != null) {
                    for(; iterator.hasNext();) {
                        ImageTag2 image = iterator.next();
                        boolean used = isUsedThemeImage.get(image);
                        if(used == false) {
                            String imageKey = image.getFileName();
                            if(imageKey != null) {
                                imageManager.removeMultiple(imageKey);
                            }
                        }
                    }
                }

                // The title and author loaded before the rebuild are written back onto the new
                // pages.
                if(bookTitle != null || bookAuthor != null) updateBookTitleAndAuthor();
                // The theme id is switched even when a download code is returned; only the earlier
                // read and parse failures leave it unchanged.
                themeSetId = mThemeSetId;
                resultCode = failed;
                return resultCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                // The same code is passed as both listener arguments.
                if ( mContext instanceof ThemeChangeListener) {
                    ((ThemeChangeListener)mContext).themeChangeTaskListener(result, result);
                }
            }

        }.execute();
    }

    @Override
    public void downloadEditDataResource(boolean lcdMode) {
        // One PageEntry is built for every non-null page, pairing its skin with the skin's parent
        // template (null when the skin is null) and the page's edit structure, and the flattened
        // list is handed to DownloadTasks.
        ArrayList<PageEntry> downList = new ArrayList<>();

        if(allEditData != null) {
            for( PageModel model : allEditData ) {
                if(model != null) {
                    Skin skin = model.getSkinTagObj();
                    PodTemplate template = null;
                    if(skin != null) template = skin.getParent();
                    PageEntry pageEntry = new PageEntry(skin, template);
                    pageEntry.setmBelrarelXMLObj(model.getEditStructure());
                    downList.add(pageEntry);
                }
            }
        }

        ArrayList<ArrayList<PageEntry>> downTasks = new ArrayList<>();
        downTasks.add(downList);

        ArrayList<PageEntry> downTemplates = new ArrayList<>();
        for(ArrayList<PageEntry> singleTasks:downTasks)   {
            for(PageEntry pageEntry:singleTasks) downTemplates.add(pageEntry);
        }
        AlbumConfig configXMLObj = getmConfigXMLObj();
        DownloadTasks.runCreateDownloadListTask(configXMLObj, downTemplates);
    }

    /**
     * 로딩된 skinList로 표지 내지를 구성한다.
     */
    @Override
    public void findPageSet() {
        themeManager.findCalendarTheme(skinSetId);
    }

    /**
     * 해당 index의 페이지의 pageLabel(페이지 Label저장된 Array 반환)
     * @param index : 페이지번호
     * @return 0 : 년도,		1: 월
     */
    @Override
    public String[] getPageLabelArray(int index, boolean isBindPage) {
        // Both labels default to empty strings, which is also what is returned when the index is
        // out of range, the page is null or its skin is missing.
        String[] label = new String[2];
        label[0] = ""; 	label[1] = "";
        try{
            PageModel page = allEditData.get(index);
            String type = page.getType();
            if(type != null) {
                if( type.equals("cover")) {
                    label[0] = "커버"; label[1] = label[0];}
                else if( type.equals("prolog")) {
                    label[0] = "프롤로그"; label[1] = label[0];}
                else if( type.equals("epilog")) {
                    label[0] = "에필로그"; label[1] = label[0]; }
                else {
                    // The caldate string is read as digits: the first four are the year and the
                    // next two the month, each with its Korean suffix; strings of five characters
                    // or fewer leave both labels empty.
                    String caldate = page.getSkinTagObj().calDateYearMonth();
                    String year="", month="";
                    if( caldate != null && caldate.length()>5) {
                        year = caldate.substring(0, 4)+"년";
                        month =caldate.substring(4, 6)+"월";
                    }
                    label[0] = year; label[1] = month;
                }
            }
        } catch(Exception e){}
        return label;
    }



    @Override
    public int getPageTotalCount() {
        // Only the month pages, as counted by getmRealBaseSize, without the cover, prolog and
        // epilog pages that getTotalCount adds.
        return (getmRealBaseSize());
    }

    @Override
    public int getTotalCount() {
        return (getPageTotalCount()
                +coverEditData.size()
                +prologEditData.size()
                +epilogEditData.size());	}

    @Override
    protected void rebuildSkinLists() {
        // Uses the stored start fields; any error result from the distribution is dropped.
        distributeSkinsByStart(startYear, startMonth);
    }

    @Override
    protected void createBlankPages(int size) {
        // The size argument is not used here; minPageSize months are built, and a failure is only
        // stored in errorResult, not returned.
        TaskResult result = buildPageSet(skinSetId, startYear, startMonth, minPageSize);
        if(result.getResultCode()<0) {
            this.errorResult = result;
        }
    }

    @Override
    public void refreshPageLabel() {
        for(PageModel page:coverEditData) {
            page.setmLabel("커버", "커버");
        }
        for(PageModel page:prologEditData) {
            page.setmLabel("프롤로그", "프롤로그");
        }
        for(PageModel page:epilogEditData) {
            page.setmLabel("에필로그", "에필로그");
        }

        for(PageModel page:pageEditData) {
            // Uses the same year/month labeling as getPageLabelArray, but a page whose skin is
            // null throws here instead of getting empty labels.
            String caldate = page.getSkinTagObj().calDateYearMonth();
            String year="", month="";
            if( caldate != null && caldate.length()>5) {
                year = caldate.substring(0, 4)+"년";
                month =caldate.substring(4, 6)+"월";
            }
            page.setmLabel(year, month);
        }
    }

    /**
     * Only updates the fields; pages are not rebuilt, and the new start takes effect in later
     * calls that read them, such as buildPageSet, distributeSkinsByStart and startYearList.
     */
    public void setStartYearDate(String year, String month) {
        startYear = year; startMonth = month;
        calendarStartDate = year+"-"+month;
    }

    @Override
    public int setTheme(String themeSetId, ResDownloadManager downloadResourceUtil) {

        int result = themeManager.findChangeThemeset(themeSetId,false);
        if(result != 0) return -23000;

        HashMap<String, ArrayList<PageEntry>> themePages = themeManager.getChangeThemeSet();
        Set<String> keys = themePages.keySet();
        Iterator<String> iter = keys.iterator();
        ArrayList<String> themePageKeys = new ArrayList<>();
        while(iter.hasNext()) {
            themePageKeys.add(iter.next());
        }
        for(String key:themePageKeys) {
            ArrayList<PageEntry> pages = themePages.get(key);
            int readResult = themeManager.readBelrarelXmlString(pages);
            if(readResult<0) {
                return -1;
            }
            int parseResult;
            try {
                parseResult = themeManager.parseBelrarelCurrentPageSet(pages);
            } catch (SearchException e) {
                e.printStackTrace();
                return -202;
            } catch (IOException e) {
                e.printStackTrace();
                return -244;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return -244;
            } catch (ThumbnailException e) {
                e.printStackTrace();
                return -247;
            } catch (BelrarelException e) {
                e.printStackTrace();
                return -248;
            }
            if(parseResult<0) {
                return -244;
            }
        }

        AlbumConfig configXMLObj = getConfigXMLObj();
        // A queueing failure returns -23004 before the current page set or skins are replaced.
        for(String key:themePageKeys) {
            ArrayList<PageEntry> pages = themePages.get(key);
            if(pages == null) continue;
            for(PageEntry pageEntry:pages) {
                if(pageEntry == null) continue;
                EditStructure editObj = pageEntry.getmBelrarelXMLObj();
                Skin skinObj = pageEntry.getSkinTagObj();
                if(editObj == null || skinObj == null) continue;
                if( downloadResourceUtil.addDownloadList(skinObj, editObj, configXMLObj)!= 0) {
                    return -23004;
                }
            }
        }

        ArrayList<PageEntry> skins = new ArrayList<>();
        for(String key:themePageKeys) {
            if(key == null) continue;
            if(!key.equalsIgnoreCase("page")) {
                ArrayList<PageEntry> pages = themePages.get(key);
                for(PageEntry pageEntry:pages) skins.add(pageEntry);
            }
        }
        themeManager.setCurrentPageSet(themePages.get("page"));
        themeManager.setCurrentSkins(skins);
        this.themeSetId = themeSetId;
        return 0;
    }

    @Override
    public int setupEditStructure(EditStructure mRealEditObj) {
        if(themeManager == null) {
            return -1;
        }
        if(newWork == true) {
            TaskResult result = buildPageSet(skinSetId, startYear, startMonth, minPageSize);
            if(result.getResultCode()!=0) {
                errorResult = result;
                return -200;
            }
            // Cover, prolog and epilog lists are filled only after the month pages are built
            // successfully.
            rebuildSkinLists();
        } else {
            if (mRealEditObj == null) {
                return -3;
            }
            if (setupPagesFromStructure(mRealEditObj) < 0) {
                return -4;
            }
            updateBookTitleAndAuthor();
        }
        if(pageEditData.size()<1) return -2;
        refreshAllEditData();

        return 0;
    }

    /**
     * Lists every start month from the current startYear/startMonth up to the latest start that
     * still fits minPageSize months before the theme's maximum caldate; returns null when no
     * maximum is known, the start is past that limit, or the start fields do not parse.
     */
    public Vector<YearMonth> startYearList() {
        int maxYearMonth = themeManager.getMaxYearMonth();
        Log.d("calendar", "MaxYearMonth : "+maxYearMonth);
        if(maxYearMonth<1) return null;
        String caldate = String.valueOf(maxYearMonth);
        if(caldate == null || caldate.length()<=5) return null;
        int year;
        int month;
        try{
            year = Integer.parseInt(caldate.substring(0,4));
            month = Integer.parseInt(caldate.substring(4, 6));
            int startYearValue = Integer.parseInt(startYear);
            int startMonthValue = Integer.parseInt(startMonth);

            YearMonth rangeStart = new YearMonth(startYearValue, startMonthValue);
            YearMonth rangeMax = new YearMonth(year, month);
            // A non-positive minPageSize is replaced by 12 and the field keeps the new value.
            if(minPageSize<1) minPageSize = 12;
            // The latest start is the maximum moved back minPageSize months and forward one; e.g.
            // maximum month 12 of year Y+1 with 12 pages gives month 1 of Y+1, whose twelve months
            // end exactly at the maximum. With minPageSize 1 the maximum itself is the limit.
            if(minPageSize>1) {
                for(int i=0; i<minPageSize;i++) {
                    rangeMax.prevMonth();
                }
                rangeMax.nextMonth();
            }

            int yearMonthRangeStart = rangeStart.yearMonth();
            int yearMonthRangeMax = rangeMax.yearMonth();
            Log.d("calendar", "rangeStart : "+ yearMonthRangeStart +" / rangeMax : "+ yearMonthRangeMax+"/ offset : "+minPageSize);
            if(yearMonthRangeStart > yearMonthRangeMax) {
                Log.d("dev", " startYearList 생성 오류 : 시작년월이 범위보다 큼");
                return null;
            }

            Vector<YearMonth> yearMonthVec = new Vector<YearMonth>();
            // Both ends are included, and each entry is a new YearMonth because rangeStart keeps
            // changing.
            while( rangeStart.yearMonth() <= yearMonthRangeMax) {
                Log.d("calendar", "year : "+rangeStart.getYear()+" / month "+rangeStart.getMonth());
                yearMonthVec.add(new YearMonth(rangeStart.getYear(), rangeStart.getMonth()));
                rangeStart.nextMonth();
            }
            return yearMonthVec;
        }catch(Exception e) {
            return null;
        }

    }

    /**
     * Mutable calendar month used as a cursor; nextMonth and prevMonth change it in place, so
     * copies are needed when a value must be kept.
     */
    public static class YearMonth {
        int year;
        int month;

        public YearMonth(int year, int month) {
            this.year = year; this.month = month;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        /**
         * Rolls over at the year end: month 12 of year Y becomes month 1 of Y+1.
         */
        public void nextMonth() {
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }

        /**
         * Rolls back at the year start: month 1 of year Y becomes month 12 of Y-1.
         */
        public void prevMonth() {
            month--;
            if(month < 1){
                month = 12;
                year--;
            }
        }

        /**
         * Encodes as year*100+month, e.g. month 3 of year Y gives Y*100+3; with months in 1..12
         * integer order matches calendar order, and the value matches the parsed calDateYearMonth
         * strings compared in buildPageSet.
         */
        public int yearMonth() {
            return (year*100+month);
        }

    }
}
