/*
 * Collects the absolute file paths from the book's image order list on a background AsyncTask and
 * hands them to a TaskListener. onTaskStart is called first. onTaskComplete then gets the list, or
 * null if reading the order list fails before the task starts.
 */
package com.zentalin.ilark.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.bean.GlobalConfig;

import app.calendar.TaskListener;
import app.editor.page.model.ImageInfo;

import java.util.ArrayList;

class SelectedImagesLoader {
	/**
	 * This is a field, so repeated calls append to the same list.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<>();

	public void getSelectedImages(Context activity, final TaskListener listener) {
		listener.onTaskStart();

		try {
			GlobalConfig global = (GlobalConfig) activity.getApplicationContext();
			final ArrayList<ImageInfo> imageInfos = global.getBookControl().getImageOrderList();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						for (ImageInfo imgInfo : imageInfos) {
							// Null entries are skipped. Any exception ends the loop, and the paths
							// gathered so far are still delivered.
							if (imgInfo == null) {
								continue;
							}
							selectedPaths.add(imgInfo.getImgFile().getAbsolutePath());
						}
					} catch (Exception e) {}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					listener.onTaskComplete(selectedPaths);
				}
			}.execute();

		} catch (Exception e) {
			listener.onTaskComplete(null);
		}
	}
}
