/*
 * Lets the user pick photos for a book or print order from a local album or from a social or
 * web-album source, listed in a grid, with either a paged book preview or an image locker strip
 * above it. onCreate binds the views and reads the preview mode from the launching intent.
 * onResume posts work onto the grid: init runs once, and loadImages runs on every resume. The
 * confirm button checks the selection counts, then nextActivity runs the selector's pre-step, and
 * goNextActivity chooses a NextStepListener by editor type. The editor control and settings come
 * from the application-wide GlobalConfig, and the activity registers itself in
 * Sbook2AlbumSelectorActivity's static activity stack.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.zentalin.ilark.activities.SmartBuildActivity;
import com.zentalin.ilark.activities.listener.NextStepListener;
import com.zentalin.ilark.activities.printseditor.PrintsOptionActivity;
import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.editor.BaseImageSelector;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.sbook2.view.SwifeViewPager;
import com.zentalin.stopbook.R;

import app.photo.core.common.ProgressHelper;
import app.photo.core.common.control.EditorControl;
import app.base.core.type.SnsType;
import app.calendar.BookEditor;
import app.photo.core.editor.control.BookPageListener;
import app.calendar.FrameImageManager;
import app.photo.core.editor.control.ImageSelectorCallback;
import app.calendar.SmartBookControl;
import app.calendar.TaskListener;
import app.book.core.editor.dialog.ConfirmDialog;
import app.photo.core.editor.dialog.InfoDialog;
import app.sns.loader.SnsImageLoader;
import app.social.facebook.FacebookManager;
import app.dialog.DialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The overridden methods near the end come from EditorActivity or ImageSelectorCallback; all other
 * behaviour is driven by the activity lifecycle and the toolbar buttons.
 */
public class Sbook2SubImageSelectorActivity extends AppCompatActivity implements EditorActivity, ImageSelectorCallback {

	private android.widget.GridView gridView;
	private com.zentalin.ilark.bean.GlobalConfig globalConfig;
	private com.zentalin.ilark.bean.AlbumInfo selectedAlbum;
	private com.zentalin.ilark.sbook2.view.SwifeViewPager bookRendererPager;
	private android.widget.TextView frontPageLabel;
	private android.widget.TextView rearPageLabel;
	
	private android.widget.TextView totalPageLabel;
	private android.view.ViewGroup pageLabels;
	
	private EditorControl editorControl;
	private FrameImageManager imageAddRemoveControl;
	private com.zentalin.ilark.sbook2.activity.editor.PageEditorController pageEditorController;
	private com.zentalin.ilark.sbook2.activity.editor.BaseImageSelector imageSelector;
	private android.content.Intent albumSelectorIntent = null;

	private android.widget.ImageButton prevButton;
	private android.widget.ImageButton nextButton;
	private androidx.appcompat.widget.Toolbar toolbar;
	private android.widget.TextView currentSelectCountView;
	private android.widget.TextView maxSelectCountView;
	private android.widget.ImageButton confirmButton;
	private BookPageListener bookPageListener;
	private android.view.ViewGroup rendererContainer;
	private android.view.ViewGroup imageLocker;
	private com.zentalin.ilark.sbook2.activity.ImageLockerHelper imageLockerHelper;

	/**
	 * Set from the editor control in init and overwritten again by each setMaxSelectCount call.
	 */
	private int maxSelectCount = 0;
	private ConfirmDialog notFullDialog;
	private ConfirmDialog autoAdjustDialog;
	private InfoDialog moreSelectDialog;
	/**
	 * Keeps init to the first onResume, while loadImages still runs on every resume.
	 */
	private boolean initialized = false;
	private SnsType currentSnsType = SnsType.NONE;

	/**
	 * Last location that was loaded; loadImages reloads only when the intent's location differs,
	 * except location 100, which reloads every time.
	 */
	private int currentLocation;
	/**
	 * Defaults to the book preview; onCreate replaces it with the intent's "showBookRenderer"
	 * extra before any view setup depends on it.
	 */
	private boolean showBookRenderer = true;
	private int minSelectCount;

	/**
	 * Right button of the not-full dialog: the user accepts an incomplete selection and continues
	 * as if it were complete.
	 */
	private void onNotFullConfirm(android.view.View view) {
		notFullDialog.dismiss();
		nextActivity();
	}

	private void onMoreSelectConfirm(android.view.View view) {
		moreSelectDialog.dismiss();
	}

