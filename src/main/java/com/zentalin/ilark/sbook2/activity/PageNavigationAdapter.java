/*
 * Lists the book's pages in a RecyclerView, as a horizontal strip in portrait and a vertical list
 * in landscape. Each cell shows a thumbnail and the page's joined labels, and the selected cell is
 * highlighted. setAdapter reads the pages from the application's BookEditor and attaches the
 * adapter. Binding a cell with no cached bitmap queues a render on one background thread, and the
 * result is posted back to the main thread, cached by position and rebound. A generation counter,
 * raised on every full data change or buffer release, drops late results, while a pending counter
 * drives the host's spinner.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalin.ilark.bean.GlobalConfig;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.calendar.BookEditor;
import app.editor.page.model.PageModel;

/**
 * The editor's page list: a thumbnail of every page with its label, the current page marked.
 * Portrait shows it as a horizontal strip, landscape as a vertical list in the drawer. Tapping a
 * page moves the editor there. Thumbnails are drawn one by one off the main thread; the host's
 * page-load spinner shows meanwhile. notifyDataSetChanged() draws the thumbnails again.
 */
public class PageNavigationAdapter extends RecyclerView.Adapter<PageNavigationAdapter.PageHolder> {

    protected final Activity activity;
    protected final RecyclerView recyclerView;
    private final boolean landscape;
    /**
     * Worker results are posted here, so thumbnails, pendingCount and generation are only changed
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Finished thumbnails keyed by adapter position; a missing entry means the next bind requests
     * one.
     */
    private final SparseArray<Bitmap> thumbnails = new SparseArray<Bitmap>();
    /**
     * Daemon threads, so an idle thumbnail thread does not keep the process alive.
     */
    private static final ThreadFactory THUMBNAIL_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "page-thumbnails");
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * A single thread renders thumbnails one at a time, in the order cells were bound;
     * removeAllBufferImage replaces it, hence not final.
     */
    private ExecutorService thumbnailWorker = Executors.newSingleThreadExecutor(THUMBNAIL_THREADS);
    private ArrayList<PageModel> pages = new ArrayList<PageModel>();
    /**
     * Stored by setAdapter and returned by getPreviewMode; drawing here does not depend on it.
     */
    private Sbook2EditActivity.PreviewMode previewMode = Sbook2EditActivity.PreviewMode.DOUBLE;
    /**
     * Position drawn with the highlight; it may lie outside the list, in which case no cell is
     * highlighted.
     */
    private int selectedIndex = 0;
    /**
     * Thumbnail requests queued but not yet answered; the spinner hides when this reaches zero.
     */
    private int pendingCount = 0;
    /**
     * Raised whenever cached thumbnails are thrown away. Each request remembers the value it
     * started with, and its result is ignored if the values differ: a request made at 3 that
     * returns after reloadDataset raised it to 4 is dropped.
     */
    private int generation = 0;

    public PageNavigationAdapter(Activity activity, RecyclerView recyclerView, boolean landscape) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.landscape = landscape;
        // Any full data change (pages edited, theme changed) redraws every thumbnail.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged fires only for notifyDataSetChanged, not for item-level notifications,
                // so the notifyItemChanged calls made when a thumbnail arrives do not clear the
                // cache. The generation bump abandons outstanding requests, so the count restarts
                // at zero and the spinner hides until rebinding asks again.
                generation++;
                recycleThumbnails();
                pendingCount = 0;
                showProgress(false);
            }
        });
    }

    /**
     * Converts dp to pixels for the current display, dropping the fraction.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Reads the book's pages and shows them in the list.
     */
    public void setAdapter(Sbook2EditActivity.PreviewMode previewMode) {
        // The mode is stored even when there is no RecyclerView to fill.
        this.previewMode = previewMode;
        if (recyclerView == null) {
            return;
        }
        // Pages are loaded before the adapter is attached, so the first layout pass already sees
        // the full count.
        recyclerView.setLayoutManager(createLayoutManager());
        loadPages();
        recyclerView.setAdapter(this);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity, landscape ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
    }

    public Sbook2EditActivity.PreviewMode getPreviewMode() {
        return previewMode;
    }

    private void loadPages() {
        // The application context is expected to be GlobalConfig; with no BookEditor or no page
        // list, the list shows empty.
        BookEditor bookControl = ((GlobalConfig) activity.getApplicationContext()).getBookControl();
        ArrayList<PageModel> all = bookControl != null ? bookControl.getAllEditDataStructres() : null;
        // A copy of the list, so changes to the editor's list only show after reloadDataset.
        pages = all != null ? new ArrayList<PageModel>(all) : new ArrayList<PageModel>();
    }

    /**
     * Reads the pages again (pages added, removed, moved or redesigned) and redraws every
     * thumbnail.
     */
    public void reloadDataset() {
        loadPages();
        // Triggers the observer set up in the constructor, which drops cached thumbnails so every
        // page renders again.
        notifyDataSetChanged();
    }

    /**
     * Marks the page at index as the current one and scrolls it into view.
     */
    public void showSelectCheck(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Both the old and the new position are rebound so the highlight moves; an out-of-range
        // index such as -1 clears the highlight without scrolling.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The editor moves to the tapped page.
     */
    protected void onPageClick(int position) {
        // Hosts other than Sbook2EditActivity only get the highlight moved.
        if (activity instanceof Sbook2EditActivity) {
            ((Sbook2EditActivity) activity).movePage(position);
        }
        showSelectCheck(position);
    }

    /**
     * Frees every thumbnail; they are drawn again when shown.
     */
    public void removeAllBufferImage() {
        // shutdownNow discards queued renders and interrupts the running one. A shut-down executor
        // accepts no new tasks, so a fresh one is created for later binds. A render already
        // finishing may still post, but the raised generation makes its result ignored.
        generation++;
        recycleThumbnails();
        thumbnailWorker.shutdownNow();
        thumbnailWorker = Executors.newSingleThreadExecutor(THUMBNAIL_THREADS);
        pendingCount = 0;
        showProgress(false);
    }

    private void recycleThumbnails() {
        thumbnails.clear();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    protected int thumbnailHeight() {
        // Landscape cells are taller; each thumbnail view is twice this wide.
        return dp(landscape ? 64 : 56);
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is built in code: a vertical LinearLayout with the thumbnail above the label,
        // full width in the landscape list and wrapping its content in the portrait strip.
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(4), dp(4), dp(4), dp(4));
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView thumbnail = new ImageView(activity);
        // FIT_CENTER fits the rendered bitmap, whose width follows the page's aspect ratio, into
        // the fixed 2:1 box, with white showing around it.
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setBackgroundColor(Color.WHITE);
        cell.addView(thumbnail, new LinearLayout.LayoutParams(thumbnailHeight() * 2, thumbnailHeight()));
        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cell.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PageHolder(cell, thumbnail, label);
    }

    @Override
    public void onBindViewHolder(final PageHolder holder, int position) {
        PageModel page = pages.get(position);
        String[] labels = page.getmLabel();
        // Non-empty labels are joined with " - ", so {"Cover", null, "Front"} becomes "Cover -
        // Front"; with no labels left, position 0 shows "1".
        StringBuilder text = new StringBuilder();
        if (labels != null) {
            for (String label : labels) {
                if (label != null && label.length() > 0) {
                    if (text.length() > 0) {
                        text.append(" - ");
                    }
                    text.append(label);
                }
            }
        }
        holder.label.setText(text.length() > 0 ? text.toString() : String.valueOf(position + 1));
        // Every field is set on each bind because holders are reused for other positions.
        holder.itemView.setBackgroundColor(position == selectedIndex ? 0xFFE91E63 : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, since cells
                // can move after binding.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    onPageClick(index);
                }
            }
        });

        // Setting null clears a recycled cell's old image until its own thumbnail arrives.
        Bitmap bitmap = thumbnails.get(position);
        holder.thumbnail.setImageBitmap(bitmap);
        if (bitmap == null) {
            requestThumbnail(position, page);
        }
    }

    private void requestThumbnail(final int position, final PageModel page) {
        // Captured on the main thread when the request is made, and compared with the current
        // value when the result comes back.
        final int requestGeneration = generation;
        final RectF size = page.getPageSize();
        final float height = thumbnailHeight();
        // The width keeps the page's aspect ratio at the thumbnail height: a page 300 wide and 200
        // high at 56 dp gives 84 dp. With no size, or a zero height, it falls back to twice the
        // height.
        final float width = size != null && size.height() > 0 ? height * size.width() / size.height() : height * 2;
        // Each request is counted once here and uncounted once when its result is handled, so
        // overlapping requests keep the spinner up until the last one returns.
        pendingCount++;
        showProgress(true);
        thumbnailWorker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = page.toBitmap(activity.getApplicationContext(), width, height);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result: the counter was already reset when generation changed,
                        // so it is left alone.
                        if (requestGeneration != generation) {
                            return;
                        }
                        // Clamped so the count never goes negative.
                        pendingCount = Math.max(0, pendingCount - 1);
                        if (result != null) {
                            thumbnails.put(position, result);
                            // The list may have shrunk since the request, so notifying a position
                            // past the end is skipped.
                            if (position < getItemCount()) {
                                notifyItemChanged(position);
                            }
                        }
                        if (pendingCount == 0) {
                            showProgress(false);
                        }
                    }
                });
            }
        });
    }

    private void showProgress(boolean visible) {
        // Hosts that do not implement PageLoadProgressView show no spinner.
        if (activity instanceof PageLoadProgressView) {
            ((PageLoadProgressView) activity).showPageLoadProgress(visible);
        }
    }

    /**
     * Keeps direct references to the two child views, so binding needs no lookups.
     */
    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView label;

        PageHolder(View itemView, ImageView thumbnail, TextView label) {
            super(itemView);
            this.thumbnail = thumbnail;
            this.label = label;
        }
    }
}
