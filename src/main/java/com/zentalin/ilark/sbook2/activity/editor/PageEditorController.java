/*
 * Keeps an editor's ViewPager, its front/total/lear page-label TextViews and two arrow views in
 * step with a list of PageModel pages. The constructors hold the activity, pager, editor, arrows,
 * page list and data source through WeakReference and register pageChangeListener on the pager.
 * setAdapter must run after construction: it builds the ImageGridAdapter that most renderer and
 * navigation helpers read. On each page selection the listener hides the arrows once, writes that
 * page's labels, clears element selection on renderers, records the indices, tells the BookEditor
 * which page is current and asks the hosting activity to refresh.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity.PreviewMode;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView.WorkMode;
import com.zentalin.ilark.sbook2.view.SwifeViewPager;
import com.zentalin.stopbook.R;

import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.editor.page.model.PageModel;
import app.render.element.ElementRenderer;
import app.render.element.PageRenderer;
import album.config.DrawTag;
import app.book.core.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 편집 화면의 ViewPager 쪽 이동과 쪽 레이블을 관리한다.
 */
public class PageEditorController {
    /**
     * Weakly held so the activity and its views can be collected while this controller is still
     * reachable; get() may then return null.
     */
    private WeakReference<ViewPager> pagerRef;
    private WeakReference<View> firstArrowRef;
    private WeakReference<View> secondArrowRef;
    /**
     * One array per label role; each setter writes the same text to every non-null TextView in its
     * array, so several views can mirror one label.
     */
    private TextView[] totalPageLabels;
    private TextView[] learPageLabels;
    private TextView[] frontPageLabels;
    /**
     * Loaded once by the constructors and shared by both arrow views in invisibleArrowButton.
     */
    private Animation arrowInvisibleAnimation;
    private WeakReference<Activity> activityRef;
    private WeakReference<BookEditor> editAdapterRef;
    /**
     * The page list the pager shows. It is held weakly, so it stays readable only while another
     * owner keeps a strong reference; setItems replaces it.
     */
    private WeakReference<ArrayList<PageModel>> itemsRef;
    /**
     * Created only in setAdapter, so it is null before then. currentRendererView,
     * invalidateCurrentRenderer, removeAllBitmap and selectElement use it without a null check and
     * need setAdapter to have run.
     */
    private ImageGridAdapter adapter;
    private WeakReference<BookEditController> dataSourceRef;

    /**
     * Set on the first page selection, so the arrow-hiding animation plays once per controller.
     */
    private boolean arrowsHidden;

    /**
     * Both indices start at 0 and change only while pageSelectEnabled is true.
     */
    private int previousPageIndex;
    private int currentPageIndex;

    /**
     * When false, onPageSelected still writes the labels but skips renderer clearing, index
     * tracking, setCurrentPage and the refreshUI call.
     */
    private boolean pageSelectEnabled = true;

    /**
     * Replaced by setAdapter's argument and passed into the new adapter there.
     */
    private PreviewMode previewMode = PreviewMode.DOUBLE;

    /**
     * Only applied when setAdapter creates the adapter, so set it before calling setAdapter.
     */
    private boolean showTargetImageFrame = false;

    public static final int PAGEMARGIN_NORMAL = 30;

