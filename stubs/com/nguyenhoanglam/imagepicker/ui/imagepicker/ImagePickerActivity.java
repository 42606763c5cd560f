/*
 * Stand-in for the image picker library's picker screen
 * (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity): a grid of the phone's
 * images (MediaStore, newest first). In single mode a tap picks the image and closes; in multiple
 * mode taps mark images and "Done" closes. The result intent carries the picked images
 * (ImagePicker.getImages); back cancels.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import picker.common.image.model.PickedImage;

public class ImagePickerActivity extends Activity {

    private static final int THUMB_SIZE = 240;

    private final ArrayList<PickedImage> images = new ArrayList<>();
    private final Set<Integer> picked = new LinkedHashSet<>();
    private boolean multiple;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiple = getIntent().getBooleanExtra(ImagePicker.EXTRA_MULTIPLE, false);
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (multiple) {
            Button done = new Button(this);
            done.setText("Done");
            done.setOnClickListener(v -> finishWithPicked());
            root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onImageTapped(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void onImageTapped(int position) {
        if (!multiple) {
            picked.clear();
            picked.add(position);
            finishWithPicked();
            return;
        }
        if (!picked.remove(position)) {
            picked.add(position);
        }
        adapter.notifyDataSetChanged();
    }

    private void finishWithPicked() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (int position : picked) {
            PickedImage image = images.get(position);
            uris.add(image.getUri());
            names.add(image.getName());
            paths.add(image.getPath());
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_URIS, uris);
        data.putStringArrayListExtra(ImagePicker.EXTRA_NAMES, names);
        data.putStringArrayListExtra(ImagePicker.EXTRA_PATHS, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        // Without permission to read the images, this stub only shows an empty grid, while the
        // library's picker asks for the storage permission itself.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                images.add(new PickedImage(uri, cursor.getString(1), cursor.getString(2)));
            }
        } catch (SecurityException e) {
            // No permission to read the images: the grid stays empty.
        }
    }

    private Bitmap thumbnail(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                    && bounds.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImagePickerActivity.this);
            view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, THUMB_SIZE));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(thumbnail(images.get(position).getUri()));
            view.setAlpha(picked.contains(position) ? 0.5f : 1f);
            return view;
        }
    }
}
