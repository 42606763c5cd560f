/*
 * Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetector). ML Kit is not
 * served; this plain stand-in asks the platform's own detector (android.media.FaceDetector) for
 * faces and reports each as a box around the eyes' midpoint. Where the platform finds none, or
 * cannot run, the list is empty. The task completes on a background thread; its listeners run on
 * the main thread.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final int MAX_FACES = 16;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(final InputImage image) {
        final TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                source.setResult(detect(image));
            } catch (RuntimeException e) {
                source.setException(e);
            }
        }, "FaceDetector").start();
        return source.getTask();
    }

    public void close() {
    }

    private static List<Face> detect(InputImage image) {
        List<Face> faces = new ArrayList<>();
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix m = new Matrix();
            m.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        if (width < 2 || height < 1) {
            return faces;
        }
        try {
            Bitmap rgb565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            new Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int count = new android.media.FaceDetector(width, height, MAX_FACES).findFaces(rgb565, found);
            PointF mid = new PointF();
            for (int i = 0; i < count; i++) {
                if (found[i] == null) {
                    continue;
                }
                found[i].getMidPoint(mid);
                float eyes = found[i].eyesDistance();
                Rect box = new Rect(Math.round(mid.x - eyes), Math.round(mid.y - eyes),
                        Math.round(mid.x + eyes), Math.round(mid.y + eyes * 1.5f));
                if (box.intersect(0, 0, width, height)) {
                    faces.add(new Face(box));
                }
            }
        } catch (Throwable t) {
            // The platform detector is unavailable here: no faces.
            faces.clear();
        }
        return faces;
    }
}
