/*
 * Backs a photo-picker grid that mixes date header rows and photo cells from one list of DateItem,
 * and marks selected photos with a translucent check overlay. Photos with a source path load
 * through Glide. An SNS item whose thumbnail file is not there yet gets an empty cell and a single
 * asynchronous download. A set tracks the download so rebinding does not start it twice, and the
 * grid is redrawn when it completes.
 */
package com.zentalin.ilark.sbook2.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.calendar.TaskListener;

/**
 * The photo grid of a selector: date headers and photos, a chosen photo marked with a check.
 * An SNS photo whose thumbnail is not cached yet is downloaded first.
 */
public class ImageGridAdapter2 extends BaseAdapter {

    /**
     * View types reported to the ListView, so headers and photo cells are recycled only into views
     * of their own kind.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_IMAGE = 1;

    private final Context context;
    private ArrayList<DateItem> items;
    /**
     * Items whose thumbnail download is in flight; an entry leaves when its download reports
     * completion.
     */
    private final HashSet<DateItem> downloading = new HashSet<DateItem>();

    public ImageGridAdapter2(Context context, ArrayList<DateItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<DateItem>();
    }

    public void setItems(ArrayList<DateItem> items) {
        // The caller's list is used directly; null becomes empty.
        this.items = items != null ? items : new ArrayList<DateItem>();
        notifyDataSetChanged();
    }

    public ArrayList<DateItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Decided by the same isDateColumn test as getView, so a view handed back for reuse fits
        // its branch.
        return items.get(position).isDateColumn() ? TYPE_DATE : TYPE_IMAGE;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateItem item = items.get(position);
        if (item.isDateColumn()) {
            // A header is a plain TextView, the same 96 dp height as the photo cells.
            TextView dateView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            dateView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
            dateView.setGravity(Gravity.CENTER);
            dateView.setText(item.getDate());
            return dateView;
        }

        Holder holder;
        // The tag test also rejects a reused view that carries no Holder.
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
            holder = new Holder();
            holder.thumbnail = new ImageView(context);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.check = new TextView(context);
            // An overlay covering the whole cell, half-transparent pink so the photo still shows
            // through.
            holder.check.setText("\u2713");
            holder.check.setTextColor(Color.WHITE);
            holder.check.setGravity(Gravity.CENTER);
            holder.check.setBackgroundColor(0x80E91E63);
            cell.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Set on every bind because the cell may have shown another photo.
        holder.check.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item instanceof SnsImageItem && ((SnsImageItem) item).snsImageInfo != null
                && !((SnsImageItem) item).snsImageInfo.existThumbnailFile()) {
            holder.thumbnail.setImageDrawable(null);
            // add returns false when a download for this item is already running, so the cell just
            // stays empty.
            if (!downloading.add(item)) {
                return convertView;
            }
            final DateItem pending = item;
            ((SnsImageItem) item).snsImageInfo.asyncDownloadThumbnail(new TaskListener() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(Object result) {
                    // Clearing the entry first lets a later bind start a new download if the file
                    // is still missing.
                    downloading.remove(pending);
                    // Redraws the grid, so the cell is bound again and checks the thumbnail file
                    // afresh.
                    notifyDataSetChanged();
                }

                @Override
                public void onProgressUpdate(int progress, int max, Object result) {
                }
            });
        } else if (item.getImageSrcPath() != null) {
            Glide.with(context).load(new File(item.getImageSrcPath())).centerCrop().into(holder.thumbnail);
        } else {
            // With no source path, the cell stays empty.
            holder.thumbnail.setImageDrawable(null);
        }
        return convertView;
    }

    static class Holder {
        ImageView thumbnail;
        TextView check;
    }
}
