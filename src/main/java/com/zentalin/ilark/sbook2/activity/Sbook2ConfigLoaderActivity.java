/*
 * Loads an editor's configuration, then builds the matching photo-book editor before handing off
 * to album selection. onCreate calls start, which runs ConfigDownloader with this activity as
 * listener. resultTask then opens the cart file, directly when online or through BelrarelLoader
 * when offline, and picks an EditorLauncher from the GlobalConfig editor flags. Each launcher
 * stores its editor in the shared editor field and starts the structure build, sometimes only
 * after a theme, year/month or smart-select activity result. Download outcomes return through
 * belrarelResourceDonwloadTaskListener, which retries failed steps from a dialog or moves on to
 * Sbook2AlbumSelectorActivity.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.activities.SmartSelectActivity;
import com.zentalin.ilark.activities.handler.result.ResultTaskListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.stopbook.R;

import app.shared.core.config.AppConfig;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;
import app.calendar.BookEditor;
import app.calendar.BookOptionBuilder;
import app.calendar.CalendarBook;
import app.calendar.IdPhotoEditor;
import app.calendar.MultiFancyEditor;
import app.calendar.SmartBookControl;
import app.calendar.TaskListener;
import app.util.ConfigDownloader;
import belrarel.download.DownloadTaskListener;
import belrarel.download.BelrarelLoader;
import app.error.ErrorMessages;
import app.network.SessionMaintainer;
import album.config.EditStructure;
import app.geo.cluster.BookSettings;

public class Sbook2ConfigLoaderActivity extends AppCompatActivity
		implements ResultTaskListener, DownloadTaskListener {
	/**
	 * The application object cast to GlobalConfig; it holds the config, theme and URL-scheme data
	 * that every launcher reads. unInit sets it to null.
	 */
	private GlobalConfig config;
	private BelrarelLoader belrarelLoader;
	/**
	 * The current editor, replaced by whichever launcher runs. Callbacks check it for null because
	 * unInit clears it.
	 */
	private BookEditor editor;
	/**
	 * Kept after resultTask so onActivityResult can start it once the year/month picker returns.
	 */
	private EditorLauncher launcher;
	/**
	 * Network state read once in onCreate; it picks the online or offline path in every method
	 * below.
	 */
	private boolean online = false;
	/**
	 * A second trigger for theme selection in BookLauncher.start, honoured only when online.
	 */
	private boolean pendingThemeSelect = false;
	/**
	 * Request code for InputYearMonthActivity, matched in onActivityResult.
	 */
	public static int INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE = 1112;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5600 is the ThemeSelectActivity request: a chosen page id resumes the deferred editor
		// build, and cancelling closes this loader.
		if (requestCode == 5600) {
			if (resultCode == RESULT_OK) {
				applyPageId(data.getStringExtra("PAGE_ID"));
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE) {

			// An error or cancel from the picker ends the flow. Any other code still starts the
			// launcher, with dates only on RESULT_OK.
			if (resultCode == InputYearMonthActivity.RESULT_ERROR ||
					resultCode == RESULT_CANCELED) {
				this.finish();
				return;
			}
			if (resultCode == RESULT_OK) {
				// The casts below hold because the picker is opened only from the calendar branch
				// of resultTask, where launcher is a CalendarLauncher.
				String startYear = data.getStringExtra(InputYearMonthActivity.INTENT_START_YEAR);
				String startMonth = data.getStringExtra(InputYearMonthActivity.INTENT_START_MONTH);

				((CalendarLauncher) launcher).setmStartYear(startYear);
				((CalendarLauncher) launcher).setmStartMonth(startMonth);

			}
			launcher.start();
		} else if (requestCode == 100) {
			// Request 100 returns from SmartSelectActivity; whatever its result, the flow
			// continues to album selection.
			nextActivity();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the orientation is already set when the layout is
		// inflated.
		if (!BookEditor.Settings.screenOrientation)
			DisplayUtils.setScreenOrientation(this, false);
		super.onCreate(savedInstanceState);
		config = (GlobalConfig) getApplicationContext();
		setContentView(R.layout.activity_sbook2_config_down);
		online = config.isNewwork();
		belrarelLoader = new BelrarelLoader(this);
		// The face detector dialog is enabled only when offline.
		config.setEnableShowFaceDetectorDialog(!online);
		// Starts the config download; the flow continues in resultTask.
		start();
	}

	@Override
	protected void onDestroy() {
		// Clearing the fields here makes later callbacks that check editor skip their work.
		unInit();
		super.onDestroy();
	}

	@Override
	public void belrarelResourceDonwloadTaskListener(int requestCode, int erroCode, Object object) {
		AlertDialog.Builder alert;
		// Requests 0 and 1 are two download steps. Success on 0 starts the default theme resource
		// download, and success on 1 leaves this screen.
		switch (requestCode) {
			case 0:
				if (erroCode == 0) {
					if (editor != null)
						editor.runDefaultThemeResDownload();
				} else
					DialogHelper.retryDialog(this, ErrorMessages.getErrorMassage(erroCode),
							new DialogInterface.OnClickListener() {
								// Retry repeats the edit-data resource download with the same
								// online flag.
								public void onClick(DialogInterface dialogInterface, int i) {
									if (editor != null)
										editor.downloadEditDataResource(online);
								}
							}).show();
				break;
			case 1:
				if (erroCode == 0) {
					// BookLauncher sets showSmartPutImageOptionActivity for editor numbers 3053
					// and 3054 when online; those books pass through SmartSelectActivity first.
					if (editor != null && editor.showSmartPutImageOptionActivity)
						showSmartSelectOptionActivity();
					else
						nextActivity();
				} else {
                    // A String payload is shown as the message itself; otherwise the error code is
                    // mapped to text.
                    alert = DialogHelper.retryDialog(this,
                            ((object instanceof String) ? (String) object : ErrorMessages.getErrorMassage(erroCode)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (editor != null)
                                        editor.runDefaultThemeResDownload();
                                }
                            });
                    alert.show();
                }
				break;
		}
	}

	@Override
	public void resultTask(int requestCode, int resultCode, Object object) {
		switch (requestCode) {
			// First step after the config download.
			case ConfigDownloader.REQUEST_OPEN_CART_FILE:
				openCartFile();
				break;
			case BelrarelLoader.REQUEST_OPEN_CART_FILE:
				// Cleared first, so if no editor flag matches below, launcher stays null and the
				// unsupported-editor branch runs.
				launcher = null;
				SessionMaintainer.startSessionMainTainTask(config.getConfigXMLObj(), this, AppConfig.getmConnectionInfo().getmUrl());
				EditStructure belrarelXMLObj = null;
				// The belrarel structure is used only offline. Online, launchers get null.
				if (!online) {
					belrarelXMLObj = belrarelLoader.getmLoadBelrarelXMLObj();
				}
				// Editor flags are checked in this order, and the first true flag decides the
				// launcher.
				if (config.isBookEditor()) {
					launcher = new BookLauncher(belrarelXMLObj);
				} else if (config.isMultiFancyEditor()) {
					launcher = new MultiFancyLauncher(belrarelXMLObj);
				} else if (config.isIDPhotoEditor()) {
					launcher = new IdPhotoLauncher(belrarelXMLObj);
				} else if (config.isCalendarEditor()) {
					launcher = new CalendarLauncher(belrarelXMLObj);
				} else if (config.isSmartPhotobookEditor()) {
					launcher = new SmartPhotobookLauncher(belrarelXMLObj);
				}
				if (null != launcher) {
					// A calendar asks for a start year and month first only when
					// config.isNewwork() is true; otherwise it starts at once without dates.
					if (config.isCalendarEditor()) {
						if (!config.isCalendarEditor() || config.isNewwork()) {
							openInputYearMonthActivity();
						} else {
							launcher.start();
						}
					} else {
						launcher.start();
					}
				} else {
					// No editor flag matched: show a long toast and close.
					Toast.makeText(this, "지원하지 않는 편집기", 1).show();
					finish();
				}
				break;
		}
	}

	public void start() {
		ConfigDownloader.runConfigDownloader(config.getConfigXMLUrl(), config, this);
	}

	/**
	 * Drops the config, loader and editor references; launcher is left as it is.
	 */
	public void unInit() {
		config = null;
		belrarelLoader = null;
		editor = null;
	}

	private void openCartFile() {
		// Online skips BelrarelLoader and continues straight into resultTask with no structure.
		// Offline loads the cart file by storage id and reports back through resultTask.
		if (online) {
			resultTask(BelrarelLoader.REQUEST_OPEN_CART_FILE, 0, null);
		} else {
			String id = config.getUrlSchemeParamObj().getStorageId();
			belrarelLoader.runOpenCartFileTask2(this, id);
		}
	}

	/**
	 * Both paths open Sbook2AlbumSelectorActivity, and offline adds goNextActivity=true. Finishing
	 * this activity keeps Back from returning to the loader.
	 */
	public void nextActivity() {
		Intent intent;
		if(online) {
			intent = new Intent(this, Sbook2AlbumSelectorActivity.class);
		} else {
			intent = new Intent(this, Sbook2AlbumSelectorActivity.class);
			intent.putExtra("goNextActivity" , true);
		}
		startActivity(intent);
		this.finish();
	}

	/**
	 * Shared by the theme result and the smart photobook task. It sets the page id and builds the
	 * edit structure, and does nothing once editor is null.
	 */
	private void applyPageId(String pageId) {
		if (editor == null) return;

		editor.setPageId(pageId);
		editor.runEditStructureBuilder();
	}

	/**
	 * The result returns to onActivityResult under 5600.
	 */
	public void goThemeSelectActivity() {
		Intent intent = new Intent(this, ThemeSelectActivity.class);
		startActivityForResult(intent, 5600);
	}

	/**
	 * Unlike the other launchers, it builds its CalendarBook in the constructor, so the editor
	 * already exists while InputYearMonthActivity is open.
	 */
	class CalendarLauncher implements EditorLauncher {

		private String startYear;
		private String startMonth;

		public CalendarLauncher(EditStructure belrarelXMLObj) {
			editor = new CalendarBook(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), belrarelXMLObj);
		}

		public String getmStartMonth() {
			return startMonth;
		}

		public String getmStartYear() {
			return startYear;
		}

		public void setmStartMonth(String startMonth) {
			this.startMonth = startMonth;
		}

		public void setmStartYear(String startYear) {
			this.startYear = startYear;
		}

		@Override
		public void start() {
			// Dates are applied only when both are set. For example, a picker result other than
			// OK, cancel or error leaves both null, and the book builds without them.
			if ((startMonth != null) && (startYear != null))
				((CalendarBook) editor).setStartYearDate(startYear, startMonth);
			editor.runEditStructureBuilder();
		}
	}

	class BookLauncher implements EditorLauncher {
		private EditStructure xmlData;

		public BookLauncher(EditStructure xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void start() {
			boolean isSelectTheme;
			// Theme selection runs only when online. The editor is then built without the belrarel
			// structure, and the build waits for the ThemeSelectActivity result (5600).
			if (online && config.getUrlSchemeParamObj().isStartWithSelectTheme() || pendingThemeSelect && online) {
				editor = new BookEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), null);
				isSelectTheme = true;
			} else {
				editor = new BookEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), xmlData);
				isSelectTheme = false;
			}
			// Editor numbers 3053 and 3054, online only, route the finished download through
			// SmartSelectActivity.
			if (online) {
				String editorNum = config.getEditorNum();
				if (editorNum.equalsIgnoreCase("3053") || editorNum.equalsIgnoreCase("3054"))
					editor.showSmartPutImageOptionActivity = true;
			}
			// With theme selection, the build waits for applyPageId from the 5600 result.
			if (isSelectTheme)
				Sbook2ConfigLoaderActivity.this.goThemeSelectActivity();
			else
				editor.runEditStructureBuilder();
		}
	}

	/**
	 * Builds an IdPhotoEditor with the stored structure and starts its build at once.
	 */
	class IdPhotoLauncher implements EditorLauncher {
		private EditStructure xmlData;

		public IdPhotoLauncher(EditStructure xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void start() {
			editor = new IdPhotoEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), xmlData);
			editor.runEditStructureBuilder();
		}
	}

	/**
	 * Builds a MultiFancyEditor with the stored structure and starts its build at once.
	 */
	class MultiFancyLauncher implements EditorLauncher {
		private EditStructure xmlData;

		public MultiFancyLauncher(EditStructure xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void start() {
			editor = new MultiFancyEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), xmlData);
			editor.runEditStructureBuilder();
		}
	}

	/**
	 * Online, it loads layout data first and derives the page id in the background; offline, it
	 * builds directly.
	 */
	class SmartPhotobookLauncher implements EditorLauncher {
		private EditStructure xmlData;

		public SmartPhotobookLauncher(EditStructure xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void start() {
			editor = new SmartBookControl(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), online, config.getConfigXMLObj(), config.getThemeXMLObj(), xmlData);

			if (online) {
				editor.initLayoutXMLObj(new TaskListener() {
					@Override
					public void onTaskStart() {
					}

					@Override
					public void onProgressUpdate(int i, int i1, Object o) {
					}

					@Override
					public void onTaskComplete(Object o) {
						TaskResult taskResult = (TaskResult) o;
						// A negative result code is a failure: the message is shown and no build
						// follows.
						if (taskResult.getResultCode() < 0) {
							//오류 표시
							DialogHelper.resultDialog(Sbook2ConfigLoaderActivity.this, "알림", taskResult.getMsg(), null).show();
						} else {
							//성공했으면 백그라운드 돌리고 끝냄.

							final BookEditor taskEditor = editor;
							// These local copies keep the editor and config reachable on the
							// background thread even if unInit later nulls the fields.
							final GlobalConfig taskConfig = config;
							new AsyncTask<Void, Void, String>() {

								@Override
								protected String doInBackground(Void... voids) {
									// Book settings come from the theme manager, the selected
									// frame count and the URL-scheme page count.
									BookSettings bookSettings = BookOptionBuilder.build(taskEditor.getmThemeManager(),
											taskConfig.getmSelectFrameCount(),
											taskConfig.getUrlSchemeParamObj().getPageCount());

									taskEditor.setSmartGoodsOptionParam(bookSettings);

									taskEditor.buildTimeLineStory(bookSettings);

									// The skinset id is returned and used as the page id.
									return bookSettings.getSkinsetId();
								}

								@Override
								protected void onPostExecute(String pageId) {
									// Runs on the UI thread and finishes the build through
									// applyPageId.
									applyPageId(pageId);
								}
							}.execute();
						}
					}
				});
			} else {
				editor.runEditStructureBuilder();
			}
		}
	}

	/**
	 * Common start hook for the per-editor launchers, called from resultTask and onActivityResult.
	 */
	interface EditorLauncher {
		void start();
	}

	private void openInputYearMonthActivity() {
		Intent intent = new Intent(this, InputYearMonthActivity.class);
		// The result is handled in onActivityResult.
		startActivityForResult(intent, INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE);
	}

	public void showSmartSelectOptionActivity() {
		Intent intent = new Intent(this, SmartSelectActivity.class);
		// Request 100; its result always leads to nextActivity.
		startActivityForResult(intent, 100);
	}
}
