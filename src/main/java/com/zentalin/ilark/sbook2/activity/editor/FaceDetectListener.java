/*
 * Receives the outcome of the face detection that FaceDetectTask starts, then closes the hosting
 * activity with the intent the task carries. On result code 0 in the ID-photo editor, it asks the
 * book editor to match group coordinates and rotation for the task's frame. In every case it then
 * switches to the UI thread to hide progress, set RESULT_OK and finish.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.calendar.TaskListener;

import com.zentalin.ilark.bean.TaskResult;

class FaceDetectListener implements TaskListener {
    final FaceDetectTask task;
    FaceDetectListener(FaceDetectTask task) {
        this.task = task;
    }
    @Override
    public void onTaskStart() {
    }
    @Override
    public void onTaskComplete(Object obj) {
        task.imageSelector.dismissLoadProgress();
        TaskResult t = (TaskResult) obj;
        int debug = t.getResultCode();
        Log.d("ai", "faceDetect : " + debug);
            //code가 0일 때만 매칭된다.
            if(debug == 0) {
                if(task.imageSelector.editorControl.isIDPhotoEditor()) {
                    task.imageSelector.imageSelectController.matchGroupCoordAndRotate(task.frameTag);
                }
            }
            task.imageSelector.activity.runOnUiThread(() -> finishWithResult(task.intent));
    }
    private void finishWithResult(Intent i){
        if(task.imageSelector.progressCallback!=null) {task.imageSelector.progressCallback.dismissLoadProgress();}
        task.imageSelector.activity.setResult(Activity.RESULT_OK, i);
        task.imageSelector.activity.finish();
    }
    @Override
    public void onProgressUpdate(int progress, int total, Object obj){
    }
}
