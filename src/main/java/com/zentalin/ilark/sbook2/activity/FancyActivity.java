/*
 * Runs the detailed book-editing screen over the BookEditor held by the application-wide
 * GlobalConfig. onCreate binds views and click listeners, then posts init() so that the preview
 * pager, its PreviewSlideControl, the BookEditController and the BottomMenuControl are built only
 * after the first layout pass. Adding and removing pages runs on an AsyncTask behind a
 * non-cancelable progress dialog, then reloads the preview dataset and page-count label. Child
 * editing screens report back through onActivityResult, and most accepted results end in
 * refreshRenderer, which marks preview bitmaps for rebuilding and notifies the adapter. The
 * print-count label is always redrawn from BookEditor after a page change or a count change.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;
import com.zentalin.ilark.sbook2.activity.editor.EditButtonController;
import com.zentalin.ilark.sbook2.activity.editor.PreviewSlideControl;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.stopbook.R;

import app.book.core.preview.PreviewLauncher;
import app.book.core.editor.dialog.ConfirmDialog;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.render.element.PageRenderer;
import app.render.element.ElementRenderer;
import app.editor.page.model.PageModel;
import album.config.DrawTag;
import album.config.ImageTag2;
import app.book.core.util.DisplayUtils;

/**
 * Implements EditorView, but many of its callbacks here are left empty or return null, so only the
 * photo bottom menu, the design menu, paging and print count have real behaviour on this screen.
 */
public class FancyActivity extends AppCompatActivity implements EditorView {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the other
	 * codes used (5100 to 5600) appear as literals in the go* methods and must stay in step with
	 * the branches there.
	 */
	public final static int INTENT_REQUEST_CODE_IMG_ADD = 1;
	public final static int INTENT_REQUEST_CODE_CROPROTATE = 3;
	public final static int INTENT_REQUEST_CODE_INPUT_TEXT = 4;
	public final static int INTENT_REQUEST_CODE_PAGE_LIST = 5;
	public final static int INTENT_REQUEST_CODE_EFFECT = 6;
	/**
	 * Delay that setBottomMenuMode waits before showing the bottom menu, so the menu is drawn
	 * after the navigation container has been laid out.
	 */
	public final static int LAYOUT_DRAW_DELAY_TIME_MSEC = 100;
	/**
	 * Sent as an extra to the transform and opacity screens and checked when a page-list result
	 * arrives; SINGLE switches that result to single-page indexing.
	 */
	private Sbook2EditActivity.PreviewMode previewMode = Sbook2EditActivity.PreviewMode.DOUBLE;
	/**
	 * Set only through setCurrentBookRenderer and cleared in unInit.
	 */
	private PageRenderer currentBookRenderer; // 현재 보고있는 bookRenderer
	private BookEditController rendererEditControl;
	private Toolbar toolbar;

	private View changeDesignButton;
	private View pageAddButton;
	private View pageRemoveButton;
	private View clipButton;
	private View deleteButton;
	private LinearLayout pageAddContainer;
	private ViewGroup photoBottomMenu;
	private ViewGroup designBottomMenu;
	private ViewGroup printCountContainer;
	private ViewGroup paginationContainer;

	private ViewGroup bottomMenuParent;
	private ViewGroup bottomNavContainer;

	// 도큐먼트 및 사용자 입력 데이터 처리
	private BookEditor bookControl;
	/**
	 * The Application instance cast to GlobalConfig; it supplies the shared BookEditor, the
	 * ID-photo flag, the editor number and the object-control flag.
	 */
	private GlobalConfig globalConfig;

