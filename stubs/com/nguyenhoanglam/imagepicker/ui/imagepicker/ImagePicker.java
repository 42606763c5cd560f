/*
 * Stand-in for the image picker library (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker),
 * a small working replacement: ImagePicker.with(activity).setMultipleMode(true)
 * .setRequestCode(code).start() opens ImagePickerActivity, which lists the phone's images; the
 * activity result carries the picked images, read back with shouldHandleResult and getImages.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import picker.common.image.model.PickedImage;

public class ImagePicker {

    static final String EXTRA_URIS = "ImagePickerUris";
    static final String EXTRA_NAMES = "ImagePickerNames";
    static final String EXTRA_PATHS = "ImagePickerPaths";
    static final String EXTRA_MULTIPLE = "ImagePickerMultiple";
    public static final int DEFAULT_REQUEST_CODE = 100;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Whether this activity result is the picker's answer to expectedRequestCode with images. */
    public static boolean shouldHandleResult(int requestCode, int resultCode, Intent data, int expectedRequestCode) {
        return requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images of a picker result; empty when there are none. */
    public static ArrayList<PickedImage> getImages(Intent data) {
        ArrayList<PickedImage> images = new ArrayList<>();
        ArrayList<Uri> uris = data != null ? data.<Uri>getParcelableArrayListExtra(EXTRA_URIS) : null;
        if (uris == null) {
            return images;
        }
        ArrayList<String> names = data.getStringArrayListExtra(EXTRA_NAMES);
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_PATHS);
        for (int i = 0; i < uris.size(); i++) {
            images.add(new PickedImage(uris.get(i),
                    names != null && i < names.size() ? names.get(i) : null,
                    paths != null && i < paths.size() ? paths.get(i) : null));
        }
        return images;
    }

    public static class Builder {
        private final Activity activity;
        private boolean multiple = false;
        private int requestCode = DEFAULT_REQUEST_CODE;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMultipleMode(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(EXTRA_MULTIPLE, multiple);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
