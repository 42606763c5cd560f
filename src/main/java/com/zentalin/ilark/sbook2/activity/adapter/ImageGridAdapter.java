/*
 * Feeds a ViewPager that shows each page as a BookEditorRenderView, built with its own
 * ImageBuffer. While a view lives, it is kept in a position-keyed map so callers can reach it
 * through getRenderer. Views are created in instantiateItem and released with unInit in
 * destroyItem. A full rebuild needs setReloadImage(true) followed by notifyDataSetChanged; the
 * flag makes every existing page report POSITION_NONE and is cleared once that pass ends.
 */
package com.zentalin.ilark.sbook2.activity.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.sbook2.view.SwifeViewPager;

import java.util.ArrayList;

import app.calendar.BookEditController;
import app.editor.page.model.PageModel;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.render.element.PageRenderer;
import app.storage.AppStorage;
import app.util.BitmapUtil;

/**
 * The book's pages in a pager: one BookEditorRenderView per page, drawing the page with its own
 * image buffer. With the reload flag set, the next data change rebuilds every page (after a photo
 * was added, the theme changed, ...).
 */
public class ImageGridAdapter extends PagerAdapter {

    private final Activity activity;
    private ArrayList<PageModel> items;
    private final BookEditController bookEditController;
    private final BookEditorRenderView.WorkMode workMode;
    private final Sbook2EditActivity.PreviewMode previewMode;
    /**
     * Live page views by position; it holds only the pages the pager currently keeps.
     */
    private final SparseArray<BookEditorRenderView> renderers = new SparseArray<BookEditorRenderView>();
    private SwifeViewPager viewPager;
    /**
     * Remembered so that pages built later get the same frame setting as existing ones.
     */
    private boolean showTargetImageFrame;
    private boolean reloadImage;

    public ImageGridAdapter(Activity activity, ArrayList<PageModel> items, BookEditController bookEditController,
                            BookEditorRenderView.WorkMode workMode, Sbook2EditActivity.PreviewMode previewMode) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<PageModel>();
        this.bookEditController = bookEditController;
        this.workMode = workMode;
        this.previewMode = previewMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PageModel getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public BookEditorRenderView getRenderer(int position) {
        return renderers.get(position);
    }

    public void setViewPager(SwifeViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public SwifeViewPager getViewPager() {
        return viewPager;
    }

    public Sbook2EditActivity.PreviewMode getPreviewMode() {
        return previewMode;
    }

    public void setShowTargetImageFrame(boolean show) {
        this.showTargetImageFrame = show;
        // Applied to the live pages as well as remembered.
        for (int i = 0; i < renderers.size(); i++) {
            renderers.valueAt(i).setShowTargetImageFrame(show);
        }
    }

    public void setEditDataStr(ArrayList<PageModel> items) {
        // Does not notify the pager; a caller must call notifyDataSetChanged, with reloadImage set
        // if existing pages are to be rebuilt.
        this.items = items != null ? items : new ArrayList<PageModel>();
    }

    public void setReloadImage(boolean reloadImage) {
        this.reloadImage = reloadImage;
    }

    /**
     * Frees the image buffers of the pages built so far; they load again when rebuilt.
     */
    public void clearCurrentImageBuffer() {
        for (int i = 0; i < renderers.size(); i++) {
            // The views stay in the map and in the pager; only their buffers are released.
            renderers.valueAt(i).unInit();
        }
    }

    public void removeAllBitmap() {
        clearCurrentImageBuffer();
        // After this, getRenderer returns null until the pager instantiates pages again.
        renderers.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageModel page = items.get(position);
        BookEditorRenderView view = new BookEditorRenderView(activity);
        view.setShowTargetImageFrame(showTargetImageFrame);
        // The buffer is loaded before init hands it to the view.
        ImageBuffer buffer = new ImageBuffer(page, BitmapUtil.SAMPLING_PIXEL, AppStorage.getInstance(activity));
        buffer.load();
        view.init(page.getEditStructure(), bookEditController, workMode, PageRenderer.PageDirection.DOUBLE, buffer);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        renderers.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BookEditorRenderView view = (BookEditorRenderView) object;
        view.unInit();
        container.removeView(view);
        // The entry is removed only if the map still holds this view, so a newer view already
        // placed at the same position is kept.
        if (renderers.get(position) == view) {
            renderers.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate the page; POSITION_UNCHANGED keeps
        // it.
        return reloadImage ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void notifyDataSetChanged() {
        // ViewPager queries getItemPosition during this call, so the flag is cleared only
        // afterwards. Clearing it first would make the reload do nothing; clearing it here means
        // the next ordinary change keeps the pages.
        super.notifyDataSetChanged();
        reloadImage = false;
    }
}