	// 리스트 GUI
	private ViewPager previewPager;
	private TextView currentPageLabel;
	private TextView maxPageLabel;
	/**
	 * Wired to the page-add button in onCreate.
	 */
	View.OnClickListener addPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addPage();
		}
	};
	ImageButton addPrintCountButton;
	private View prevPageButton;
	private View nextPageButton;
	/**
	 * removePageDialog is built in init(), which runs after the first layout, so this listener
	 * relies on init having already run.
	 */
	View.OnClickListener removePageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removePageDialog.show();
		}
	};

	private BottomMenuControl bottomMenuControl;

	private PreviewSlideControl previewSlideControl;
	/**
	 * After init this is the same object as previewSlideControl; the page-list result and
	 * invalidatePreview reach the pager through it and skip their work while it is null.
	 */
	private PreviewSlideControl activePreviewControl;
	/**
	 * Stays null until setBottomMenuMode assigns bottomMenuControl, so showEditBottom does nothing
	 * before then.
	 */
	private BottomMenuControl currentBottomMenuControl = null;

	// 종료 다이얼로그
	private ConfirmDialog exitDialog; //  종료 다이얼로그
	private ConfirmDialog removePageDialog;
	ImageButton removePrintCountButton;
	// grouping edit 대응 변수
	private boolean idPhotoMode = false;
	// 프로그레스 다이얼로그
	private ProgressDialog loadingDialog; // 데이터 로딩용 다이얼로그
	private ProgressDialog restoreProgressDialog;
	/**
	 * Dimension read in onCreate and used as the pager's height in the one-argument
	 * fitPreviewContainer.
	 */
	private int previewWidth;

	TextView printCountTextView;

	//region life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fancy);
		// A ClassCastException is thrown here if the application class is not a GlobalConfig.
		globalConfig = (GlobalConfig) getApplicationContext();
		bookControl = globalConfig.getBookControl();

		idPhotoMode = globalConfig.isIDPhotoEditor();
		DisplayUtils.setScreenOrientation(this, false);
		previewWidth = getResources().getDimensionPixelSize(R.dimen.sbook2_editactivity_portrait_preview_width);
		//화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		globalConfig = (GlobalConfig) getApplicationContext();
		bookControl = globalConfig.getBookControl();
		pageAddContainer = (LinearLayout) findViewById(R.id.pageaddcontainer);
		designBottomMenu = (ViewGroup) findViewById(R.id.designBottomMenu);
		changeDesignButton = findViewById(R.id.btnChangeDesing);
		pageAddButton = findViewById(R.id.pageAdd);
		pageRemoveButton = findViewById(R.id.pageRemove);
		previewPager = (ViewPager) findViewById(R.id.rendererPager2);
		currentPageLabel = (TextView) findViewById(R.id.tv_current_page);
		maxPageLabel = (TextView) findViewById(R.id.tv_max_page);
		printCountContainer = (ViewGroup) findViewById(R.id.printCntCtrlContainer);
		paginationContainer = (ViewGroup) findViewById(R.id.ll_pagenation_container);
		printCountTextView = (TextView) findViewById(R.id.print_count_output_box);

		addPrintCountButton = (ImageButton) findViewById(R.id.btnAddPrintCount);
		removePrintCountButton = (ImageButton) findViewById(R.id.btnRemovePrintCount);
		prevPageButton = findViewById(R.id.btn__move_pre_page);
		nextPageButton = findViewById(R.id.btn__move_next_page);
		// 바텀 메뉴
		bottomMenuParent = bottomNavContainer = (ViewGroup) findViewById(R.id.rl_bottom_nav_container);
		// The photo menu and clip button are looked up inside the navigation container, while the
		// delete button is looked up in the whole activity layout.
		photoBottomMenu = (ViewGroup) bottomNavContainer.findViewById(R.id.photoBottomMenu);
		clipButton = bottomNavContainer.findViewById(R.id.btnClip);
		deleteButton = findViewById(R.id.btnDelete);

		pageAddButton.setOnClickListener(addPageListener);
		pageRemoveButton.setOnClickListener(removePageListener);
		addPrintCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increasePrintCount();
			}
		});
		removePrintCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decreasePrintCount();
			}
		});

		// dialog create
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("불러오는 중..");
		initToolbar();
		// 포토 모드는 페이지 관련 콘트롤러 숨김
		if (idPhotoMode) {
			hidePaginationContainer();
			hidePrintCountContainer();
			hidePageAddContainer();
		}
		// 레이아웃이 측정되면 초기화를 수행한다.
		pageAddContainer.post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
	}
	private void hidePrintCountContainer() {
		printCountContainer.setVisibility(View.GONE);

	}
	/**
	 * Shows BookEditor's stored count rather than a locally kept value, so the label follows the
	 * page BookEditor considers current.
	 */
	private void updatePrintCountLabel() {
		printCountTextView.setText(String.valueOf(bookControl.getPrintCount()));

	}

	/**
	 * Clamps at 1: a count of 1 gives 0, which is raised back to 1 and saved again, so the label
	 * never shows less than 1.
	 */
	private void decreasePrintCount() {
		int printCount = bookControl.getPrintCount() - 1;
		if (printCount < 1) {
			printCount = 1;
		}
		bookControl.savePrintCount(printCount);
		updatePrintCountLabel();
	}
	/**
	 * Order matters: rendererEditControl is created first because both the preview and bottom-menu
	 * controls take it, and setBottomMenuControl then links it back to the menu; setCurrentPage
	 * runs last because it reads previewSlideControl's current item.
	 */
	private void init() {
		// newset dialog
		exitDialog = new ConfirmDialog(this);
		exitDialog.setTitle(getString(R.string.app_name));
		exitDialog.setContent(getString(R.string.close_edit_message));
		exitDialog.setLeftButtonClickListener(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		// Only the confirm button of the exit dialog finishes the activity; back and the toolbar
		// back button just open this dialog.
		exitDialog.setRightButtonClickListener(getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});

		removePageDialog = new ConfirmDialog(this);
		removePageDialog.setTitle(getString(R.string.sbook2_removePageQuestionTitle));
		removePageDialog.setContent(getString(R.string.sbook2_removePageQuestion));
		removePageDialog.setLeftButtonClickListener(getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePageDialog.dismiss();
			}
		});
		// The dialog is dismissed before removePage so that removePage's own progress dialog is
		// not shown on top of it.
		removePageDialog.setRightButtonClickListener(getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePageDialog.dismiss();
				removePage();
			}
		});

		fitPreviewContainer(previewPager);
		rendererEditControl = new BookEditController(this, bookControl);
		// Labels are passed as arrays so the control can update several views; the text-edit array
		// is empty because this screen has no text editor.
		previewSlideControl = new PreviewSlideControl(this, previewPager, bookControl, null, null, new TextView[]{currentPageLabel
		}, new TextView[]{maxPageLabel}, new
								TextView[]{/* 텍스트 에디트용 이므로 사용하지 않는다. */}, rendererEditControl);
		// The width and height are the sizes measured after the posted layout pass.
		previewSlideControl.setAdapter(BookEditorRenderView.WorkMode.EDIT, Sbook2EditActivity.PreviewMode.DOUBLE, previewPager
				.getWidth(), previewPager.getHeight());
		previewSlideControl.setPageMargin(30);
		bottomMenuControl = new BottomMenuControl(this, bookControl, rendererEditControl, null, deleteButton, clipButton, null,
												  null, null, true);
		activePreviewControl = previewSlideControl;
		rendererEditControl.setBottomMenuControl(bottomMenuControl);
		// Seeds the max-page label from BookEditor's page count before the first page change.
		int totalPageCount = bookControl.getPageCount();
		previewSlideControl.setTotalPageLabel(totalPageCount);
		// When combined edit mode is on and the template is not single-page, the preview is
		// launched straight away in double mode.
		if (BookEditor.Settings.combineEditMode && !bookControl.isSinglePageTemplete()) {
			Sbook2EditActivity.PreviewMode previewMode = Sbook2EditActivity.PreviewMode.SINGLE;
			PreviewLauncher.startPreviewDoubleMode(this);
		}

		// Hands this activity to BookEditor as its UI.
		bookControl.setPerUi(this);
		// Non-cancelable and used only by restoreOriginalSkin, so the user cannot dismiss it while
		// the skin task runs.
		restoreProgressDialog = new ProgressDialog(this);
		restoreProgressDialog.setCancelable(false);

		setBottomMenuMode(true);
		// Syncs BookEditor's current page with the pager's item and refreshes the print-count
		// label.
		setCurrentPage();
		// 디자인 변경 이벤트
		changeDesignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSkinChangeActivity();
			}
		});
		// The print-count label is refreshed after each step because the count shown comes from
		// BookEditor's state for the newly shown page.
		nextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewSlideControl.nextPage();
				updatePrintCountLabel();
			}
		});
		prevPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewSlideControl.prevPage();
				updatePrintCountLabel();
			}
		});

	}

	/**
	 * The back action opens the exit confirmation; the next action opens order confirmation with
	 * startActivity, so no result returns here.
	 */
	private void initToolbar() {
		toolbar = findViewById(R.id.toolBar_selectPage);
		View btnGoBack = toolbar.findViewById(R.id.actionBack);
		View btnGoNext = toolbar.findViewById(R.id.actionNext);
		TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText("상세 편집");
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		btnGoNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goConfirmOrderActivity();
			}
		});

	}
	/**
	 * exitDialog exists only after init(), so back presses before that do nothing; the isShowing
	 * check keeps the dialog from being shown twice.
	 */
	private void showExitDialog() {
		if (exitDialog != null && !exitDialog.isShowing()) {
			exitDialog.show();
		}
	}
	/**
	 * Starts from the number parsed from the label (getPrintCountUI), not from BookEditor; for
	 * example a label of "3" saves 4, and the label is then rewritten from BookEditor. There is no
	 * upper bound.
	 */
	private void increasePrintCount() {
		int printCount = getPrintCountUI();
		printCount++;
		bookControl.savePrintCount(printCount);
		updatePrintCountLabel();

	}
	private void hidePageAddContainer() {
		pageAddContainer.setVisibility(View.GONE);
	}
	private void hidePaginationContainer() {

		paginationContainer.setVisibility(View.GONE);
	}
	public void addFrameDialog(final BookEditor.FrameType frameType) {

	}

	/**
	 * 페이지를 추가하는 작업을 비동기로 수행하고, 성공하면 작업 수행 후 미리보기 리스트를 갱신한다.
	 */
	public void addPage() {
		// 미리보기가 아직 진행중일때
		if (previewSlideControl == null || bookControl == null) {
			return;
		}
		// The new page's index is one past the current page's offset from the first content page;
		// for example a start index of 2 and a current index of 5 give pageIdx 4.
		final int currentPageIdx = previewSlideControl.getCurrentPageIndex();
		int pageIdx = currentPageIdx - bookControl.getPageStartIdx() + 1;
		// Covers are not pages, so adding is offered only when the current preview item is a page;
		// otherwise a toast is shown.
		if (bookControl.isPage(currentPageIdx)) {// 커버인지? 페이지 인지?
			// Created on the UI thread, then shown non-cancelable in onPreExecute so the user
			// cannot edit while BookEditor changes in the background.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			new AsyncTask<Void, Integer, Integer>() {
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// The page-count label is updated only while the dialog is still showing.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						// 재생성 세팅,텍스트:반드시 추가필요
						int totalPageCount = bookControl.getPageCount();
						previewSlideControl.setTotalPageLabel(totalPageCount);
					}
					// A negative result means failure; -2 gets the "cannot add more pages" message
					// and any other negative value the generic one.
					if (result < 0) {
						String str = "페이지 추가 실패.";
						if (result == -2) {
							str = "페이지를 더 이상 추가할 수 없습니다.";
						}
						Toast.makeText(FancyActivity.this, str, Toast.LENGTH_LONG).show();
					} else {
						// 미리보기 리스트를 갱신한다.
						previewSlideControl.reloadAdapterDataset();
						previewSlideControl.nextPage(pageIdx);
					}
				}

				@Override
				protected Integer doInBackground(Void... params) {
					// BookEditor.addPage runs on the worker thread; its integer result is passed
					// to onPostExecute on the UI thread.
					return bookControl.addPage(pageIdx);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.setMessage("페이지를 추가하는 중..");
					progressDialog.setCancelable(false);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			}.execute();
		} else {
			Toast.makeText(this, "페이지만 추가할 수 있습니다.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides both the design and the photo bottom menus together.
	 */
	public void allUnshowContainer() {
		ViewGroup[] vgs = new ViewGroup[]{designBottomMenu, photoBottomMenu};
		for (ViewGroup vg : vgs) {
			vg.setVisibility(View.GONE);
		}
	}

	/**
	 * ViewPager의 전체 ui 를 세팅한다.
	 *
	 * @param pager .
	 * @param mode           시작모드(dobble, single)
	 */
	public void fitPreviewContainer(ViewPager pager, Sbook2EditActivity.PreviewMode mode) {
		// 부모 레이아웃 크기 산출
		Rect parentRect = new Rect(0, 0, pager.getWidth(), pager.getHeight());
		// 기본 더블모드이므로 현재 템플릿에서 첫번째 페이지의 사이즈를 산출한다.(정사각형 모드 : 가로*2:세로)
		RectF pageSize = bookControl.getFirstPageSize();
		if (mode == Sbook2EditActivity.PreviewMode.SINGLE) {
			// 싱글 페이지 모드일경우 preview 컨테이너의 비율은 1:1이 아닌가?
			pageSize.left /= 2;
			pageSize.right /= 2;
		}
		if (pageSize != null) {
			// 부모 컨테이너에 preview 영역의 전체 크기를 맞춘다.
			Rect fittedRect = RectUtils.innerFit(parentRect, RectUtils.rectF2Rect(pageSize));
			// dobble 사이즈 기준이므로 현재 pagerview 컨테이너의 사이즈를 조정한다.
			pager.setLayoutParams(new LinearLayout.LayoutParams(fittedRect.width(), fittedRect.height()));
		}
	}
	/**
	 * Used by init: full width and a fixed height from previewWidth, instead of fitting to the
	 * page aspect.
	 */
	public void fitPreviewContainer(ViewPager pager) {
		pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, previewWidth));

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 액티비티 종료
	 */
	protected void onDestroy() {
		// References are dropped before super.onDestroy, and System.gc only asks the runtime to
		// collect.
		unInit();
		super.onDestroy();
		System.gc();
	}

	/**
	 * After this runs, addPage, removePage, showExitDialog, isObjectControlMode, showEditBottom
	 * and invalidatePreview see nulls and return early or return false.
	 */
	public void unInit() {
		globalConfig = null;
		bookControl = null;
		previewPager = null;
		currentPageLabel = null;
		maxPageLabel = null;
		prevPageButton = null;
		nextPageButton = null;
		previewSlideControl = null;
		photoBottomMenu = null;
		clipButton = null;
		bottomMenuControl = null;
		bottomNavContainer = null;
		rendererEditControl = null;
		pageAddButton = null;
		pageRemoveButton = null;
		pageAddContainer = null;
		currentBookRenderer = null;
		exitDialog = null;
		removePageDialog = null;
		currentBottomMenuControl = null;
	}

	/**
	 * True only when the editor number equals the literal "3051", compared ignoring case.
	 */
	public boolean isVariablePageBookEditor() {
		return "3051".equalsIgnoreCase(globalConfig.getEditorNum());
	}

	/**
	 * 전면/후면 교체
	 *
	 * @param zOrder .
	 */
	@Override
	public void moveObject(BookEditor.ZOrder zOrder) {
		// 전면/후면 이동
		bookControl.moveObject(zOrder);
		// 렌더러 업데이트
		refreshRenderer();
	}

	/**
	 * 액티비티 결과 처리 (백그라운드, 이미지 추가 화면 등)
	 *
	 * @param requestCode request code
	 * @param resultCode  result code
	 * @param data        바탕화면 변경 Activity로 부터 받는 요청 종류 및 파라메터
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For RESULT_OK each known request code either returns early or falls through to the
		// single refreshRenderer at the end; for any other result code only a cancelled 5100 with
		// a selected element reaches that refresh.
		if (resultCode == RESULT_OK) {
			if (INTENT_REQUEST_CODE_IMG_ADD == requestCode) {
				if (data == null) {
					return;
				}
				boolean isImgAdd = data.getBooleanExtra("IMAGE_ADD", false);
				if (!isImgAdd) {
					return;
				}
			} else if (5600 == requestCode) {
				// The theme-change screen (5600) returns the chosen theme in PAGE_ID; BookEditor
				// applies it and this branch returns without refreshing here.
				String themeID = data.getStringExtra("PAGE_ID");
				if (bookControl != null) {
					bookControl.changeTheme(themeID, this);
				}
				return;
			} else if (INTENT_REQUEST_CODE_CROPROTATE == requestCode || INTENT_REQUEST_CODE_EFFECT == requestCode ||
					INTENT_REQUEST_CODE_INPUT_TEXT == requestCode) {
				// 렌더러는 아래에서 갱신한다.
			} else if (INTENT_REQUEST_CODE_PAGE_LIST == requestCode) {
				// A position of -1 means nothing was chosen; in SINGLE mode the spread index is
				// converted, and pageDirection false moves one page on, so a converted index of 6
				// becomes 7.
				int position = data.getIntExtra(PageListActivity.INTENTKEY_SELECT_POSITION, -1);
				boolean pageDirection = data.getBooleanExtra(PageListActivity.INTENTKEY_PAGE_DIRECTION, true);
				if (position > -1 && activePreviewControl != null) {
					if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
						position = bookControl.toSinglePageIndex(position);
						if (!pageDirection) {
							position++;
						}
					}
					activePreviewControl.movePage(position);
				}
				return;
			} else if (5100 == requestCode) {
				// The transform screen (5100) must set the boolean extra named "true"; the
				// selected element is then re-initialized before the refresh.
				if (!data.getBooleanExtra("true", false)) {
					return;
				}
				ElementRenderer currentSelectElement = BookEditor.currentSelectElement;
				if (currentSelectElement != null) {
					currentSelectElement.init();
				}
			} else if (requestCode == 5200) {
				// The icon path is read, and the branch returns without refreshing.
				String iconPath = data.getStringExtra("ICON_ADD");
				return;
			} else if (requestCode == 5300) {// 백그라운드 교체
				// The background branch refreshes at once, then makes the current page's first
				// background the selected draw tag, and returns so the final refresh is not run a
				// second time.
				data.getBooleanExtra("BACKGROUND_CHANGE", false);
				// 렌더러 업데이트
				refreshRenderer();
				ImageTag2 imgTag = bookControl.getCurrentPage().getBackground(0);
				if (imgTag != null) {
					BookEditor.currentSelectDrawTag = imgTag;
				}
				return;
			} else if (requestCode == 5400) {
				// 투명도 교체
				if (!data.getBooleanExtra("OPACITY_CHANGE", false)) {
					return;
				}
			} else if (requestCode == 5500) {
				// Skin change (5500) logs its result code and then falls through to the refresh.
				Log.d("dev", " skinChangeActivity result :  " + resultCode);
				data.getBooleanExtra("SKIN_CHANGE", false);
			} else {
				return;
			}
		} else {
			// 취소하고 돌아왔을때,  여기서는 객체간 방향변환만 체크하면 됨(오케이 아니여서 오는 걸로 판단)
			if (resultCode == RESULT_CANCELED && 5100 == requestCode) {// 움직임을 취소하였을 경우
				// 현재 선택되었던 요소를 init 한다.
				ElementRenderer currentSelectElement = BookEditor.currentSelectElement;
				if (currentSelectElement == null) {
					return;
				}
				currentSelectElement.init();
			} else {
				return;
			}
		}
		refreshRenderer();
	}

	/**
	 * 전체 렌더러를 새로고친다.
	 */
	public void refreshRenderer() {
		// 비트맵 폐기
		previewSlideControl.setRefreshBitmapData(true);
		previewSlideControl.notifyDataSetChanged();
	}

	/**
	 * Returns 1 when the label view is gone or its text is not an integer, for example an empty
	 * label throws NumberFormatException and yields 1.
	 */
	public int getPrintCountUI() {
		if (printCountTextView == null) {
			return 1;
		}
		String cntStr = printCountTextView.getText().toString();
		int printCount = 1;
		if (cntStr != null) {
			try {
				printCount = Integer.parseInt(cntStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return printCount;
	}

	/**
	 * The selection goes through the preview control and is followed by a full refresh so the
	 * highlight is redrawn.
	 */
	public void selectElement(DrawTag drawTag) {
		if (previewSlideControl != null) {
			previewSlideControl.selectElement(drawTag);
			refreshRenderer();
		}
	}
	//endregion

	//region interface
	public void goRotateCropActivity() {
		Intent intent = new Intent(this, CropRotateActivity.class);
		if (idPhotoMode) {
			intent.putExtra("enableGroupEdit", true);// 묶음 편집을 위한 키 값
		}
		startActivityForResult(intent, INTENT_REQUEST_CODE_CROPROTATE);
	}

	/**
	 * The side comes from the parity of the preview index: index 4 gives LEFT and index 5 gives
	 * RIGHT. The result comes back under request code 5100.
	 */
	public void goObjectTranceformActivity(int activityStartOption) {
		Intent intent = new Intent(this, ObjectTransformActivity.class);
		// 현재 페이지의 방향을 지정
		BookEditor.Side pageDirection = previewSlideControl.getCurrentPageIndex() % 2 == 0 ? BookEditor.Side.LEFT : BookEditor.Side.RIGHT;
		intent.putExtra("previewMode", previewMode);
		intent.putExtra("pageDirection", pageDirection);
		intent.putExtra("ActivityStratOption", activityStartOption);
		startActivityForResult(intent, 5100);
	}

	/**
	 * Started with request code 5500, which onActivityResult answers with a refresh.
	 */
	public void goSkinChangeActivity() {
		Intent intent = new Intent(this, SkinActivity.class);
		intent.putExtra("activityTitleText", "디자인");
		startActivityForResult(intent, 5500);
	}
	public void goConfirmOrderActivity() {
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		startActivity(intent);
	}

	public void goIconSelectActivity() {
	}

	public void goSkinChangeActivity(boolean isFooter) {
		goSkinChangeActivity();
	}

	/**
	 * Started with request code 5600, whose result is applied through BookEditor.changeTheme.
	 */
	public void goThemeChangeActivity() {
		Intent intent = new Intent(this, ThemeChangeActivity.class);
		startActivityForResult(intent, 5600);
	}

	public void goBackgroundActivity() {

	}
	public void setPerMode(boolean isTouchMode) {

	}

	/**
	 * Started with request code 5400; previewMode is passed so the opacity screen knows the
	 * preview layout.
	 */
	public void goOpacityActivity() {
		Intent intent = new Intent(this, OpacityActivity.class);
		intent.putExtra("previewMode", previewMode);
		startActivityForResult(intent, 5400);
	}
	public void goEffectActivity() {
		Intent intent = new Intent(this, ImgEffectActivity.class);
		startActivityForResult(intent, INTENT_REQUEST_CODE_EFFECT);
	}

	public void unShowDesignControlContainer() {

	}

	public void unShowDetailEditControlContainer() {

	}

	public void showDesignControlContainer() {

	}

	public BottomMenuControl getmBottomMenuControl_portrait() {
		return bottomMenuControl;
	}
	@Override
	public View getmImgFilterButton_portrait() {
		return null;
	}

	public View getmImgFilterButton_landscape() {
		return null;
	}
	@Override
	public View getBtnFront_portrait() {
		return null;
	}

	public View getBtnFront_landscape() {
		return null;
	}

	@Override
	public View getBtnRear_portrait() {
		return null;
	}
	public View getBtnRear_landscape() {
		return null;
	}
	public ViewGroup getBottomMenuParent() {
		return bottomMenuParent;
	}

	public void showTextControlContainer(boolean showWithEditMode) {

	}

	public void showTextControlContainer() {

	}

	public void unshowTextControlContainer() {

	}

	/**
	 * Shows the photo bottom menu; unshowImageControlContainer hides it again.
	 */
	public void showImageControlContainer(boolean isPrint) {
		photoBottomMenu.setVisibility(View.VISIBLE);
	}

	public void unshowImageControlContainer() {
		photoBottomMenu.setVisibility(View.GONE);
	}

	public void showIconControlContainer() {

	}

	public void unshowIconControlContainer() {

	}

	@Override
	public View getBtnOriginal_portrait() {
		return null;
	}

	public View getBtnOriginal_landscape() {
		return null;
	}

	@Override
	public View getBtnOpacity_portrait() {
		return null;
	}

	public View getBtnOpacity_landscape() {
		return null;
	}

	@Override
	public View getBtnInputImage_portrait() {
		return null;
	}
	public View getBtnInputImage_landscape() {
		return null;
	}

	@Override
	public View getBtnDeleteFrame_portrait() {
		return null;
	}
	public View getBtnDeleteFrame_landscape() {
		return null;
	}
	@Override
	public View getBtnDetailTextEdit_portrait() {
		return null;
	}

	public View getBtnDetailTextEdit_landscape() {
		return null;
	}

	public boolean showDetailEditControlContainer(BottomMenuControl.BottomMenuMode mode) {
		return false;
	}
	public void showBaseControlContainer(boolean isReset) {

	}
	public void goInputTextEdit() {

	}
	public void setCurrentEditMode(Sbook2EditActivity.EditMode editMode) {

	}
	public void setVisibilityOpacityBar(int visibity) {

	}
	/**
	 * Delegates only after setBottomMenuMode has set currentBottomMenuControl; before that the
	 * call is ignored.
	 */
	public void showEditBottom(BottomMenuControl.BottomMenuMode mode) {
		if (currentBottomMenuControl != null) {
			currentBottomMenuControl.showEditBottom(mode);
		}
	}
	@Override
	public boolean isObjectControlMode() {
		if (globalConfig != null) {
			return globalConfig.isObjectControlMode();
		}
		return false;
	}
	@Override
	public void setObjectControlMode(boolean isObjControlMode) {

	}
	public boolean isDetailEditMode() {
		return false;
	}

	public boolean isMPOD20Mode() {
		return false;
	}

	/**
	 * Works only while BookEditor's static selection is set; the selection is cleared after
	 * removal so later calls do nothing until something is selected again.
	 */
	public void removeElement() {
		if (BookEditor.currentSelectElement != null) {
			bookControl.removeElement();
			BookEditor.currentSelectElement = null;
			refreshRenderer();
		}
	}

	@Override
	public void detailEditAction(EditButtonController.ActionType actionType) {

	}

	public void removePage() {
		if (previewSlideControl == null || bookControl == null) {
			return;
		}
		// Unlike addPage there is no +1: the target is the current page itself, so a start index
		// of 2 and a current index of 5 give pageIdx 3.
		final int currentPageIndex = previewSlideControl.getCurrentPageIndex();
		int pageIdx = currentPageIndex - bookControl.getPageStartIdx();
		if (bookControl.isPage(currentPageIndex)) {// 커버인지? 페이지 인지?
			final ProgressDialog progressDialog = new ProgressDialog(this);
			new AsyncTask<Void, Integer, Integer>() {
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						//재생성 세팅,텍스트:반드시 추가필요
						int totalPageCount = bookControl.getPageCount();
						previewSlideControl.setTotalPageLabel(totalPageCount);
					}
					// -2 gets the "cannot delete more pages" message; on success the dataset is
					// reloaded but the pager is not moved.
					if (result < 0) {
						String str = "페이지 추가 실패.";
						if (result == -2) {
							str = "페이지를 더 이상 삭제할 수 없습니다.";
						}
						Toast.makeText(FancyActivity.this, str, Toast.LENGTH_LONG).show();
					} else {
						// 미리보기 리스트를 갱신한다.
						previewSlideControl.reloadAdapterDataset();
					}
				}

				@Override
				protected Integer doInBackground(Void... params) {
					// BookEditor.removePage runs on the worker thread while the non-cancelable
					// dialog blocks input.
					return bookControl.removePage(pageIdx);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.setMessage("페이지를 삭제하는 중..");
					progressDialog.setCancelable(false);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			}.execute();
		} else {
			Toast.makeText(this, "페이지만 삭제할 수 있습니다.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Notifies the adapter without setting the bitmap-refresh flag, unlike refreshRenderer.
	 */
	public void invalidatePreview() {
		if (activePreviewControl != null) {
			activePreviewControl.notifyDataSetChanged();
		}
	}

	/**
	 * Uses restoreProgressDialog, so it needs init to have run; onTaskStart dismisses any showing
	 * dialog before showing it again, and on a result of 0 the bottom menu returns to DEFAULT and
	 * the preview is refreshed.
	 */
	public void restoreOriginalSkin() {
		bookControl.restoreOriginalSkin(new TaskListener() {
			@Override
			public void onTaskComplete(Object result) {
				restoreProgressDialog.dismiss();
				if ((int) result == 0) {
					currentBottomMenuControl.showEditBottom(BottomMenuControl.BottomMenuMode.DEFAULT);
					refreshRenderer();
				}
			}

			@Override
			public void onProgressUpdate(int progressValue, int maxValue, Object progressData) {

			}

			@Override
			public void onTaskStart() {
				if (restoreProgressDialog.isShowing()) {
					restoreProgressDialog.dismiss();
				}
				restoreProgressDialog.setMessage("변경 중..");
				restoreProgressDialog.show();
			}
		});
	}
	public void showDesingContainer() {
		designBottomMenu.setVisibility(View.VISIBLE);
	}

	public void unshowDesingContainer() {
		designBottomMenu.setVisibility(View.GONE);
	}

	// 레이아웃이 그려진 뒤 현재 바텀 메뉴 모드를 표시한다.
	public void setBottomMenuMode(boolean isPortrait) {
		// The static mode is read at call time, not when the delayed runnable runs, so a mode
		// change within the delay is not picked up.
		final BottomMenuControl.BottomMenuMode mode = BottomMenuControl.currentMode;
		currentBottomMenuControl = bottomMenuControl;
		bottomNavContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentBottomMenuControl.showEditBottom(mode);
			}
		}, LAYOUT_DRAW_DELAY_TIME_MSEC);
	}

	/**
	 * 페이지 이동 종료 notify 받는 부분(페이지 인덱스)
	 */
	public void setCurrentPage() {
		// Called when the pager finishes moving, so BookEditor's current page and the print-count
		// label follow the visible item.
		PageModel pageModel = previewSlideControl.getCurrentItem();
		bookControl.setCurrentPage(pageModel);
		updatePrintCountLabel();
	}

	public BookEditController getRendererEditControl() {
		return rendererEditControl;
	}

	public BookEditor getBookControl() {
		return bookControl;
	}

	public GlobalConfig getGlobalConfig() {
		return globalConfig;
	}

	public PageRenderer getCurrentBookRenderer() {
		return currentBookRenderer;
	}

	public void setCurrentBookRenderer(PageRenderer currentBookRenderer) {
		this.currentBookRenderer = currentBookRenderer;
	}

	/**
	 * 액션바 타입이 바뀌게 되면 이것을 오버라이드해서 바텀바를 초기화 하도록 한다.
	 */
	@Override
	public void changeEditMode() {

	}

	public void goPreviewActivity() {
		Intent intent = new Intent(this, PreviewActivity.class);
		startActivity(intent);
	}
	/**
	 * No super call is made, so back never closes the screen directly; it only opens the exit
	 * dialog, and does nothing before init.
	 */
	public void onBackPressed() {
		showExitDialog();
	}

	//endregion
	//region ui

	/**
	 * 본인 UI 갱신.<br>
	 */
	@Override
	public void refreshUI() {
		// Refreshes only the print-count label from BookEditor.
		updatePrintCountLabel();
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Nothing is rebuilt on a configuration change; only a log line is written.
		Log.d("dev", "ConfigurationChanged");
	}
	/**
	 * Exposes the preview control so other controllers can drive paging.
	 */
	public PreviewSlideControl getPreviewSlideControl_doubleView() {
		return previewSlideControl;
	}

	public View getNextPage() {
		return nextPageButton;
	}

	public View getPrevPage() {
		return prevPageButton;
	}
	//endregion

}