	/**
	 * Declining auto adjust turns face detection off and opens the editor directly, then closes
	 * the whole selector stack.
	 */
	private void onAutoAdjustDecline(android.view.View view) {
		if (autoAdjustDialog != null) {
			autoAdjustDialog.dismiss();
		}
		this.globalConfig.setEnableFaceDetector(false);
		goEditActivity();
		finishImageSelectActivity();
	}

	/**
	 * Accepting turns face detection on and hands the photos to SmartBuildActivity instead of the
	 * editor.
	 */
	private void onAutoAdjustAccept(android.view.View view) {
		if (autoAdjustDialog != null) {
			autoAdjustDialog.dismiss();
		}
		this.globalConfig.setEnableFaceDetector(true);
		goSmartBuildActivity();
		finishImageSelectActivity();
	}

	/**
	 * The checks run in order and only the first match acts: nothing selected, then a smart book
	 * below its minimum, then (when the album selector's flag is set) a selection short of full,
	 * else continue. Example: a SmartBookControl with a minimum of 20 and 15 photos chosen gets
	 * the toast naming 20.
	 */
	private void onConfirmClick(android.view.View view) {
		String toastMessage = null;
		if (editorControl != null && editorControl.getImageSelectCount() < 1) {
			toastMessage = "사진을 선택해 주세요.";
		} else if (editorControl instanceof SmartBookControl && editorControl.getImageSelectCount() < minSelectCount) {
			toastMessage = "상품을 자동완성하려면 사진이 최소 " + minSelectCount + "장 필요합니다.";
		} else if (com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity.SHOW_MAX_SELECT_MESSAGE && !isMaxSelectReached()) {
			notFullDialog.show();
		} else {
			nextActivity();
		}

		// The dialog and nextActivity branches leave toastMessage null, so only the two count
		// failures reach the toast.
		if (toastMessage != null) {
			android.widget.Toast.makeText(this, toastMessage, android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * For a book with neither a title nor an author macro there is no title screen to show, so the
	 * user is asked about auto adjust instead.
	 */
	class BookNextStep implements NextStepListener {
		@Override
		public void nextActivity() {
			if (!((BookEditor) editorControl).isExistTitleMacro() && !((BookEditor) editorControl).isExistAuthorMacro()) {
				showAutoAdjustDialog();
			} else {
				goBookTitleActivity();
			}
		}
	}

	/**
	 * Prints have no title or auto-adjust step; they go straight to the print options and close
	 * the selector stack.
	 */
	class PrintNextStep implements NextStepListener {
		@Override
		public void nextActivity() {
			android.content.Intent printOption = new android.content.Intent(Sbook2SubImageSelectorActivity.this, com.zentalin.ilark.activities.printseditor.PrintsOptionActivity.class);
			startActivity(printOption);
			finishImageSelectActivity();
		}
	}

	/**
	 * Same title check as BookNextStep, but without the dialog: SmartBuildActivity opens directly
	 * and face detection keeps its current setting.
	 */
	class SmartPhotobookNextStep implements NextStepListener {

		@Override
		public void nextActivity() {
			if (!((BookEditor) editorControl).isExistTitleMacro() && !((BookEditor) editorControl).isExistAuthorMacro()) {
				goSmartBuildActivity();
			} else {
				goBookTitleActivity();
			}
		}
	}

	/**
	 * Maps the intent's "location" to a source: 100 loads a local album through a horizontal
	 * progress dialog, 101 to 103 and 200 select SNS or web-album types, and any other value keeps
	 * INTERNAL_STORAGE with SnsType.NONE.
	 */
	private void loadImages() {
		BookEditor.ImageSource imageSrcType = BookEditor.ImageSource.INTERNAL_STORAGE;
		android.content.Intent intent = getIntent();
		// The unboxing throws NullPointerException if the launching intent has no "location"
		// extra.
		int location = ((Integer) intent.getSerializableExtra("location")).intValue();
		// Example: a first call with 102 stores it; a later resume with 102 skips all of the
		// loading, while 100 reloads every time.
		if (currentLocation != location || location == 100) {
			currentLocation = location;

			if (location == 100) {
				selectedAlbum = (AlbumInfo) intent.getSerializableExtra("selectedAlbum");
				selectedAlbum.getSeachParam();

				final ProgressDialog progressDialog = ProgressHelper.buildProgressHorizontalDialog(this, null, "사진을 불러 오는 중..");
				progressDialog.setCancelable(false);
				// The loader reports the total with each progress step, so the maximum is set
				// again before the progress value.
				globalConfig.getCrImgLoader().loadImageList(getApplicationContext(), selectedAlbum, new TaskListener() {
					@Override
					public void onTaskStart() {
						progressDialog.show();
					}

					@Override
					public void onProgressUpdate(int progress, int total, Object data) {
						progressDialog.setMax(total);
						progressDialog.setProgress(progress);
					}

					@Override
					public void onTaskComplete(Object result) {
						progressDialog.dismiss();
						// Fills the grid directly from the loader's list; SNS sources go through
						// viewImageList instead.
						imageSelector.setAdapter((ArrayList) result);
					}
				});
				currentSnsType = SnsType.NONE;
			} else if (location == 101) {
				currentSnsType = SnsType.KAKAOSTORY;
				imageSrcType = BookEditor.ImageSource.KAKAOSTORY;
			} else if (location == 102) {
				currentSnsType = SnsType.FACEBOOK;
				imageSrcType = BookEditor.ImageSource.FACEBOOK;
			} else if (location == 103) {
				currentSnsType = SnsType.INSTARGRAM;
				imageSrcType = BookEditor.ImageSource.INSTARGRAM;
			} else if (location == 200) {
				currentSnsType = SnsType.WEB_ALBUM;
				imageSrcType = BookEditor.ImageSource.WEBALBUM;
			}

			// The SNS loader is set up for every location, including the local album, where its
			// type is NONE.
			final SnsImageLoader snsLoader = editorControl.getSnsImageManager();
			snsLoader.init(this, currentSnsType);
			snsLoader.setSnsType(currentSnsType);
			snsLoader.setFacebookLoginResultCallback(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {

				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(FacebookException error) {

				}
			});

			// Final copy so the asynchronous Graph callback compares against the type chosen in
			// this call.
			final SnsType snsType = currentSnsType;

			final android.app.ProgressDialog loadingDialog = ProgressHelper.buildProgressDialog(this, null, "사진을 불러오는 중.. ");
			// User info is requested for every source, but only a Facebook source starts its image
			// load inside this callback.
			FacebookManager.getUserInfo(new GraphRequest.GraphJSONObjectCallback() {

				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if (snsType == SnsType.FACEBOOK) {
						snsLoader.startImageLoad(new TaskListener() {

							@Override
							public void onTaskStart() {
								loadingDialog.show();
							}

							@Override
							public void onProgressUpdate(int progress, int total, Object data) {
							}

							@Override
							public void onTaskComplete(Object result) {
								loadingDialog.dismiss();
								TaskResult taskResult = (TaskResult) result;
								// The list is shown even when the result code is negative; the
								// error dialog then appears over it.
								viewImageList(taskResult.getData());
								if (taskResult.getResultCode() < 0) {
									DialogHelper.resultDialog(Sbook2SubImageSelectorActivity.this, taskResult.getMsg(), null).show();
								}
							}
						});
					}
				}
			});

			// Other SNS and web-album sources start loading immediately; the local album was
			// already handled above.
			if (currentSnsType != SnsType.FACEBOOK && currentSnsType != SnsType.NONE) {
				snsLoader.startImageLoad(new TaskListener() {
					@Override
					public void onTaskStart() {
						loadingDialog.show();
					}

					@Override
					public void onProgressUpdate(int progress, int total, Object data) {
					}

					@Override
					public void onTaskComplete(Object result) {
						loadingDialog.dismiss();
						TaskResult taskResult = (TaskResult) result;
						viewImageList(taskResult.getData());
						if (taskResult.getResultCode() < 0) {
							DialogHelper.resultDialog(Sbook2SubImageSelectorActivity.this, taskResult.getMsg(), null).show();
						}
					}
				});
			}

			// Stores the loader and source on the editor control and records the source type
			// globally for later screens.
			editorControl.setSnsImageManager(snsLoader);
			editorControl.setImageSelectorSrcLocation(imageSrcType);
			globalConfig.setLastSelectSnsType(currentSnsType);
		}

	}

	private void readShowBookRenderer() {
		android.content.Intent intent = getIntent();
		showBookRenderer = intent.getBooleanExtra("showBookRenderer", true);
	}

	/**
	 * A smart photobook counts as "reached" once its minimum is met (20 selected with a minimum of
	 * 20 gives true); other editors ask isMaxSelect, and a NullPointerException there counts as
	 * not reached.
	 */
	private boolean isMaxSelectReached() {
		if (globalConfig.isSmartPhotobookEditor()) {
			return (minSelectCount <= editorControl.getImageSelectCount());
		} else {
			try {
				return editorControl.isMaxSelect();
			} catch (NullPointerException npe) {
				return false;
			}
		}
	}

	/**
	 * The intent is built once; REORDER_TO_FRONT brings an existing album selector forward instead
	 * of stacking a new one.
	 */
	private void openAlbumSelector() {
		if (albumSelectorIntent == null) {
			albumSelectorIntent = new android.content.Intent(this, com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity.class);
		}
		albumSelectorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(albumSelectorIntent);
	}

	private void showAutoAdjustDialog() {
		ensureAutoAdjustDialog();
		autoAdjustDialog.show();
	}

	/**
	 * getItemPosition gives -1 for a path not in the grid, so only listed images are added.
	 */
	private void addImage(String path) {
		if (path != null) {
			int pos = imageSelector.getItemPosition(path);
			if (pos > -1) {
				imageSelector.runImagAddWork(pos);
			}
		}
	}

	/**
	 * Must run after onCreate has bound the views and after layout, because the preview adapter is
	 * sized from the pager's measured width and height.
	 */
	private void init() {
		// Requires the app's Application class to be GlobalConfig; the cast fails otherwise.
		globalConfig = (com.zentalin.ilark.bean.GlobalConfig) getApplicationContext();

		if (globalConfig.isPrintEditor()) {
			editorControl = globalConfig.getPrintEditorControl();
		} else {
			editorControl = globalConfig.getBookControl();
		}

		setCurrentSelectCount(editorControl.getImageSelectCount());
		imageAddRemoveControl = editorControl.getImgAddRemoveControl();
		maxSelectCount = editorControl.maxImageSelectCount();
		minSelectCount = editorControl.minImageSelectCount();
		// Only the book preview casts the control to BookEditor; in locker mode imageLockerHelper
		// was already created in onCreate.
		if (showBookRenderer) {
			pageEditorController = new PageEditorController(this, bookRendererPager, (BookEditor) editorControl, prevButton, nextButton, frontPageLabel, 
					totalPageLabel, rearPageLabel, bookPageListener);
			int totalPage = ((BookEditor) editorControl).getPageCount();
			pageEditorController.setTotalPageLabel(totalPage);
			pageEditorController.setShowTargetImageFrame(true);
			pageEditorController.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, bookRendererPager.getWidth(), bookRendererPager.getHeight());
		} else {
			imageLockerHelper.setAdapter();
		}
		// Built after the preview so it receives the pager and the add/remove control of the
		// chosen editor.
		imageSelector = new com.zentalin.ilark.sbook2.activity.editor.BaseImageSelector(this, gridView, bookRendererPager, imageAddRemoveControl, null);
	
		notFullDialog = new ConfirmDialog(this);
		notFullDialog.setContent("사진이 전부 채워지지 않았습니다. 편집 화면으로 이동하시겠습니까?");
		notFullDialog.setLeftButtonClickListener("아니오", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNotFullCancel(v);
			}
		});
		notFullDialog.setRightButtonClickListener("예", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNotFullConfirm(v);
			}
		});

		moreSelectDialog = new InfoDialog(this);
		// The minimum is written into the text here, once, at init.
		moreSelectDialog.setContent("사진을 더 선택해 주세요. (최소 사진 수 : " + minSelectCount + "개) ");
		moreSelectDialog.setOkButtonClickListener("확인", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreSelectConfirm(v);
			}
		});

		// Smart photobooks display a min~max range; other editors display only the maximum.
		setMaxSelectCount(maxSelectCount, globalConfig.isSmartPhotobookEditor());
	}

	/**
	 * The toolbar's back arrow goes through onBackPressed, so it reopens the album selector like
	 * the device back key.
	 */
	private void initToolbar() {
		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar_sbook2_imageselector);

		View actionPrev = toolbar.findViewById(R.id.actionPrev);
		actionPrev.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				onBackPressed();
			}
		});

		currentSelectCountView = toolbar.findViewById(R.id.currentSelectCnt);
		maxSelectCountView = toolbar.findViewById(R.id.maxSelectCnt);

		//이미지 선택 완료 버튼
		confirmButton = toolbar.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(view -> onConfirmClick(view));
	}

	/**
	 * Does nothing when init has not created the selector yet; otherwise the progress dialog stays
	 * up until beforeNextButtonEvent reports completion.
	 */
	private void nextActivity() {
		if (imageSelector != null) {
			//progress를 다이얼로그로 진행
			final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.sbook2_imgadd_msg));
			//다음 화면으로 넘어가기 전에 beforeNextButtonEvent 선행
			imageSelector.beforeNextButtonEvent(new TaskListener() {

				@Override
				public void onTaskStart() {
				}

				@Override
				public void onProgressUpdate(int progress, int total, Object data) {
				}

				@Override
				public void onTaskComplete(Object result) {

					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}

					// A null or non-TaskResult result is treated as success and continues.
					if (result != null && result instanceof TaskResult) {
						TaskResult taskResult = (TaskResult) result;
						if (taskResult.getResultCode() < 0) {
							// On a negative result the flow stops here and resumes only through
							// the error dialog's button.
							AlertDialog.Builder dlg = DialogHelper.resultDialog(Sbook2SubImageSelectorActivity.this, taskResult.getMsg(), (DialogInterface d, int c) -> {
								onErrorConfirm(taskResult, d, c);
							});
							dlg.setTitle("오류");
							dlg.show();
							return;
						}
					}

					goNextActivity();
				}

				private void onErrorConfirm(TaskResult result, android.content.DialogInterface d, int c) {
					// Confirming the error continues to the next screen for any code other than
					// -7; -7 keeps the user here.
					if (result.getResultCode() != -7) {
						goNextActivity();
					}
				}
			});
		}
	}

	private void goEditActivity() {
		android.content.Intent editPageIntent = new android.content.Intent(this, com.zentalin.ilark.sbook2.activity.Sbook2EditActivity.class);
		startActivity(editPageIntent);
	}

	private void goBookTitleActivity() {
		android.content.Intent bookTitleIntent = new android.content.Intent(this, com.zentalin.ilark.sbook2.activity.BookTitleActivity.class);
		startActivity(bookTitleIntent);
	}

	private void goSmartBuildActivity() {
		android.content.Intent smartBuildIntent = new android.content.Intent(this, com.zentalin.ilark.activities.SmartBuildActivity.class);
		startActivity(smartBuildIntent);
	}

	/**
	 * Created on first use and reused for later shows.
	 */
	private void ensureAutoAdjustDialog() {
		if (autoAdjustDialog == null) {
			autoAdjustDialog = new ConfirmDialog(this);
			autoAdjustDialog.setTitle("사진 자동 조정 기능을 사용하겠습니까?");
			autoAdjustDialog.setContent("이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
			autoAdjustDialog.setLeftButtonClickListener("아니오", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAutoAdjustDecline(v);
				}
			});
			autoAdjustDialog.setRightButtonClickListener("예", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAutoAdjustAccept(v);
				}
			});
		}
	}

	private void onNotFullCancel(android.view.View view) {
		notFullDialog.dismiss();
	}

	/**
	 * Delegates to the album selector's static method, which holds the activity stack this screen
	 * registers into.
	 */
	public void finishImageSelectActivity() {
		com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity.finishImageSelectActivity();
	}

	/**
	 * In edit mode the selection only returns to the running editor; otherwise the editor type
	 * chooses print, smart photobook or book steps.
	 */
	public void goNextActivity() {
		if (globalConfig.isEditMode()) {
			finishImageSelectActivity();
		} else {
			final NextStepListener nextStep;
			if (globalConfig.isPrintEditor()) {
				nextStep = new PrintNextStep();
			} else if (globalConfig.isSmartPhotobookEditor()) {
				nextStep = new SmartPhotobookNextStep();
			} else {
				nextStep = new BookNextStep();
			}
			nextStep.nextActivity();
		}
	}

	/**
	 * Every result is passed to FacebookManager first so Facebook login can complete; a request of
	 * 5000 with RESULT_OK (-1) adds the returned image path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5000 && resultCode == -1) {
			addImage(data.getStringExtra("selectImgPath"));
		}
	}

	/**
	 * Back never finishes this screen directly; it brings the album selector forward.
	 */
	@Override
	public void onBackPressed() {
		openAlbumSelector();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sbook2_sub_image_selector);

		// Occupies slot 1 of the shared stack used by finishImageSelectActivity.
		Sbook2AlbumSelectorActivity.activityStack[1] = this;

		bookRendererPager = (com.zentalin.ilark.sbook2.view.SwifeViewPager) findViewById(R.id.bookRendererPager);
		gridView = (android.widget.GridView) findViewById(R.id.gridview);
		prevButton = (android.widget.ImageButton) findViewById(R.id.prevBtn);
		nextButton = (android.widget.ImageButton) findViewById(R.id.nextBtn);
		frontPageLabel = (android.widget.TextView) findViewById(R.id.frontPageLabel);
		totalPageLabel = (android.widget.TextView) findViewById(R.id.totalPageLabel);
		rearPageLabel = (android.widget.TextView) findViewById(R.id.learPageLabel);
		rendererContainer = (android.view.ViewGroup) findViewById(R.id.rendererContainer);
		android.view.ViewGroup container = (android.view.ViewGroup) findViewById(R.id.imageLockerContainer);

		bookRendererPager = (SwifeViewPager) findViewById(R.id.bookRendererPager);
		imageLocker = (ViewGroup) findViewById(R.id.imageLocker);
		pageLabels = (android.view.ViewGroup) findViewById(R.id.pagelabels);
		
		// The mode must be known before init, which builds either the page preview or the locker
		// adapter.
		readShowBookRenderer();
		if (!showBookRenderer) {
			unshowBookRenderer();
			showImageLocker();
			setRendererHeight(getResources().getDimensionPixelSize(
					R.dimen.imageselector_imagelocker_height));
			pageLabels.setVisibility(View.GONE);

			// The imageLocker layout view must be a RecyclerView for this cast.
			imageLockerHelper = new ImageLockerHelper(this, (RecyclerView) imageLocker);
		}
		initToolbar();
	}

	@Override
	protected void onDestroy() {
		// References are released before the framework tears down the activity.
		unInit();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the next onResume's loadImages read the new location and
		// album.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		// Posting to the grid defers the work until after its layout pass, so init sees measured
		// view sizes.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					init();
				}
				loadImages();
				initialized = true;
			}
		});

		super.onResume();
	}

	@Override
	public void refreshImageLocker() {
		// Null in book-preview mode, where no locker exists; reloading then scrolls to the newest
		// item.
		if (imageLockerHelper != null) {
			imageLockerHelper.reloadDataset();
			imageLockerHelper.viewLastItemIndex();
		}
	}

	@Override
	public void removeImage(String fileName) {
		if (imageSelector != null && fileName != null) {
			imageSelector.removeImage(fileName);
		}
	}

	@Override
	public void setCurrentSelectCount(int cnt) {
		currentSelectCountView.setText(String.valueOf(cnt));
	}

	@Override
	public void setMaxSelectCount(int maxImageCount, boolean autoUpdate) {
		maxSelectCount = maxImageCount;
		maxSelectCountView.setText(autoUpdate ? String.valueOf(minSelectCount+"~"+maxSelectCount) : String.valueOf(maxImageCount));
		// An editor without a limit (prints: Integer.MAX_VALUE) shows only the count, as the prints
		// list's counter does.
		int limitShown = maxImageCount == Integer.MAX_VALUE ? View.GONE : View.VISIBLE;
		maxSelectCountView.setVisibility(limitShown);
		toolbar.findViewById(R.id.maxSelectSeparator).setVisibility(limitShown);
	}

	/**
	 * Only edits the layout params; onCreate calls it before the first layout, so no explicit
	 * relayout is needed there.
	 */
	public void setRendererHeight(int height) {
		if (rendererContainer != null) {
			rendererContainer.getLayoutParams().height = height;
		}
	}

	public void showImageLocker() {
		if (bookRendererPager != null) {
			imageLocker.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Page bitmaps are freed first, while pageEditorController is still set; the view and control
	 * fields are then cleared.
	 */
	public void unInit() {
		if (pageEditorController != null) {
			pageEditorController.removeAllBitmap();
		}
		
		gridView = null;
		globalConfig = null;
		selectedAlbum = null;
		bookRendererPager = null;
		frontPageLabel = null;
		rearPageLabel = null;
		totalPageLabel = null;
		editorControl = null;
		imageAddRemoveControl = null;
		pageEditorController = null;
		imageSelector = null;
		albumSelectorIntent = null;
		prevButton = null;
		nextButton = null;
		toolbar = null;
		currentSelectCountView = null;
		maxSelectCountView = null;
		confirmButton = null;
		bookPageListener = null;
		notFullDialog = null;
	}

	public void unshowBookRenderer() {
		if (bookRendererPager != null) {
			bookRendererPager.setVisibility(View.GONE);
		}
	}

	public void unshowRenderer() {
		if (rendererContainer != null) {
			rendererContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects a list of the kind BaseImageSelector.setAdapter accepts; the raw cast fails on any
	 * other type.
	 */
	public void viewImageList(Object imgList) {
		ArrayList imageList = (ArrayList) imgList;
		imageSelector.setAdapter(imageList);
	}
}
