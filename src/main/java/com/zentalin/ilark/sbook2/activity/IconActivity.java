package com.zentalin.ilark.sbook2.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.storage.AppStorage;

/**
 * Picks an icon (sticker) from the icons downloaded with the product's resources. Returns
 * RESULT_OK with ICON_ADD = the icon's file name; the editor then places it on the page.
 */
public class IconActivity extends AppCompatActivity {

    public static final String INTENT_KEY_RESULT = "ICON_ADD";

    private final ArrayList<File> icons = new ArrayList<File>();

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String iconDir = AppStorage.getInstance(this).getAbsolute_dir_icons();
        File[] files = iconDir != null ? new File(iconDir).listFiles() : null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.length() > 0) {
                    icons.add(file);
                }
            }
        }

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

        if (icons.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("사용할 수 있는 아이콘이 없습니다.");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            GridView grid = new GridView(this);
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setColumnWidth(dp(72));
            grid.setAdapter(new ArrayAdapter<File>(this, 0, icons) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                    icon.setLayoutParams(new AbsListView.LayoutParams(dp(72), dp(72)));
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    icon.setPadding(dp(6), dp(6), dp(6), dp(6));
                    Glide.with(IconActivity.this).load(getItem(position)).fitCenter().into(icon);
                    return icon;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectIcon(icons.get(position).getName());
                }
            });
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);
    }

    void selectIcon(String fileName) {
        setResult(RESULT_OK, getIntent().putExtra(INTENT_KEY_RESULT, fileName));
        finish();
    }
}
