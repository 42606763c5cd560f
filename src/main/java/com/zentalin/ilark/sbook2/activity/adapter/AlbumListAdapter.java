/*
 * Backs a grid of device albums. Each cell shows the album's thumbnail loaded through Glide, a
 * darkened caption with the title and photo count, and a pink badge with how many of its photos
 * are selected. updateSelectCount only writes each AlbumInfo's select count and does not notify,
 * so badges change only when the grid is drawn again. Cells are built in code once and reused
 * through a Holder stored in the view tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.bean.AlbumInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.calendar.SelectionManager;

/**
 * The phone's albums as a grid: thumbnail, title with photo count, and how many of its photos
 * are chosen for the book.
 */
public class AlbumListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AlbumInfo> albums;

    public AlbumListAdapter(Context context, ArrayList<AlbumInfo> albums) {
        this.context = context;
        // The caller's list is kept rather than copied; null becomes an empty list.
        this.albums = albums != null ? albums : new ArrayList<AlbumInfo>();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    /**
     * Counts, for each album, the chosen photos that lie in it.
     */
    public void updateSelectCount(SelectionManager selectionManager) {
        for (AlbumInfo album : albums) {
            int count = 0;
            // Without a selection manager or a search parameter, the count stays 0.
            if (selectionManager != null && album.getSeachParam() != null) {
                if (album.getSearchParamType() == AlbumInfo.SearchParamType.PATH) {
                    // For path albums, the selection manager supplies the count.
                    count = selectionManager.getCount(album.getSeachParam());
                } else if (selectionManager.getSelectLists() != null) {
                    // Otherwise every selected path is matched to the album by its parent folder
                    // name. With "Camera" as the parameter, "/sdcard/DCIM/Camera/a.jpg" counts,
                    // while a path with no parent directory never does.
                    Iterator<String> paths = selectionManager.getSelectLists().keySet().iterator();
                    while (paths.hasNext()) {
                        File parent = new File(paths.next()).getParentFile();
                        if (parent != null && album.getSeachParam().equals(parent.getName())) {
                            count++;
                        }
                    }
                }
            }
            // Written even when zero, so a count from an earlier call does not linger.
            album.setSelectCnt(count);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(context);
            // Every cell is 140 dp high; the thumbnail fills it, with the caption strip and badge
            // laid over it.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(140)));
            holder = new Holder();
            holder.thumbnail = new ImageView(context);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout labels = new LinearLayout(context);
            labels.setOrientation(LinearLayout.VERTICAL);
            // Translucent black behind the caption keeps the white text readable over the photo.
            labels.setBackgroundColor(0x99000000);
            labels.setPadding(dp(6), dp(4), dp(6), dp(4));
            holder.title = new TextView(context);
            holder.title.setTextColor(Color.WHITE);
            holder.title.setSingleLine(true);
            labels.addView(holder.title);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            cell.addView(labels, labelParams);

            holder.selectCount = new TextView(context);
            holder.selectCount.setTextColor(Color.WHITE);
            holder.selectCount.setBackgroundColor(0xFFE91E63);
            holder.selectCount.setPadding(dp(6), dp(2), dp(6), dp(2));
            cell.addView(holder.selectCount, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            cell.setTag(holder);
            convertView = cell;
        } else {
            // Reused cells already carry a Holder; every view below is reset because the cell may
            // have shown another album.
            holder = (Holder) convertView.getTag();
        }

        AlbumInfo album = albums.get(position);
        // Shows, for example, "Camera (42)".
        holder.title.setText(album.getTitle() + " (" + album.getCount() + ")");
        if (album.getSelectCnt() > 0) {
            holder.selectCount.setText(String.valueOf(album.getSelectCnt()));
            holder.selectCount.setVisibility(View.VISIBLE);
        } else {
            // Only a positive count is shown; otherwise the badge takes no space.
            holder.selectCount.setVisibility(View.GONE);
        }
        if (album.getTumbNailPath() != null) {
            Glide.with(context).load(new File(album.getTumbNailPath())).centerCrop().into(holder.thumbnail);
        } else {
            // Clears the image a reused cell may still hold from another album.
            holder.thumbnail.setImageDrawable(null);
        }
        return convertView;
    }

    static class Holder {
        ImageView thumbnail;
        TextView title;
        TextView selectCount;
    }
}
