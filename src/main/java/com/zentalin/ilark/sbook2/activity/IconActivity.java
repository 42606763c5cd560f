package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.views.item.ResourceItem;

import java.io.File;
import java.util.ArrayList;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.download.SkinItem;
import app.util.FileDownloader;
import lib.common.app.book.image.ResourceLoader;

/**
 * Picks an icon (sticker) from the product's icon groups. The icon's file is fetched if needed;
 * then RESULT_OK with ICON_ADD = its file name, which the editor places on the page.
 */
public class IconActivity extends AppCompatActivity implements ResourceLoader.Listener {

    public static final String INTENT_KEY_RESULT = "ICON_ADD";

    private final ArrayList<ResourceItem> shownItems = new ArrayList<ResourceItem>();
    private final FileDownloader downloader = new FileDownloader();
    private ResourceLoader resourceLoader;
    private LinearLayout groupTabs;
    private ArrayAdapter<ResourceItem> gridAdapter;
    private TextView emptyView;
    private ProgressDialog progressDialog;

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("아이콘을 불러오는 중..");
        progressDialog.setCancelable(false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(this);
        prev.setText("이전");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = new TextView(this);
        title.setText("아이콘");
        title.setGravity(Gravity.CENTER);
        toolbar.addView(prev);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(toolbar);

        HorizontalScrollView tabScroll = new HorizontalScrollView(this);
        groupTabs = new LinearLayout(this);
        tabScroll.addView(groupTabs);
        root.addView(tabScroll);

        emptyView = new TextView(this);
        emptyView.setText("사용할 수 있는 아이콘이 없습니다.");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(72));
        gridAdapter = new ArrayAdapter<ResourceItem>(this, 0, shownItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                icon.setLayoutParams(new AbsListView.LayoutParams(dp(72), dp(72)));
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setPadding(dp(6), dp(6), dp(6), dp(6));
                ResourceItem item = getItem(position);
                Object source = item.isDownload() ? new File(item.getLocalFullPath()) : item.getSrcUrl();
                Glide.with(IconActivity.this).load(source).fitCenter().into(icon);
                return icon;
            }
        };
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIcon(shownItems.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        BookEditor bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        resourceLoader = bookControl != null ? bookControl.getResourceManager() : null;
        if (resourceLoader == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        resourceLoader.load(ResourceLoader.Type.ICON, this);
    }

    @Override
    public void onTaskStart() {
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onTaskUpdate(int current, int totalCount) {
    }

    @Override
    public void onTaskUpdate(SkinItem skinItem) {
    }

    @Override
    public void onTaskComplete(ResourceLoader loader) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ArrayList<String> groups = loader.getGroupNames();
        groupTabs.removeAllViews();
        for (final String group : groups) {
            Button tab = new Button(this);
            tab.setText(group);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroup(group);
                }
            });
            groupTabs.addView(tab);
        }
        if (groups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            showGroup(groups.get(0));
        }
    }

    void showGroup(String group) {
        shownItems.clear();
        ArrayList<ResourceItem> items = resourceLoader.getItemList(group);
        if (items != null) {
            shownItems.addAll(items);
        }
        gridAdapter.notifyDataSetChanged();
    }

    void selectIcon(final ResourceItem item) {
        if (item.isDownload()) {
            finishWithIcon(item.getFileName());
            return;
        }
        item.download(resourceLoader, downloader, new TaskListener() {
            @Override
            public void onTaskStart() {
                progressDialog.show();
            }

            @Override
            public void onTaskComplete(Object result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (item.isDownload()) {
                    finishWithIcon(item.getFileName());
                } else {
                    String message = result instanceof TaskResult ? ((TaskResult) result).getMsg() : "";
                    Toast.makeText(IconActivity.this, "아이콘을 받지 못했습니다. " + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(int progress, int max, Object result) {
            }
        });
    }

    private void finishWithIcon(String fileName) {
        setResult(RESULT_OK, getIntent().putExtra(INTENT_KEY_RESULT, fileName));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
