package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.bean.GlobalConfig;

import java.io.File;
import java.util.ArrayList;

import app.calendar.SelectionManager;
import app.editor.page.model.ImageInfo;
import app.photo.core.editor.control.ImageSelectorCallback;

/**
 * The strip of chosen photos a selector shows instead of the book: the photos in the order they
 * were picked; tapping one's ✕ takes it out again.
 */
public class ImageLockerHelper {

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final LockerAdapter adapter = new LockerAdapter();
    private ArrayList<String> paths = new ArrayList<String>();

    public ImageLockerHelper(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    public void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        loadPaths();
        recyclerView.setAdapter(adapter);
    }

    public void reloadDataset() {
        loadPaths();
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to the photo picked last.
     */
    public void viewLastItemIndex() {
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void loadPaths() {
        ArrayList<String> result = new ArrayList<String>();
        GlobalConfig globalConfig = (GlobalConfig) activity.getApplicationContext();
        SelectionManager selection = null;
        if (globalConfig.isPrintEditor()) {
            if (globalConfig.getPrintEditorControl() != null) {
                selection = globalConfig.getPrintEditorControl().getSelectedImageManager();
            }
        } else if (globalConfig.getBookControl() != null) {
            selection = globalConfig.getBookControl().getSelectedImageManager();
        }
        if (selection != null && selection.orderList() != null) {
            for (ImageInfo info : selection.orderList()) {
                if (info != null && info.getImgFile() != null) {
                    result.add(info.getImgFile().getAbsolutePath());
                }
            }
        }
        paths = result;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    class LockerAdapter extends RecyclerView.Adapter<LockerHolder> {
        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public LockerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(activity);
            int size = dp(72);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            cell.setLayoutParams(params);
            ImageView thumbnail = new ImageView(activity);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView remove = new TextView(activity);
            remove.setText("\u2715");
            remove.setTextColor(Color.WHITE);
            remove.setBackgroundColor(0x99000000);
            remove.setGravity(Gravity.CENTER);
            cell.addView(remove, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END));
            return new LockerHolder(cell, thumbnail, remove);
        }

        @Override
        public void onBindViewHolder(final LockerHolder holder, int position) {
            final String path = paths.get(position);
            Glide.with(activity).load(new File(path)).centerCrop().into(holder.thumbnail);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof ImageSelectorCallback) {
                        ((ImageSelectorCallback) activity).removeImage(path);
                    }
                }
            });
        }
    }

    static class LockerHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView remove;

        LockerHolder(View itemView, ImageView thumbnail, TextView remove) {
            super(itemView);
            this.thumbnail = thumbnail;
            this.remove = remove;
        }
    }
}
