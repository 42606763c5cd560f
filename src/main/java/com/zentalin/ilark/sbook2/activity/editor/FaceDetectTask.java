/*
 * Runs face detection off the UI thread: doInBackground gets the book editor's FaceDetector and
 * hands it the context, the editor, the frame tag and a FaceDetectListener bound to this task. The
 * listener later reads the three fields kept here to finish the activity.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Intent;
import android.os.AsyncTask;

import album.config.ImageFrameTag;
import app.face.FaceDetector;

/*사람인식작업*/
class FaceDetectTask extends AsyncTask<Void, Void, Void> {
    final ImageSelector imageSelector;
    final ImageFrameTag frameTag;
    final Intent intent;
    FaceDetectTask(ImageSelector imageSelector, ImageFrameTag frameTag, Intent intent){
        super();
        this.imageSelector=imageSelector;
        this.frameTag=frameTag;
        this.intent=intent;
    }
    @Override
    protected Void doInBackground(Void... params) {
        FaceDetector faceDetector = imageSelector.imageSelectController.getFaceDetector();
        faceDetector.detectFaceProcess(imageSelector.context, imageSelector.imageSelectController, frameTag, new FaceDetectListener(this));
        return null;
    }
}