    /**
     * Fills itemsRef from the editor's getAllEditDataStructres list; itemsRef stays null when
     * editAdapter is null.
     */
    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView[] frontPageLabels, TextView[] totalPageLabels,
                                TextView[] learPageLabels, BookEditController dataSource) {
        activityRef = new WeakReference<Activity>(activity);
        pagerRef = new WeakReference<ViewPager>(pager);
        editAdapterRef = new WeakReference<BookEditor>(editAdapter);

        if (editAdapter != null) {
            itemsRef = new WeakReference<ArrayList<PageModel>>(editAdapter.getAllEditDataStructres());
        }
        firstArrowRef = new WeakReference<View>(firstbuttonView);
        secondArrowRef = new WeakReference<View>(secondButtonView);
        this.totalPageLabels = totalPageLabels;
        this.learPageLabels = learPageLabels;
        this.frontPageLabels = frontPageLabels;
        dataSourceRef = new WeakReference<BookEditController>(dataSource);

        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            // ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
            pager.setOffscreenPageLimit(0);
        }

        arrowInvisibleAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrowinvisible);
    }

    /**
     * Same as the constructor above, except isPageModel picks the list: true takes getPages, false
     * takes getAllEditDataStructres.
     */
    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView[] frontPageLabels, TextView[] totalPageLabels,
                                TextView[] learPageLabels, BookEditController dataSource, boolean isPageModel) {
        activityRef = new WeakReference<Activity>(activity);
        pagerRef = new WeakReference<ViewPager>(pager);
        editAdapterRef = new WeakReference<BookEditor>(editAdapter);

        if (editAdapter != null) {
            if (!isPageModel) {
                itemsRef = new WeakReference<ArrayList<PageModel>>(editAdapter.getAllEditDataStructres());
            } else {
                itemsRef = new WeakReference<ArrayList<PageModel>>(editAdapter.getPages());
            }
        }
        firstArrowRef = new WeakReference<View>(firstbuttonView);
        secondArrowRef = new WeakReference<View>(secondButtonView);
        this.totalPageLabels = totalPageLabels;
        this.learPageLabels = learPageLabels;
        this.frontPageLabels = frontPageLabels;
        dataSourceRef = new WeakReference<BookEditController>(dataSource);

        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            pager.setOffscreenPageLimit(0);
        }

        arrowInvisibleAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrowinvisible);
    }

    /**
     * Single-label form that wraps each TextView in a one-element array and delegates to the array
     * constructor.
     */
    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView frontPageLabel, TextView totalPageLabel,
                                TextView learPageLabel, BookEditController dataSource) {
        this(activity, pager, editAdapter, firstbuttonView, secondButtonView, new TextView[]{
                        frontPageLabel}, new TextView[]{totalPageLabel},
                new TextView[]{learPageLabel}, dataSource);
    }

    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView frontPageLabel, TextView totalPageLabel,
                                TextView learPageLabel, BookEditController dataSource, boolean isPageModel) {
        this(activity, pager, editAdapter, firstbuttonView, secondButtonView, new TextView[]{
                        frontPageLabel}, new TextView[]{totalPageLabel},
                new TextView[]{learPageLabel}, dataSource, isPageModel);
    }

    /**
     * Single-label form for a caller that supplies the page list directly.
     */
    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView frontPageLabel, TextView totalPageLabel,
                                TextView learPageLabel, BookEditController dataSource, ArrayList<PageModel> items) {

        this(activity, pager, editAdapter, firstbuttonView, secondButtonView, new TextView[]{
                        frontPageLabel}, new TextView[]{totalPageLabel},
                new TextView[]{learPageLabel}, dataSource, items);

    }

    public PageEditorController(Activity activity, ViewPager pager, BookEditor editAdapter, View firstbuttonView,
                                View secondButtonView, TextView[] frontPageLabels, TextView[] totalPageLabels,
                                TextView[] learPageLabels, BookEditController dataSource, ArrayList<PageModel> items) {
        activityRef = new WeakReference<Activity>(activity);
        pagerRef = new WeakReference<ViewPager>(pager);
        editAdapterRef = new WeakReference<BookEditor>(editAdapter);

        if (editAdapter != null) {
            // The supplied list is stored only when an editor is present; otherwise itemsRef stays
            // null.
            itemsRef = new WeakReference<ArrayList<PageModel>>(items);
        }
        firstArrowRef = new WeakReference<View>(firstbuttonView);
        secondArrowRef = new WeakReference<View>(secondButtonView);
        // With fewer than two pages there is nowhere to swipe, so both arrows are removed from
        // layout. The empty catch ignores a failure such as a null arrow view.
        if (items.size() < 2) {

            try {
                firstbuttonView.setVisibility(View.GONE);
                secondButtonView.setVisibility(View.GONE);

            } catch (Exception e) {
            }

        }
        this.totalPageLabels = totalPageLabels;
        this.learPageLabels = learPageLabels;
        this.frontPageLabels = frontPageLabels;
        this.dataSourceRef = new WeakReference<BookEditController>(dataSource);

        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            pager.setOffscreenPageLimit(0);
        }

        arrowInvisibleAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrowinvisible);
    }

    /**
     * Takes the front label from index 0 and the back label from index 1 when present, turning
     * null entries into "". Example: {"3"} sets front "3" and lear "".
     */
    private void setPageLabels(String[] pageLabels) {
        if (pageLabels == null) {
            return;
        }

        String front = pageLabels[0];
        String back = "";
        if (pageLabels.length > 1) {
            back = pageLabels[1];
        }

        if (back == null) {
            back = "";
        }

        if (front == null) {
            front = "";
        }

        setFrontPageLabel(front);
        setLearPageLabel(back);
    }

    /**
     * Registered on the pager by every constructor; only onPageSelected does work.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.d("dev", "onPageSelected : " + position);
            // Both references are read on each call because their targets can be collected between
            // selections.
            ArrayList<PageModel> dataSourceList = itemsRef.get();
            BookEditor editor = editAdapterRef.get();

            Context context = activityRef.get();
            if (!arrowsHidden) {
                invisibleArrowButton();
                arrowsHidden = true;
            }

            // Blank labels are used when the list is gone or the position lies past its end.
            String[] pageLabels = {"", ""};
            if (dataSourceList != null && dataSourceList.size() > position) {
                PageModel model = dataSourceList.get(position);
                pageLabels = model.getmLabel();
            }

            setPageLabels(pageLabels);

            //쪽번호 처리
            if (pageSelectEnabled) {
                if (adapter != null) {
                    // Selection is cleared on the renderers at previousPageIndex and at the new
                    // position, so no highlighted element is left on either page.
                    ArrayList<Integer> pageIndeces = new ArrayList<Integer>();
                    pageIndeces.add(previousPageIndex);
                    pageIndeces.add(position);

                    for (int index : pageIndeces) {
                        BookEditorRenderView view = adapter.getRenderer(index);
                        if (view != null) {
                            view.clearSelectElement();
                            view.invalidate();
                        }
                    }
                }

                // Example: with previous 0 and current 1, selecting 2 leaves previous 1 and
                // current 2.
                previousPageIndex = currentPageIndex;
                currentPageIndex = position;
                // Keeps the BookEditor's current page aligned with the pager, read from the
                // adapter rather than from the list.
                editor.setCurrentPage(adapter.getItem(currentPageIndex));

                // EditorView is checked first, so an activity implementing both interfaces
                // receives only one refreshUI call.
                if (context instanceof EditorView) {
                    ((EditorView) context).refreshUI();

                } else if (context instanceof PageRefreshListener) {
                    ((PageRefreshListener) context).refreshUI();
                }
            }

            // Runs on every selection, whether or not pageSelectEnabled is set.
            DisplayUtils.showMemoryInfo(context);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Delegates to the adapter; requires setAdapter to have run.
     */
    public BookEditorRenderView currentRendererView(int position) {
        return adapter.getRenderer(position);
    }

    /**
     * Uses the pager's own position rather than currentPageIndex, so it stays correct while page
     * selection tracking is off.
     */
    public PageModel getCurrentItem() {
        if (adapter != null) {
            return adapter.getItem(getCurrentPageIndex());
        }
        return null;
    }

    /**
     * Falls back to 0 when the pager is gone, which callers cannot tell apart from the first page.
     */
    public int getCurrentPageIndex() {
        if (pagerRef != null) {
            ViewPager pager = pagerRef.get();
            if (pager != null) {
                return pager.getCurrentItem();
            }
        }

        return 0;
    }

    public PageModel getItem(int position) {
        if (adapter != null) {
            return adapter.getItem(position);
        }
        return null;
    }

    public PreviewMode getPreviewMode() {
        return previewMode;
    }

    /**
     * Reports 0 before layout or once the pager has been collected.
     */
    public int getRenderViewPaperHeight() {
        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            return pager.getHeight();
        } else {
            return 0;
        }

    }

    /**
     * 렌더링용 페이지의 넓이를 리턴한다.
     */
    public int getRenderViewPaperWidth() {
        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            return pager.getWidth();
        } else {
            return 0;
        }

    }

    /**
     * Linear search that matches on object ID ignoring case, skipping null items. Example: IDs
     * ["a","B"] and a model with "b" gives 1. Returns -1 for a null model, a collected list or no
     * match.
     */
    public int indexAt(PageModel model) {
        ArrayList<PageModel> dataSourceList = null;
        if (itemsRef != null) {
            dataSourceList = itemsRef.get();
        }

        if (model == null || dataSourceList == null) {
            return -1;
        }

        String objectId = model.getObjectID();
        int index = 0;
        for (PageModel item : dataSourceList) {
            if (item != null && item.getObjectID().equalsIgnoreCase(objectId)) {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * Redraws only the renderer at the pager's current position; passing true also drops its
     * selected element first.
     */
    public void invalidateCurrentRenderer(boolean removeSelectElement) {
        BookEditorRenderView view = adapter.getRenderer(getCurrentPageIndex());
        if (view != null) {
            if (removeSelectElement) {
                view.clearSelectElement();
            }

            view.invalidate();
        }
    }

    /**
     * INVISIBLE keeps the arrows' layout space, unlike the GONE used by the list-taking
     * constructor.
     */
    public void invisibleArrowButton() {
        View firstButton = null;
        View secondButton = null;
        if (firstArrowRef != null) {
            firstButton = firstArrowRef.get();
        }

        if (secondArrowRef != null) {
            secondButton = secondArrowRef.get();
        }

        if (firstButton != null) {
            firstButton.startAnimation(arrowInvisibleAnimation);
            firstButton.setVisibility(View.INVISIBLE);
        }

        if (secondButton != null) {
            secondButton.setAnimation(arrowInvisibleAnimation);
            secondButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false when the pager is gone, already at the position, or throws
     * ArrayIndexOutOfBoundsException; true means a move was requested.
     */
    public boolean movePage(int position) {
        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            if (pager.getCurrentItem() == position) {
                return false;
            }
            try {
                pager.setCurrentItem(position);
                return true;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Advances one page, stopping at the list's end. Example: five pages with the pager on 4 gives
     * 5, which is not below 5, so nothing moves. The list must still be reachable whenever the
     * pager is.
     */
    public void nextPage() {
        ArrayList<PageModel> dataSourceList = null;
        if (itemsRef != null) {
            dataSourceList = itemsRef.get();
        }

        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            int position = pager.getCurrentItem() + 1;
            if (position >= dataSourceList.size()) {
                return;
            }
            try {
                pager.setCurrentItem(position);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Jumps to an absolute position, ignoring any at or beyond the list size; ViewPager clamps
     * negative positions to 0.
     */
    public void nextPage(int position) {
        ArrayList<PageModel> dataSourceList = null;
        if (itemsRef != null) {
            dataSourceList = itemsRef.get();
        }

        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            if (position >= dataSourceList.size()) {
                return;
            }
            try {
                pager.setCurrentItem(position);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No effect before setAdapter.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void prevPage() {
        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        if (pager != null) {
            int position = pager.getCurrentItem() - 1;
            if (position < -1) {
                return;
            }

            try {
                pager.setCurrentItem(position);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty catch covers a missing adapter or a renderer not yet created for the current page.
     */
    public void refreshBackgroundColor() {
        int position = getCurrentPageIndex();
        if (position > -1) {
            try {
                BookEditorRenderView rendererView = adapter.getRenderer(position);
                rendererView.refreshBackgroundColor();
            } catch (NullPointerException e) {

            }

        }
    }

    public void refreshOpacity() {
        int position = getCurrentPageIndex();
        if (position > -1) {
            try {
                BookEditorRenderView rendererView = adapter.getRenderer(position);
                rendererView.refreshBackgroundColor();
            } catch (NullPointerException e) {

            }

        }
    }

    /**
     * Does nothing before setAdapter. Otherwise it clears the shared static selection, repoints
     * itemsRef at the editor's current getAllEditDataStructres list, hands that list to the
     * adapter, forces images to reload and drops the cached image buffer before redrawing.
     */
    public void reloadAdapterDataset() {
        BookEditor editAdapter = null;
        if (editAdapterRef != null) {
            editAdapter = editAdapterRef.get();
        }

        if (adapter != null) {
            BookEditor.currentSelectElement = null;
            setItems(editAdapter.getAllEditDataStructres());

            ArrayList<PageModel> items = null;
            if (itemsRef != null) {
                items = itemsRef.get();
                adapter.setEditDataStr(items);
            }

            adapter.setReloadImage(true);
            adapter.clearCurrentImageBuffer();
            adapter.notifyDataSetChanged();
        }
    }

    public void removeAllBitmap() {
        adapter.removeAllBitmap();
    }

    /**
     * Selects the element tagged dragTag on the current page's renderer. The renderer is returned
     * even when no element matched, and null when none exists.
     */
    public BookEditorRenderView selectElement(DrawTag dragTag) {
        BookEditorRenderView rendererView = adapter.getRenderer(getCurrentPageIndex());
        if (rendererView != null) {
            PageRenderer bookRenderer = rendererView.getBookRenderer();
            ElementRenderer element = bookRenderer.getElement(dragTag);
            if (element != null) {
                bookRenderer.selectElement(element);
            }
        }

        return rendererView;
    }

    /**
     * Builds a fresh adapter on every call from whatever the weak references still hold and
     * attaches it to the pager.
     */
    public void setAdapter(WorkMode workMode, PreviewMode singlePage, int left, int top) {
        previewMode = singlePage;
        ViewPager pager = null;
        if (pagerRef != null) {
            pager = pagerRef.get();
        }

        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        ArrayList<PageModel> items = null;
        if (itemsRef != null) {
            items = itemsRef.get();
        }

        BookEditController dataSource = null;
        if (dataSourceRef != null) {
            dataSource = dataSourceRef.get();
        }
        adapter = new ImageGridAdapter(activity, items,
                dataSource, workMode, previewMode);

        if (pager != null) {
            // A SwifeViewPager gets a back reference from the adapter.
            if (pager instanceof SwifeViewPager) {
                adapter.setViewPager((SwifeViewPager) pager);
            }
        }

        adapter.setShowTargetImageFrame(showTargetImageFrame);
        pager.setAdapter(adapter);
        // The page-change listener runs only on later selections, so the first page's labels are
        // written here.
        if (items != null && items.size() > 0) {
            PageModel model = items.get(0);
            setPageLabels(model.getmLabel());
        }
    }

    /**
     * Writes the number as decimal text to every non-null front label.
     */
    public void setFrontPageLabel(int param) {
        if (frontPageLabels != null) {
            for (int i = 0; i < frontPageLabels.length; i++) {
                if (frontPageLabels[i] != null) {
                    frontPageLabels[i].setText(String.valueOf(param));
                }

            }

        }

    }

    /**
     * Null becomes "" so every label is overwritten rather than left stale.
     */
    public void setFrontPageLabel(String param) {
        if (param == null) {
            param = "";
        }

        if (frontPageLabels != null) {
            for (int i = 0; i < frontPageLabels.length; i++) {
                if (frontPageLabels[i] != null) {
                    frontPageLabels[i].setText(param);
                }

            }

        }

    }

    /**
     * The list is stored weakly; the caller must keep its own reference or the controller will
     * later read null.
     */
    public void setItems(ArrayList<PageModel> items) {
        itemsRef = new WeakReference<ArrayList<PageModel>>(items);
    }

    public void setLearPageLabel(int param) {
        if (learPageLabels != null) {
            for (int i = 0; i < learPageLabels.length; i++) {
                if (learPageLabels[i] != null) {
                    learPageLabels[i].setText(String.valueOf(param));
                }

            }

        }

    }

    public void setLearPageLabel(String param) {
        if (param == null) {
            param = "";
        }

        if (learPageLabels != null) {
            for (int i = 0; i < learPageLabels.length; i++) {
                if (learPageLabels[i] != null) {
                    learPageLabels[i].setText(param);
                }

            }

        }

    }

    /**
     * 쪽 사이의 간격을 설정하다.
     */
    public void setPageMargin(int pixels) {
        if (pagerRef != null) {
            ViewPager pager = pagerRef.get();
            if (pager != null) {
                pager.setPageMargin(pixels);
            }
        }
    }

    /**
     * Turns off the per-selection renderer, index and refresh work in onPageSelected while labels
     * keep updating.
     */
    public void setPageSelect(boolean param) {
        pageSelectEnabled = param;
    }

    /**
     * No effect before setAdapter; otherwise it tells the adapter whether to reload page images.
     */
    public void setRefreshBitmapData(boolean refresh) {
        if (adapter != null) {
            adapter.setReloadImage(refresh);
        }
    }

    /**
     * Takes effect only on the next setAdapter call.
     */
    public void setShowTargetImageFrame(boolean enable) {
        showTargetImageFrame = enable;
    }

    /**
     * Writes the number as decimal text to every non-null total label.
     */
    public void setTotalPageLabel(int param) {
        if (totalPageLabels != null) {
            for (int i = 0; i < totalPageLabels.length; i++) {
                if (totalPageLabels[i] != null) {
                    totalPageLabels[i].setText(String.valueOf(param));
                }

            }

        }
    }
}
