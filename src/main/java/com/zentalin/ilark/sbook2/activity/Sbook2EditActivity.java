/*
 * Runs the page editor screen. It binds the layout's views and builds the editor controllers
 * around the shared BookEditor held by the application-wide GlobalConfig. Taps, dialogs and
 * sub-activity results become BookEditor calls, each followed by a renderer refresh or a dataset
 * reload. onCreate finds the views, wires listeners and posts init(), so the controllers are built
 * on a later main-loop turn, once the renderer pager has its measured width and height. The
 * selected element is shared through BookEditor's static currentSelectDrawTag and
 * currentSelectElement. Entering a detail edit mode backs up the edit data once, so a back press
 * can roll it back, and unInit drops the held references on destroy or when leaving for the cart.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;
import com.zentalin.ilark.sbook2.activity.editor.EditButtonController;
import com.zentalin.ilark.sbook2.activity.editor.FloatingMenuController;
import com.zentalin.ilark.sbook2.activity.editor.GuideLayer;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.activity.editor.PreviewSlideControl;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.sbook2.view.SwifeViewPager;
import com.zentalin.stopbook.R;

import app.webbridge.CompletionCallback;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.calendar.ThemeChangeListener;
import app.editor.page.model.PageModel;
import app.render.element.PageRenderer;
import app.book.core.editor.dialog.BookTitleDialog;
import app.book.core.editor.dialog.ConfirmDialog;
import app.book.core.editor.dialog.InputTextDialog;
import app.book.core.editor.dialog.OpacityDialog;
import app.book.core.editor.dialog.TipDialog;
import app.book.core.editor.error.EditorError;
import album.config.DrawTag;
import album.config.ImageTag2;
import app.book.core.preview.PreviewLauncher;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;
import app.book.core.util.ScreenSize;
import app.book.core.util.StringUtils;
import app.image.ImageCache;

/**
 * Serves as the theme-change, editor-UI, editor-action and bottom-menu listener for the editor.
 * The controllers created in init and BookEditor.setPerUi receive this activity, and
 * bookControl.changeTheme is handed it as the callback target for theme results.
 */
public class Sbook2EditActivity extends AppCompatActivity implements
        ThemeChangeListener, EditorUiListener, EditorActionListener, BottomMenuListener {

    /**
     * Request codes for startActivityForResult, routed in onActivityResult. The literal codes 5100
     * to 5900 used by other launchers share the same switch, so every code must stay distinct or a
     * result would reach the wrong case.
     */
    public static final int INTENT_REQUEST_CODE_IMG_ADD = 1;
    public static final int INTENT_REQUEST_CODE_CROPROTATE = 3;
    public static final int INTENT_REQUEST_CODE_INPUT_TEXT = 4;
    public static final int INTENT_REQUEST_CODE_PAGE_LIST = 5;
    public static final int INTENT_REQUEST_CODE_EFFECT = 6;
    /**
     * Extra key that carries the pager's current page index to PreviewActivity.
     */
    public static final String INTENT_KEY_CURRENT_PAGE = "currentPage";
    /**
     * Delay in milliseconds that setBottomMenuMode waits before re-applying the bottom menu mode.
     */
    public static final int LAYOUT_DRAW_DELAY_TIME_MSEC = 100;

    private PreviewSlideControl previewSlideControl;
    /**
     * Holds the same object as previewSlideControl once init has run, seen through the
     * PageEditorController type. It is null before init, which is why addPage and
     * invalidatePreview check it.
     */
    private PageEditorController pagerSlideHolder = null;
    /**
     * Recomputed from the display in init and in onConfigurationChanged, then handed to
     * applyOrientationLayout and setBottomMenuMode.
     */
    private boolean portraitMode = true;
    private SwifeViewPager rendererPager;

    // 인쇄 매수
    private ViewGroup printCountContainer;
    private TextView printCountOutput;
    private View btnAddPrintCount;
    private View btnRemovePrintCount;

    private TextView frontPageLabel;
    /**
     * 전체 페이지를 표시하기 위한 라벨
     */
    private TextView totalPageLabel;
    private TextView learPageLabel;
    private FloatingActionButton floatingButton1, floatingButton2, floatingButton3;
    /**
     * Non-cancelable progress dialog reused by restoreOriginalSkin; it is dismissed and re-shown
     * at each task start.
     */
    private ProgressDialog changeProgressDialog;
    // Renderviewer Browser PageChange button
    private ImageButton prevPage, nextPage;
    private ViewGroup bottomMenuParent;
    private ViewGroup pageNationContainer;

    // Bottom container top button UI
    private FrameLayout bottomMenuContainerPortrait;

    // ImageView Edit UI
    private ViewGroup imageControlContainer;
    private View imgFront, imgRear;
    private View imgChangeButton, imgRemoveButton, clipButton;

    // Text Edit UI
    private ViewGroup textControlContainer;
    private View btnTextEdit, btnTextRemove;
    // Text & Image Edit UI
    private View btnInputImage, btnMoveAndTransform, btnFrontPortrait, btnRearPortrait, btnDeleteFrame;
    private ViewGroup detailEditControlContainer;
    private View btnTextEdit2, btnOpacity, btnRestoreOriginal;
    private View btnTextFront, btnTextRear;
    private ViewGroup iconControlContainer;
    private View btnIconRemove, btnIconFront, btnIconRear;
    private ViewGroup baseControlContainer;
    private View themeButton, skinButton, bookTitleButton, layoutButton, backgroundButton;
    private ViewGroup fancyBaseControlContainer;
    private View designButton;

    // toolbar
    private View themeToolbarButton;

    /**
     * The close, save-prompt, save-complete and remove-page dialogs are built in init and set back
     * to null by unInit. Callers check them for null before use.
     */
    private ConfirmDialog closeDialog;
    private ConfirmDialog savePromptDialog;
    private ConfirmDialog saveCompleteDialog;
    private ConfirmDialog removePageDialog;
    private ProgressDialog themeProgressDialog;
    private TipDialog toolbarTooltip;
    private GlobalConfig globalConfig;
    /**
     * The editor model taken from GlobalConfig in onCreate and again in init. Nearly every edit
     * goes through it, and unInit clears it.
     */
    private BookEditor bookControl;


    // Just guide Layer Obj ---------------------------------------
    private GuideLayer guideLayerControl;
    private ViewGroup guideLayerContainer;
    private ViewPager guideLayerPager;
    private CheckBox reShowCheck;
    private View guideLayerExitButton;
    private ViewGroup pageLabelContainer;
    //  ----------------------------------------------------------
    private BookEditController rendererEditControl;
    private PageRenderer currentBookRenderer;
    private EditButtonController detailEditController;

    private ViewGroup pPageNavigation;
    private ViewGroup lPageNavigation;
    private RecyclerView pPageNavigationList;
    private RecyclerView lPageNavigationList;
    /**
     * Points at the portrait or the landscape adapter, whichever matches the current orientation.
     * refreshUI marks the current page only in this one, while refreshRenderer and reloadDataset
     * update both adapters.
     */
    private PageNavigationAdapter activeNavigationAdapter;
    private PageNavigationAdapter portraitNavigationAdapter, landscapeNavigationAdapter;
    private DrawerLayout pageNavigationDrawer;
    private View lPagenavigationHandle;
    private Toolbar toolbar;
    private BookTitleDialog bookTitleDialog;
    private BottomMenuControl bottomMenuControl;
    /**
     * Set to bottomMenuControl by setBottomMenuMode and destroyed in unInit. changeEditMode reads
     * it, so setBottomMenuMode has to run before changeEditMode.
     */
    private BottomMenuControl currentBottomMenu;
    private ProgressBar pageLoadProgress;
    private View btnPageManager;
    private View lbtnPageManager;
    private View toolbarPageManager;
    /**
     * One listener instance each for front and rear. Both are attached to the image, text and icon
     * z-order buttons, so the selected element moves whatever its kind.
     */
    View.OnClickListener frontClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            moveObject(BookEditor.ZOrder.FRONT);
        }
    };
    View.OnClickListener rearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            moveObject(BookEditor.ZOrder.REAR);
        }
    };

    /**
     * Attached to the fancy editor's design button. It always opens the skin screen with the
     * calendar-style title.
     */
    View.OnClickListener skinChangeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goSkinChangeActivity(true);
        }
    };

    View.OnClickListener themeChangeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goThemeChangeActivity();
        }
    };

    View.OnClickListener bookTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showBookTitleDialog();
        }
    };
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBackgroundActivity();
        }
    };
    /**
     * Attached to the skin button. It passes the calendar-editor flag, so the skin screen gets the
     * alternate title only for the calendar editor.
     */
    View.OnClickListener calendarSkinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goSkinChangeActivity(globalConfig.isCalendarEditor());
        }
    };
    View.OnClickListener layoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goLayoutChangeActivity();
        }
    };
    /**
     * Starts in MPOD20_DEFAULT. Both DEFAULT and MPOD20_DEFAULT count as non-detail modes in
     * isDetailEditMode and changeEditMode; every other value is a detail mode.
     */
    private EditMode currentEditMode = EditMode.MPOD20_DEFAULT;
    private FloatingActionMenu floatingMenu;
    /**
     * Ensures only one backup of the edit data is taken per detail-edit session. It is set by the
     * first backup and cleared when changeEditMode returns to a default mode.
     */
    private boolean editDataBackedUp = false;

    /**
     * Read only when converting a page-list selection in onActivityResult. Unless it equals
     * SINGLE, the selected position is used as it is.
     */
    private PreviewMode previewMode = null;

    private void showCloseConfirmDialog() {
        if (closeDialog != null && !closeDialog.isShowing()) {
            closeDialog.show();
        }
    }

    /**
     * Reads the current count from the label text rather than the model, then saves one more. For
     * example, a label showing "3" saves 4, and an unparsable label reads as 1 and saves 2.
     */
    private void increasePrintCount() {
        int printCount = getPrintCountUI();
        bookControl.savePrintCount(printCount + 1);
        updatePrintCountLabel();
    }

    private void showBookTitleDialog() {

        // The dialog is created once and reused. The listener pair is attached only then: the
        // first button just dismisses, the second applies the input.
        if (bookTitleDialog == null) {
            bookTitleDialog = new BookTitleDialog(this);
            bookTitleDialog.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    bookTitleDialog.dismiss();

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The title and author are read after dismiss. Each one is passed through
                    // StringUtils.removeUnicodeIcon, and any difference from the input marks that
                    // characters were stripped.
                    bookTitleDialog.dismiss();
                    String title = bookTitleDialog.getBookTitleText();
                    String author = bookTitleDialog.getAuthorText();
                    boolean removeMobileIcon = false;
                    if (title != null) {
                        String titleCopy = StringUtils.removeUnicodeIcon(title, getApplicationContext());
                        if(!title.equals(titleCopy)){
                            title = titleCopy;
                            removeMobileIcon = true;
                        }
                    }
                    if (author!=null) {
                        String authorCopy = StringUtils.removeUnicodeIcon(author, getApplicationContext());
                        if(!author.equals(authorCopy)){
                            author = authorCopy;
                            removeMobileIcon = true;
                        }
                    }
                    // The cleaned values are stored and persisted, then the renderer is redrawn.
                    // The stripped-characters notice appears only after saving, so the book
                    // already holds the cleaned text when the user sees it.
                    bookControl.setBookTitle(title);
                    bookControl.setBookAuthor(author);
                    bookControl.updateBookTitleAndAuthor();
                    refreshRenderer();
                    if (removeMobileIcon == true) {
                        showRemovedCharacterNotice();
                    }
                }
            });
        }

        // 제목 및 글쓴이 셋팅

        bookControl.loadBookTitleAndAuthor();
        // The fields are refilled from the model on every open, after loadBookTitleAndAuthor. Text
        // typed before a cancel does not carry over to the next open.
        bookTitleDialog.setmBookTitleText(bookControl.getBookTitle());
        bookTitleDialog.setmAuthorText(bookControl.getBookAuthor());


        // Input limits come from the model, so they can differ per book.
        int mTitleInputLimit = bookControl.getmTitleInputLimit();
        int mAuthorInputLimit = bookControl.getmAuthorInputLimit();
        bookTitleDialog.setMaxLengthBookTitle(mTitleInputLimit);
        bookTitleDialog.setMaxLengthAuthor(mAuthorInputLimit);

        bookTitleDialog.show();

        // Set after show(). Each input is enabled only when the current book contains the matching
        // title or author macro.
        bookTitleDialog.setEnableTitleView(bookControl.isExistTitleMacro());
        bookTitleDialog.setEnableAuthorView(bookControl.isExistAuthorMacro());
    }

    /**
     * Switches the screen between portrait and landscape. It picks the bottom-menu height and
     * floating-button offsets per orientation and swaps page navigation between the fixed portrait
     * list and the landscape drawer, except in the ID photo editor, whose navigation stays hidden.
     * It also hides the status bar and exits the guide layer in landscape, resizes the toolbar,
     * then re-applies the bottom menu and refreshes the renderer and UI. It is called from
     * onConfigurationChanged, and from init only when the screen starts in landscape.
     */
    private void applyOrientationLayout(boolean portraitMode) {
        final Resources res = getResources();

        int bottomMenuHeight;
        if (portraitMode) {
            bottomMenuHeight = res.getDimensionPixelSize(R.dimen.sbook2_bottom_menu_portrait_height);
        } else {
            bottomMenuHeight = res.getDimensionPixelSize(R.dimen.sbook2_bottom_menu_landscape_height);
        }

        final int rightOffset;
        final int bottomOffset;

        if (portraitMode) {
            rightOffset = getResources().getDimensionPixelSize(R.dimen.sbook2_floatbtn_offset_portrait_right_size);
            bottomOffset = getResources().getDimensionPixelSize(R.dimen.sbook2_floatbtn_offset_portrait_bottom_size);
            final int bothEndPadding = getResources().getDimensionPixelSize(R.dimen.sbook2_bottom_menu_portrait_height);

            isDetailEditMode();

            if (!globalConfig.isIDPhotoEditor()) {
                // In portrait the drawer is locked closed, so it cannot be swiped open, its handle
                // is hidden, and the always-visible list becomes the active adapter.
                pPageNavigation.setVisibility(View.VISIBLE);
                pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activeNavigationAdapter = portraitNavigationAdapter;
                lPagenavigationHandle.setVisibility(View.GONE);
            }
        } else {
            rightOffset = getResources().getDimensionPixelSize(R.dimen.sbook2_floatbtn_offset_landscape_right_size);
            bottomOffset = getResources().getDimensionPixelSize(R.dimen.sbook2_floatbtn_offset_landscape_bottom_size);
            if (!globalConfig.isIDPhotoEditor()) {
                // In landscape the portrait list is removed and the drawer is unlocked. Its handle
                // is shown, and tapping it opens the drawer from the left, as wired in init.
                pPageNavigation.setVisibility(View.GONE);
                pageNavigationDrawer.setVisibility(View.VISIBLE);
                activeNavigationAdapter = landscapeNavigationAdapter;
                pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                lPagenavigationHandle.setVisibility(View.VISIBLE);
            }
        }

        // Right and bottom padding keep the floating menu clear of the bottom menu, whose height
        // also depends on orientation.
        if (floatingMenu != null) {
            floatingMenu.setPadding(0, 0, rightOffset, bottomOffset);
        }

        // Hides the status bar only in landscape and shows it again in portrait.
        DisplayUtils.hideStatusBar(!portraitMode, this);

        if (!portraitMode) {
            if (guideLayerControl != null && guideLayerControl.isEnableGuidelayer()) {
                guideLayerControl.exitGuideLayer();
            }
        }

        // 툴바 리사이즈
        ToolbarUtils.resizeToolbar(this, toolbar, !portraitMode);

        // The new height is written into the bottom menu's existing layout params.
        // setBottomMenuMode and the two refreshes then run on that updated layout.
        bottomMenuParent.getLayoutParams().height = bottomMenuHeight;
        setBottomMenuMode(portraitMode);
        refreshRenderer();
        refreshUI();
    }

    private void dismissOpacityDialog() {
        if (opacityDialog != null) {
            opacityDialog.dismiss();
        }
    }

    private void openPageManager() {
        goPageManagerActivity();
    }

    /**
     * The floating menu's container. changeEditMode makes it invisible in detail modes, and the
     * fancy and ID photo editors remove it entirely.
     */
    private ViewGroup floatMenuContainer;

    /**
     * 인쇄 매수 컨트롤 UI 업데이트 (인쇄매수 컨트롤에 TextView에 모델 클래스의 변수값을 붙여준다.)
     */
    private void updatePrintCountLabel() {
        printCountOutput.setText(String.valueOf(bookControl.getPrintCount()));
    }

    /**
     * 인쇄매수를 감소하여 모델 클래스의 변수에 저장하고 UI를 업데이트 한다.
     */
    private void decreasePrintCount() {
        // Decrements the model's count, with 1 as the floor. A count of 1 becomes 0 and is clamped
        // back to 1, so the saved value never drops below 1.
        int count = bookControl.getPrintCount();
        count -= 1;
        count = count < 1 ? 1 : count;
        bookControl.savePrintCount(count);
        updatePrintCountLabel();
    }

    /**
     * 선택 앨리먼트의 투명도 조절 Dialog를 띄운다. 다이얼로그에 투명도값 변화에 따라 선택 앨리먼트의 투명값이 변화한다.
     */
    private OpacityDialog opacityDialog;

    /**
     * Acts only when the selection is an ImageTag2; for any other selection or none, nothing is
     * shown. The dialog and its listener are created once. The listener reads the global selection
     * on every change, so a reused dialog always adjusts whatever is selected at that moment.
     */
    private void showOpacityDialog() {

        // 1. valid check
        if (BookEditor.currentSelectDrawTag == null) {
            return;
        }

        ImageTag2 tag = null;
        if (BookEditor.currentSelectDrawTag instanceof ImageTag2) {
            tag = (ImageTag2) BookEditor.currentSelectDrawTag;
            float currentOpacity = tag.getOpacity();
            if (opacityDialog == null) {
                opacityDialog = new OpacityDialog(this, "투명도");
                opacityDialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps seek progress to opacity by a factor of 0.01; progress 50 gives
                        // 0.5. After each change only the current renderer is invalidated, not the
                        // whole pager.
                        float opacity = (float) (((double) progress) * 0.01);
                        if (BookEditor.currentSelectDrawTag == null) {
                            return;
                        }
                        ImageTag2 opacityTag = null;
                        if (BookEditor.currentSelectDrawTag instanceof ImageTag2) {
                            opacityTag = (ImageTag2) BookEditor.currentSelectDrawTag;
                            if (opacityTag != null) {
                                opacityTag.setOpacity(opacity);
                                previewSlideControl.invalidateCurrentRenderer(false);
                            }
                        }
                    }
                });
            }

            // The inverse mapping sets the starting position. An opacity of 0.75 divides to 75,
            // and the cast to int drops any fraction.
            int currentOpacityInt = (int) (currentOpacity / 0.01f);
            opacityDialog.setProgress(currentOpacityInt);
            opacityDialog.show();
        }
    }

    /**
     * 입력된 이모티콘, 특수문자가 삭제되었음을 알리는 다이얼로그
     */
    private void showRemovedCharacterNotice() {
        DialogHelper.resultDialog(Sbook2EditActivity.this, "알림",
                "입력된 이모티콘, 특수문자는 실제 상품 제작시 인쇄되지 않을 수 있어 삭제되었습니다. ", null).show();
    }

    /**
     * 전체 페이지 라벨 UI를 갱신한다.
     */
    private void updatePageLabel() {
        // Skips the update when the model or slide control is null, as happens before init or
        // after unInit.
        if (bookControl != null && previewSlideControl != null) {
            int totalPage = bookControl.getPageCount();
            previewSlideControl.setTotalPageLabel(totalPage);
        }
    }

    /**
     * Posted from onCreate, so the pager's width and height are known when the adapter is sized.
     * Dialogs come first, then the controllers and navigation adapters. setBottomMenuMode must
     * come before changeEditMode because changeEditMode uses currentBottomMenu. setCurrentPage
     * then ties the model to the pager's first shown item.
     */
    private void init() {

        // The first floating button's label is replaced except in the editor variant that
        // BookEditor.isStopbook reports.
        if (!BookEditor.isStopbook(this)) {
            floatingButton1.setLabelText("사진");
        }

        // The tip is keyed by an id and set to show once, so it does not come back on later
        // visits.
        toolbarTooltip = new TipDialog(this, "sbook2EditActivity");
        toolbarTooltip.setMassage("두 손가락으로 확대 할 수 있습니다.");
        toolbarTooltip.setShowOnec(true);
        toolbarTooltip.show();

        closeDialog = new ConfirmDialog(this);
        closeDialog.setTitle(getString(R.string.app_name));
        closeDialog.setContent(getString(R.string.close_edit_message));
        closeDialog.setLeftButtonClickListener(getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
            }
        });

        closeDialog.setRightButtonClickListener(getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming the close dismisses the dialog before finish(), so the window does
                // not outlive the activity.
                closeDialog.dismiss();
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

        removePageDialog.setRightButtonClickListener(getString(R.string.yes), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the current page runs only after the confirm button, and through
                // removePage's background task.
                removePageDialog.dismiss();
                removePage();
            }
        });

        savePromptDialog = new ConfirmDialog(this);
        savePromptDialog.setTitle(getString(R.string.savequestionCart));
        savePromptDialog.setContent(getString(R.string.networkcost_alert));
        savePromptDialog.setLeftButtonClickListener(getString(R.string.no), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savePromptDialog.dismiss();
            }
        });

        savePromptDialog.setRightButtonClickListener(getString(R.string.yes), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                savePromptDialog.dismiss();

                // Before saving, image frames the user left blank are removed, and the renderer
                // redraws only if something was removed. The save callback then offers the cart or
                // continued editing.
                if (bookControl != null) {
                    boolean remove = bookControl.removeBlankUserImageFrame();

                    if (remove) {
                        refreshRenderer();
                    }

                    bookControl.save(Sbook2EditActivity.this, new CompletionCallback() {
                        @Override
                        public void complete(Object r) {
                            showSaveCompleteDialog();
                        }
                    });
                }
            }
        });

        saveCompleteDialog = new ConfirmDialog(this);
        saveCompleteDialog.setTitle(getString(R.string.sbook2_saveCompleteMassage));

        saveCompleteDialog.setLeftButtonClickListener(getString(R.string.sbook2_go_cart_msg), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // goWebView ends with unInit, which sets saveCompleteDialog to null. The check
                // below stops the dismiss from dereferencing the cleared field.
                goWebView();
                if (saveCompleteDialog != null) {
                    saveCompleteDialog.dismiss();
                }
            }
        });

        saveCompleteDialog.setRightButtonClickListener(getString(R.string.sbook2_edit_continue), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (saveCompleteDialog != null) {
                    saveCompleteDialog.dismiss();
                }
            }
        });

        // Taken again here although onCreate already set both fields; init relies on them being
        // current when it runs.
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();
        rendererEditControl = new BookEditController(this, bookControl);
        // Wraps the pager, the page buttons and one-element label arrays into the controller that
        // drives paging and page labels. The same BookEditController serves as the edit controller
        // for rendering.
        previewSlideControl = new PreviewSlideControl(this, rendererPager, bookControl, prevPage, nextPage, new TextView[]{frontPageLabel}, new TextView[]{totalPageLabel}, new TextView[]{learPageLabel}, rendererEditControl);

        // Sized from the pager's measured width and height, which is why init is posted. The pager
        // starts in double mode with a 30-pixel margin between pages.
        previewSlideControl.setAdapter(BookEditorRenderView.WorkMode.EDIT, PreviewMode.DOUBLE, rendererPager.getWidth(), rendererPager.getHeight());
        previewSlideControl.setPageMargin(30);
        // Receives the bottom-menu buttons found in onCreate; the icon remove button is attached
        // separately afterwards.
        bottomMenuControl = new BottomMenuControl(this, bookControl, rendererEditControl, imgChangeButton, imgRemoveButton, clipButton, btnTextEdit, btnTextRemove, null, true);

        bottomMenuControl.setmRemoveIcon(btnIconRemove);
        pagerSlideHolder = previewSlideControl;

        rendererEditControl.setBottomMenuControl(bottomMenuControl);
        detailEditController = new EditButtonController(this);

        int totalPage = 0;
        totalPage = bookControl.getPageCount();
        previewSlideControl.setTotalPageLabel(totalPage);

        // Constructed for its wiring of the floating buttons; the instance is not kept in a field.
        new FloatingMenuController(this, getApplicationContext(), floatMenuContainer, floatingMenu, floatingButton1, floatingButton2, floatingButton3, null, null);

        // 통합 에디터일 경우 병합 미리보기 실행
        if (BookEditor.Settings.combineEditMode) {
            if (!bookControl.isSinglePageTemplete()) {
                PreviewMode singleMode = PreviewMode.SINGLE;
                PreviewLauncher.startPreviewDoubleMode(this);
            }
        }
        bookControl.setPerUi(this);

        changeProgressDialog = new ProgressDialog(this);
        changeProgressDialog.setCancelable(false);
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        // The ID photo editor gets no navigation adapters, so the later null checks in
        // refreshRenderer and reloadDataset skip them. Both adapters show pages in double mode.
        if (!globalConfig.isIDPhotoEditor()) {
            // 다면화 페이지 리스트는 포트레이트용 리스트, 랜드스케이프용 리스트가 별도임으로 두개의 어댑터를준비한다.
            portraitNavigationAdapter = new PageNavigationAdapter(this, pPageNavigationList, false);
            landscapeNavigationAdapter = new PageNavigationAdapter(this, lPageNavigationList, true);

            portraitNavigationAdapter.setAdapter(PreviewMode.DOUBLE);
            landscapeNavigationAdapter.setAdapter(PreviewMode.DOUBLE);

            // Initial state matches portrait. applyOrientationLayout changes it when the screen
            // starts in landscape.
            pageNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activeNavigationAdapter = portraitNavigationAdapter;
            lPagenavigationHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageNavigationDrawer.openDrawer(Gravity.LEFT);
                }
            });
        }

        setBottomMenuMode(portraitMode);
        setCurrentPage();
        changeEditMode();
        // The first orientation does not arrive through onConfigurationChanged. A landscape start
        // therefore applies the landscape layout here.
        if (!portraitMode) {
            applyOrientationLayout(portraitMode);
        }
    }

    /**
     * Runs in onCreate after globalConfig is set, which the cart badge needs. The back arrow asks
     * before closing, and the cart button only opens the save prompt; the actual save starts from
     * that prompt.
     */
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_sbook2_edit);
        themeToolbarButton = toolbar.findViewById(R.id.actionChangeTheme);

        View actionPrev = toolbar.findViewById(R.id.actionPrev);
        View goCart = toolbar.findViewById(R.id.goCart);
        View actionPreview = toolbar.findViewById(R.id.actionGoPreview);
        TextView txtCartNum1 = (TextView) toolbar.findViewById(R.id.cart_num_view);
        txtCartNum1.setText(String.valueOf(globalConfig.getCartCount()));

        actionPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCloseConfirmDialog();
            }
        });

        themeToolbarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goThemeChangeActivity();
            }
        });

        goCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (savePromptDialog != null && !savePromptDialog.isShowing()) {
                    savePromptDialog.show();
                }
            }
        });

        actionPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goPreviewActivity();
            }
        });
    }

    /**
     * 클리핑 앨리먼트 추가
     */
    public void addFrame(final BookEditor.FrameType type) {

        // Refuses to add on prolog or epilog pages, and when there is no current page, unless the
        // book allows additions there; see isAddPassible.
        if (!isAddPassible()) {
            Toast.makeText(this, getString(R.string.addImpossableMsg), Toast.LENGTH_LONG).show();
            return;
        }

        BookEditor.Side side = getPageDirection();
        // The new frame becomes the global selection right away. The visual selection is posted,
        // so it runs after the refreshed pager has had a chance to redraw.
        final DrawTag tag = bookControl.addFrame(side, type);
        if (tag != null) {
            BookEditor.currentSelectDrawTag = tag;
            if (tag != null) {
                refreshRenderer();
                rendererPager.post(new Runnable() {

                    @Override
                    public void run() {
                        selectElement(tag);
                    }
                });
            }

            // A text frame is also selected at once, and the text input dialog opens on it. That
            // dialog works on the current selection.
            if (type == BookEditor.FrameType.TEXT) {
                selectElement(tag);
                goInputTextEdit();
            }
        }
    }

    @Override
    public void addFrameDialog(final BookEditor.FrameType frameType) {
        // Combine-edit mode adds the frame without asking. Otherwise a confirm dialog with a
        // text-specific or image-specific message must be accepted first.
        if (BookEditor.Settings.combineEditMode) {
            addFrame(frameType);
        } else {
            final ConfirmDialog dlg = new ConfirmDialog(this);

            String imageLabel = getResources().getString(R.string.sbook2_imgframe_add_dialog_msg);

            final String msg = frameType == BookEditor.FrameType.TEXT
                    ? getResources().getString(R.string.sbook2_textframe_add_dialog_msg) : imageLabel;
            dlg.setTitle(getString(R.string.sbook2_editactivity_defaultDialogTitle));
            dlg.setContent(msg);
            dlg.setLeftButtonClickListener(getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.setRightButtonClickListener(getString(R.string.confirm), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    addFrame(frameType);
                }
            });
            dlg.show();
        }
    }

    /**
     * 아이콘 추가
     *
     * @param iconName 추가할 아이콘 이름
     */
    public void addIcon(String iconName) {
        // Adds the icon on the side chosen by getPageDirection, redraws, then selects the new tag
        // on the pager's next turn. It is called with the name returned by the icon screen under
        // result code 5200.
        BookEditor.Side side = getPageDirection();
        final DrawTag tag = bookControl.addIcon(side, iconName);

        final String url = bookControl.getLocalStorageManager().getAbsolute_dir_icons() + "/" + iconName;
        url.replace("//", "/");

        refreshRenderer();
        rendererPager.post(new Runnable() {

            @Override
            public void run() {
                selectElement(tag);
            }
        });
    }

    /**
     * 페이지 추가 함수
     */
    public void addPage() {

        if (pagerSlideHolder != null && bookControl != null) {

            // Pager index and book page differ by getPageStartIdx. With pager index 5 and a start
            // index of 2, bookControl.addPage gets 3. isPage is checked on the pager index, so
            // non-page items such as covers are refused with a toast.
            int currentPage = pagerSlideHolder.getCurrentPageIndex();
            int bookPage = currentPage - bookControl.getPageStartIdx();

            if (bookControl.isPage(currentPage)) {

                final ProgressDialog progressDialog = new ProgressDialog(this);

                // The model change runs on a background thread while a non-cancelable progress
                // dialog blocks further input. The result handling runs back on the main thread.
                AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {


                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // The total-page label is updated only inside the branch that
                            // dismisses the showing dialog.
                            int totalPage = bookControl.getPageCount();
                            previewSlideControl.setTotalPageLabel(totalPage);
                        }

                        // A negative result means failure, and -2 gets the "cannot add more pages"
                        // message. Any other result reloads the pager's dataset.
                        if (result < 0) {

                            String message = "페이지 추가 실패.";

                            if (result == -2) {
                                message = "페이지를 더 이상 추가할 수 없습니다.";
                            }

                            Toast.makeText(Sbook2EditActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {

                            // 리스트 어뎁터 리로딩
                            previewSlideControl.reloadAdapterDataset();
                        }
                    }

                    @Override
                    protected Integer doInBackground(Void... vd) {
                        return bookControl.addPage(bookPage);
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
                };
                task.execute();
            } else {
                Toast.makeText(this, "페이지만 추가할 수 있습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void changeEditMode() {

        // Default modes show the default bottom menu and the floating menu, and end the backup
        // session. Detail modes hide the floating menu, back up edit data and the image select
        // count once, and select the matching EditButtonController action: image frame, text,
        // icon, background or skin.
        if (currentEditMode == EditMode.DEFAULT || currentEditMode == EditMode.MPOD20_DEFAULT) {
            currentBottomMenu.showEditBottom(BottomMenuControl.BottomMenuMode.DEFAULT);
            floatMenuContainer.setVisibility(View.VISIBLE);
            this.editDataBackedUp = false;
        } else {
            floatMenuContainer.setVisibility(View.INVISIBLE);

            // The flag stops a second call in the same session from overwriting the backup that
            // rollBackEditData restores.
            if (this.editDataBackedUp == false) {
                this.editDataBackedUp = true;
                bookControl.backupEditData();
                bookControl.backupImgSelectCount();
            }

            EditButtonController.ActionType action = null;
            if (currentEditMode == EditMode.DETAIL_IMAGEFRAME) {
                action = EditButtonController.ActionType.IMAGEFRAME;
            } else if (currentEditMode == EditMode.DETAIL_INPUTTEXT) {
                action = EditButtonController.ActionType.INPUTTEXT;
            } else if (currentEditMode == EditMode.DETAIL_ICON) {
                action = EditButtonController.ActionType.ICON;
            } else if (currentEditMode == EditMode.DETAIL_BACKGROUND) {
                action = EditButtonController.ActionType.BACKGROUND;
            } else if (currentEditMode == EditMode.DETAIL_SKIN) {
                action = EditButtonController.ActionType.SKINCHANGE;
            }

            if (action != null) {
                EditButtonController controller = detailEditController;

                if (controller != null) {
                    controller.selectAction(action);
                }
            }
        }
    }

    /**
     * Hands the chosen action to the EditButtonController without changing currentEditMode.
     */
    @Override
    public void detailEditAction(EditButtonController.ActionType type) {

        // the 2.0 menu enters a detail mode without changeEditMode, so the rollback's backup is taken here
        if (!editDataBackedUp) {
            editDataBackedUp = true;
            bookControl.backupEditData();
            bookControl.backupImgSelectCount();
        }
        EditButtonController controller = detailEditController;

        if (controller != null) {
            controller.selectAction(type);
        }
    }

    /**
     * Called whenever the image, text or icon container is hidden, so a tip shown for an element
     * does not stay on screen.
     */
    public void dismissToolbar() {
        if (toolbarTooltip != null) {
            toolbarTooltip.dismiss();
        }
    }

    /**
     * Makes the pager fill its parent by changing the existing layout params in place.
     */
    public void fitPreviewContainer(ViewPager parent) {
        ViewGroup.LayoutParams param = parent.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Fits the pager to the first page's shape inside its current bounds. In SINGLE mode the
     * horizontal edges are halved, so a spread from 0 to 2000 becomes 0 to 1000 and only one
     * page's width is fitted. The fitted rect replaces the pager's params with new LinearLayout
     * params.
     */
    public void fitPreviewContainer(ViewPager parent, PreviewMode mode) {

        Rect parentBound = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        RectF pageSize = bookControl.getFirstPageSize();
        if (mode == PreviewMode.SINGLE) {
            pageSize.left = pageSize.left / 2.0f;
            pageSize.right = pageSize.right / 2.0f;
        }
        if (pageSize != null) {

            Rect result = RectUtils.innerFit(parentBound, RectUtils.rectF2Rect(pageSize));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(result.width(), result.height());
            parent.setLayoutParams(params);
        }
    }

    public BookEditor getBookControl() {
        return bookControl;
    }

    public FrameLayout getBottomMenuContainer_portrait() {
        return bottomMenuContainerPortrait;
    }

    @Override
    public ViewGroup getBottomMenuParent() {
        return bottomMenuParent;
    }

    @Override
    public View getBtnDeleteFrame_portrait() {
        return btnDeleteFrame;
    }

    @Override
    public View getBtnDetailTextEdit_portrait() {
        return btnTextEdit2;
    }

    @Override
    public View getBtnFront_portrait() {
        return btnFrontPortrait;
    }

    @Override
    public View getBtnInputImage_portrait() {
        return btnInputImage;
    }

    @Override
    public View getBtnMoveAndTransform_portrait() {
        return btnMoveAndTransform;
    }

    @Override
    public View getBtnOpacity_portrait() {
        return btnOpacity;
    }

    @Override
    public View getBtnOriginal_portrait() {
        return btnRestoreOriginal;
    }

    @Override
    public View getBtnRear_portrait() {
        return btnRearPortrait;
    }

    public PageRenderer getCurrentBookRenderer() {
        return currentBookRenderer;
    }

    public EditMode getCurrentEditMode() {
        return currentEditMode;
    }

    public int getCurrentPageIndex() {
        return previewSlideControl.getCurrentPageIndex();
    }

    public TextView getFrontPageLabel2() {
        return frontPageLabel;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public ViewGroup getGuideLayerContainer() {
        return guideLayerContainer;
    }

    public GuideLayer getGuideLayerControl() {
        return guideLayerControl;
    }

    public View getGuideLayerExitButton() {
        return guideLayerExitButton;
    }

    public ViewPager getGuidlayerViewPaper() {
        return guideLayerPager;
    }

    public TextView getLearPageLabel2() {
        return learPageLabel;
    }

    public ImageButton getNextPage() {
        return nextPage;
    }

    public void getObjectControlMode() {
    }

    /**
     * 현재 페이지의 편집 방향(왼쪽/오른쪽)을 반환한다. 프롤로그면 오른쪽, 그 외에는 왼쪽이다.
     */
    public BookEditor.Side getPageDirection() {
        // Starts from LEFT. Only a prolog page switches to RIGHT; epilog pages, ordinary pages and
        // the case with no current page all stay LEFT.
        BookEditor.Side pageRange = BookEditor.Side.LEFT;
        if (bookControl.getCurrentPage() != null) {
            if (bookControl.getCurrentPage().isProlog()) {
                pageRange = BookEditor.Side.RIGHT;
            } else if (bookControl.getCurrentPage().isEpliog()) {
                pageRange = BookEditor.Side.LEFT;
            }
        }

        return pageRange;
    }

    public ViewGroup getPageNationContainer() {
        return pageNationContainer;
    }

    public ImageButton getPrevPage() {
        return prevPage;
    }

    public PreviewMode getPreviewMode() {
        return previewMode;
    }

    public PreviewSlideControl getPreviewSlideControl_doubleView() {
        return previewSlideControl;
    }

    /**
     * Parses the label's text and falls back to 1 when the label is missing or its text is not an
     * integer. An empty label throws NumberFormatException, which is logged, and 1 is returned.
     */
    public int getPrintCountUI() {
        if (printCountOutput == null) {
            return 1;
        } else {
            String countString = printCountOutput.getText().toString();
            int result = 1;
            if (countString != null) {
                try {
                    result = Integer.parseInt(countString);
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    public CheckBox getReShowCheck() {
        return reShowCheck;
    }

    public BookEditController getRendererEditControl() {
        return rendererEditControl;
    }

    public ViewPager getRenderviewPager2() {
        return rendererPager;
    }

    public TextView getTotalPageLabel2() {
        return totalPageLabel;
    }

    public BottomMenuControl getmBottomMenuControl_portrait() {
        return bottomMenuControl;
    }

    public View getmImgChangeButton_portrait() {
        return imgChangeButton;
    }

    @Override
    public View getmImgFilterButton_portrait() {
        return null;
    }

    public View getmImgRemoveButton_portrait() {
        return imgRemoveButton;
    }

    public void goAllPageListActivity() {
        Intent intent = new Intent(this, PageListActivity.class);
        // The selected position comes back under INTENT_REQUEST_CODE_PAGE_LIST and moves the
        // pager.
        startActivityForResult(intent, INTENT_REQUEST_CODE_PAGE_LIST);
    }

    /**
     * 배경 변경 액티비티 이동
     */
    @Override
    public void goBackgroundActivity() {

        Intent intent = new Intent(this, ChangeBackgroundActivity.class);
        // Result code 5300 makes onActivityResult reload the pager and navigation datasets.
        startActivityForResult(intent, 5300);
    }

    /**
     * 이미지 효과&편집 액티비티 이동
     */
    @Override
    public void goEffectActivity() {

        Intent intent = new Intent(this, ImgEffectActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_CODE_EFFECT);
    }

    /**
     * 아이콘 선택 액티비티 이동
     */
    @Override
    public void goIconSelectActivity() {

        // Uses the same prolog/epilog rule as addFrame, checked before the picker opens. The
        // chosen icon name comes back under 5200.
        if (!isAddPassible()) {
            Toast.makeText(this, getString(R.string.addImpossableMsg), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, IconActivity.class);
        startActivityForResult(intent, 5200);
    }

    /**
     * 이미지 편집 액티비티 이동
     */
    public void goImageEditActivity() {

        // Launched with the effect request code, so its result reaches the EFFECT case and ends in
        // a renderer refresh.
        Intent intent = new Intent(this, CropRotateActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_CODE_EFFECT);
    }

    /**
     * 텍스트 입력 다이얼로그 표시
     */
    @Override
    public void goInputTextEdit() {

        // The completion callback redraws, and shows the stripped-characters notice when the
        // result is Boolean true. It then re-selects the current tag on the pager's next turn, so
        // the edited text frame stays selected.
        InputTextDialog dialog = new InputTextDialog(this);
        dialog.setYesButtonCompletion(new TaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {

                refreshRenderer();

                if (result instanceof Boolean && (Boolean) result) {
                    showRemovedCharacterNotice();
                }

                rendererPager.post(new Runnable() {

                    @Override
                    public void run() {
                        selectElement(BookEditor.currentSelectDrawTag);
                    }
                });
            }

            @Override
            public void onProgressUpdate(int progress, int max, Object obj) {
            }
        });

        dialog.show();
    }

    public void goLayoutChangeActivity() {
        Intent intent = new Intent(this, LayoutActivity.class);
        this.startActivityForResult(intent, 5501);
    }

    /**
     * 객체 변형 기능 /이동 액티비티 이동
     */
    @Override
    public void goObjectTranceformActivity(int objectTransformOption) {

        // The option is passed under the extra key "ActivityStratOption". The result comes back
        // under 5100.
        Intent intent = new Intent(this, ObjectTransformActivity.class);
        intent.putExtra("ActivityStratOption", objectTransformOption);
        startActivityForResult(intent, 5100);
    }

    /**
     * 투명도 조절 액티비티 이동
     */
    @Override
    public void goOpacityActivity() {

        Intent intent = new Intent(this, OpacityActivity.class);
        startActivityForResult(intent, 5400);
    }

    public void goPageManagerActivity() {
        Intent intent = new Intent(this, PageManager.class);
        this.startActivityForResult(intent, 5900);
    }

    public void goPreviewActivity() {
        Intent intent = new Intent(this, PreviewActivity.class);

        // The preview opens at the pager's current index. Without a slide control it opens without
        // the extra.
        if (previewSlideControl != null) {
            // 현재 페이지 인덱스를 넘겨준다
            intent.putExtra(INTENT_KEY_CURRENT_PAGE, previewSlideControl.getCurrentPageIndex());
        }

        startActivity(intent);
    }

    /**
     * 이미지 효과&편집 액티비티 이동
     */
    @Override
    public void goRotateCropActivity() {
        goImageEditActivity();
    }

    /**
     * 스킨변경 액티비티 이동
     */
    @Override
    public void goSkinChangeActivity(boolean isCalendarEditor) {

        Intent intent = new Intent(this, SkinActivity.class);

        // Only the calendar editor passes the alternate title; otherwise the skin screen keeps its
        // own.
        if (isCalendarEditor) {
            intent.putExtra("activityTitleText", "디자인");
        }

        startActivityForResult(intent, 5500);
    }

    @Override
    public void goTextEditInputActivity() {
    }

    public void goThemeChangeActivity() {
        Intent intent = new Intent(this, ThemeChangeActivity.class);
        this.startActivityForResult(intent, 5600);
    }

    /**
     * 장바구니 성공 -> 장바구니 화면 이동
     */
    public void goWebView() {
        // Opens the cart page, with CLEAR_TOP removing activities above an existing browser
        // instance. GlobalConfig is then reset, with a NullPointerException from the reset
        // ignored, and unInit drops this screen's references. unInit runs again in onDestroy, so
        // it has to tolerate being called twice.
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_CART);
        startActivity(intent);
        try {
            globalConfig.init();
        } catch (NullPointerException e) {

        }
        unInit();
    }

    /**
     * 페이지 에디터를 업데이트 한다.
     */
    @Override
    public void invalidatePreview() {
        // Asks the pager adapter to redraw. Unlike refreshRenderer, it does not flag bitmaps for
        // regeneration or touch the navigation lists.
        if (pagerSlideHolder != null) {
            pagerSlideHolder.notifyDataSetChanged();
        }
    }

    /**
     * 현재 페이지에 아이템 추가가 가능한지 확인한다.
     *
     * @return 추가 가능 여부
     */
    public boolean isAddPassible() {

        // Additions are allowed anywhere when the book permits prolog and epilog items. Otherwise
        // they are refused on prolog or epilog pages and when no current page is set, and allowed
        // on any other page.
        if (bookControl.isEnableAddIconAndFramesToPrologEpilog()) {
            return true;
        } else if (bookControl.getCurrentPage() != null) {

            if (bookControl.getCurrentPage().isProlog() || bookControl.getCurrentPage().isEpliog()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean isDetailEditMode() {
        return currentEditMode != EditMode.DEFAULT && currentEditMode != EditMode.MPOD20_DEFAULT;
    }

    @Override
    public boolean isMPOD20Mode() {
        return currentEditMode == EditMode.MPOD20_DEFAULT;
    }

    @Override
    public boolean isObjectControlMode() {

        // Mirrors the flag that setObjectControlMode stores in GlobalConfig, and reads false once
        // unInit has cleared globalConfig.
        if (globalConfig != null) {
            return globalConfig.isObjectControlMode();
        } else {
            return false;
        }
    }

    public boolean isVariablePageBookEditor() {
        // Compares the editor number with a fixed code, ignoring case. With the literal first, a
        // null editor number gives false.
        return "3051".equalsIgnoreCase(globalConfig.getEditorNum());
    }

    @Override
    public void moveObject(BookEditor.ZOrder zorder) {
        // After the z-order change the renderer is rebuilt and the same tag is selected again, so
        // its selection marks follow the element.
        bookControl.moveObject(zorder);
        refreshRenderer();
        selectElement(BookEditor.currentSelectDrawTag);
    }

    /**
     * 지정한 페이지로 이동한다.
     *
     * @param pageIndex 이동할 페이지 인덱스
     */
    public void movePage(int pageIndex) {
        previewSlideControl.movePage(pageIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cases that return skip the refresh at the end, and cases that break fall through to
        // refreshRenderer. A cancelled result refreshes only for 5100, and any other result code
        // is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_CODE_IMG_ADD:

                    // An image counts as added only when the IMAGE_ADD extra is true. The redraw
                    // is followed by a posted re-selection of the global selection.
                    if (data != null && data.getBooleanExtra("IMAGE_ADD", false) == true) {

                        refreshRenderer();
                        rendererPager.post(new Runnable() {

                            @Override
                            public void run() {
                                selectElement(BookEditor.currentSelectDrawTag);
                            }
                        });
                    }

                    return;
                case 5100:

                    // The transform result is read from the boolean extra named "true". Unless it
                    // is set, nothing is re-initialised or redrawn.
                    boolean isModify = data.getBooleanExtra("true", false);

                    if (!isModify) {
                        return;
                    }

                    if (BookEditor.currentSelectElement != null) {
                        BookEditor.currentSelectElement.init();
                    }

                    break;
                case INTENT_REQUEST_CODE_CROPROTATE:
                    break;
                case INTENT_REQUEST_CODE_INPUT_TEXT:
                    break;
                case INTENT_REQUEST_CODE_PAGE_LIST:

                    // A position of -1 means nothing was picked. The boolean extra chooses between
                    // two neighbouring single pages.
                    int selectPosition = data.getIntExtra(PageListActivity.INTENTKEY_SELECT_POSITION, -1);
                    boolean pageIndex = data.getBooleanExtra(PageListActivity.INTENTKEY_PAGE_DIRECTION, true);

                    if (selectPosition > -1 && pagerSlideHolder != null) {

                        // In single-page mode the spread position is converted first. If
                        // toSinglePageIndex returns 6, a true direction moves to 6 and a false one
                        // to 7; double mode uses the position as it is.
                        if (previewMode == PreviewMode.SINGLE) {
                            selectPosition = bookControl.toSinglePageIndex(selectPosition);
                            selectPosition += pageIndex == true ? 0 : 1;
                        }
                        pagerSlideHolder.movePage(selectPosition);
                    }
                    return;
                case INTENT_REQUEST_CODE_EFFECT:
                    break;
                case 5200:
                    addIcon(data.getStringExtra("ICON_ADD"));
                    return;

                case 5300:
                    reloadDataset();
                    return;
                case 5400:

                    // The renderer is redrawn only when the opacity screen reports a change.
                    boolean isChange = data.getBooleanExtra("OPACITY_CHANGE", false);
                    if (!isChange) {
                        return;
                    }

                    break;
                case 5500:
                    reloadDataset();
                    return;
                case 5501:
                    reloadDataset();
                    return;
                case 5600:
                    // The theme is applied to the selected page id with this activity as the
                    // listener, so themeChangeTaskListener handles the outcome. The title button
                    // is shown again if the new theme has a title or author macro.
                    String selectPageid = data.getStringExtra("PAGE_ID");
                    if (bookControl != null) {
                        bookControl.changeTheme(selectPageid, this);

                        boolean enableTitleAndAuthoruiFlag = bookControl.isExistAuthorMacro() || bookControl.isExistTitleMacro();

                        setVisibilityBookTitleUI(enableTitleAndAuthoruiFlag);
                    }

                    return;
                case 5900:
                    // The pager and labels are rebuilt only when the page manager reports an edit.
                    boolean edited = data.getBooleanExtra(PageManager.INTENT_EXTRAKEY_PAGE_EDITED, false);
                    if (edited) {
                        reloadDataset();
                        updatePageLabel();
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == RESULT_CANCELED) {

            switch (requestCode) {
                case 5100:

                    // On cancel of the transform screen the selected element is re-initialised and
                    // the renderer redrawn. With no selection nothing happens.
                    if (BookEditor.currentSelectElement == null) {
                        return;
                    }

                    BookEditor.currentSelectElement.init();
                    break;
                default:
                    return;
            }
        } else {
            return;
        }

        refreshRenderer();
    }

    @Override
    public void onBackPressed() {

        // While in a detail mode, back asks to discard the detail edits instead of offering to
        // close the editor.
        if (isDetailEditMode()) {
            rollBackEditData();

            return;
        }

        showCloseConfirmDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("dev", "ConfigurationChanged");

        // Android calls this instead of recreating the activity only for the configuration changes
        // the manifest declares. The views and controllers therefore survive, and only the layout
        // is adjusted.
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        applyOrientationLayout(portraitMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        // Unless the screenOrientation setting is on, orientation is set through DisplayUtils.
        if(!BookEditor.Settings.screenOrientation)
            DisplayUtils.setScreenOrientation(this, false);

        final Resources res = getResources();
        int portraitFullWidth = res.getDimensionPixelSize(R.dimen.sbook2_editactivity_portrait_preview_width);

        new ScreenSize();

        // Keeps the display on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The application object must be a GlobalConfig, or this cast throws ClassCastException.
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();
        pageLoadProgress = (ProgressBar) findViewById(R.id.pageLoadProgress);

        btnPageManager = findViewById(R.id.btnPageManager);
        lbtnPageManager = findViewById(R.id.lbtnPageManager);
        toolbarPageManager = findViewById(R.id.toolbarPageManager);

        guideLayerContainer = (ViewGroup) findViewById(R.id.guideLayerContainer);
        guideLayerPager = (ViewPager) findViewById(R.id.guideLayerViewPaper);
        pageLabelContainer = (ViewGroup) findViewById(R.id.pageLabelContainer);
        guideLayerExitButton = findViewById(R.id.closeContainer);

        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.contentsContainer);
        LinearLayout rendererContainer = (LinearLayout) findViewById(R.id.rendererContainer2);
        reShowCheck = (CheckBox) findViewById(R.id.checkbox);
        rendererPager = (SwifeViewPager) findViewById(R.id.rendererPager2);
        // pages swipe from the start; setObjectControlMode turns it off while an element is moved
        rendererPager.setPagingEnabled();

        frontPageLabel = (TextView) findViewById(R.id.frontPageLabel2);
        totalPageLabel = (TextView) findViewById(R.id.totalPageLabel2);
        learPageLabel = (TextView) findViewById(R.id.learPageLabel2);
        prevPage = (ImageButton) findViewById(R.id.prevBtn);
        nextPage = (ImageButton) findViewById(R.id.nextBtn);

        pPageNavigation = (ViewGroup) findViewById(R.id.pPageNavigation);
        lPageNavigation = (ViewGroup) findViewById(R.id.lPageNavigation);
        pPageNavigationList = (RecyclerView) findViewById(R.id.pPageNavigationList);
        lPageNavigationList = (RecyclerView) findViewById(R.id.lPageNavigationList);

        pageNavigationDrawer = (DrawerLayout) findViewById(R.id.lpagenavigationDrawer);
        lPagenavigationHandle = findViewById(R.id.lPagenavigationHandle);


        bottomMenuParent = (ViewGroup) findViewById(R.id.bottomMenuParent);

        bottomMenuContainerPortrait = (FrameLayout) findViewById(R.id.bottomMenuContainerPortrait);

        // image control bottom UI

        imageControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.imageControlContainer);
        // The bottom-menu views are looked up inside the portrait container, so ids that also
        // exist elsewhere in the layout resolve to this container's views.
        textControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.textControlContainer);

        detailEditControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.detailEditControlContainer);

        btnTextEdit = bottomMenuContainerPortrait.findViewById(R.id.btnTextEdit);
        btnTextRemove = bottomMenuContainerPortrait.findViewById(R.id.btnTextRemove);
        imgChangeButton = bottomMenuContainerPortrait.findViewById(R.id.imgChange);
        imgRemoveButton = bottomMenuContainerPortrait.findViewById(R.id.imgRemove);
        clipButton = bottomMenuContainerPortrait.findViewById(R.id.btnClip);

        btnInputImage = bottomMenuContainerPortrait.findViewById(R.id.btnInputImage);
        btnMoveAndTransform = bottomMenuContainerPortrait.findViewById(R.id.btnMoveAndTransform);
        btnFrontPortrait = bottomMenuContainerPortrait.findViewById(R.id.btnFront_portrait);
        btnRearPortrait = bottomMenuContainerPortrait.findViewById(R.id.btnRear_portrait);
        btnDeleteFrame = bottomMenuContainerPortrait.findViewById(R.id.btnDeleteFrame);
        btnTextEdit2 = bottomMenuContainerPortrait.findViewById(R.id.btnTextEdit2);
        btnOpacity = bottomMenuContainerPortrait.findViewById(R.id.btnOpacity);
        btnRestoreOriginal = bottomMenuContainerPortrait.findViewById(R.id.btnRestoreOriginal);

        imgFront = bottomMenuContainerPortrait.findViewById(R.id.imgFront);
        imgRear = bottomMenuContainerPortrait.findViewById(R.id.imgRear);

        btnTextEdit = bottomMenuContainerPortrait.findViewById(R.id.btnTextEdit);
        btnTextFront = bottomMenuContainerPortrait.findViewById(R.id.btnTextFront);
        btnTextRear = bottomMenuContainerPortrait.findViewById(R.id.btnTextRear);

        iconControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.iconControlContainer);
        btnIconRemove = bottomMenuContainerPortrait.findViewById(R.id.btnIconRemove);
        btnIconFront = bottomMenuContainerPortrait.findViewById(R.id.btnIconFront);
        btnIconRear = bottomMenuContainerPortrait.findViewById(R.id.btnIconRear);

        baseControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.baseControlContainer);

        themeButton = bottomMenuContainerPortrait.findViewById(R.id.theme);

        skinButton = bottomMenuContainerPortrait.findViewById(R.id.skin);
        bookTitleButton = bottomMenuContainerPortrait.findViewById(R.id.bookTitle);
        layoutButton = bottomMenuContainerPortrait.findViewById(R.id.layout);
        backgroundButton = bottomMenuContainerPortrait.findViewById(R.id.background);

        fancyBaseControlContainer = (ViewGroup) bottomMenuContainerPortrait.findViewById(R.id.fancyBaseControlContainer);
        designButton = bottomMenuContainerPortrait.findViewById(R.id.design);

        // 인쇄 매수
        printCountContainer = (ViewGroup) findViewById(R.id.printCntCtrlContainer);
        // The print-count row is hidden by default and shown only by setFancyUI. Its buttons
        // increase through the label and decrease through the model.
        printCountOutput = (TextView) findViewById(R.id.print_count_output_box);
        btnAddPrintCount = findViewById(R.id.btnAddPrintCount);
        btnRemovePrintCount = findViewById(R.id.btnRemovePrintCount);
        pageNationContainer = (ViewGroup) findViewById(R.id.pageNationContainer);

        btnAddPrintCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                increasePrintCount();
            }
        });

        btnRemovePrintCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                decreasePrintCount();
            }
        });

        designButton.setOnClickListener(skinChangeClickListener);
        themeButton.setOnClickListener(themeChangeClickListener);

        floatMenuContainer = (ViewGroup) findViewById(R.id.floatMenuContainer);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.floatingMenu);
        floatingButton1 = (FloatingActionButton) findViewById(R.id.fab1);
        floatingButton2 = (FloatingActionButton) findViewById(R.id.fab2);
        floatingButton3 = (FloatingActionButton) findViewById(R.id.fab3);

        themeProgressDialog = new ProgressDialog(this);
        themeProgressDialog.setMessage("불러오는 중..");

        initToolbar();

        bookTitleButton.setOnClickListener(bookTitleClickListener);

        btnPageManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPageManager();

            }
        });
        lbtnPageManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageManager();
            }
        });


        // The deferred init runs after this method returns and after views already queued on the
        // main thread.
        baseControlContainer.post(new Runnable() {

            @Override
            public void run() {
                init();
            }
        });

        toolbarPageManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageManager();
            }
        });

        backgroundButton.setOnClickListener(backgroundClickListener);
        skinButton.setOnClickListener(calendarSkinClickListener);
        layoutButton.setOnClickListener(layoutClickListener);

        imgFront.setOnClickListener(frontClickListener);

        imgRear.setOnClickListener(rearClickListener);

        btnTextFront.setOnClickListener(frontClickListener);
        btnTextRear.setOnClickListener(rearClickListener);

        btnIconFront.setOnClickListener(frontClickListener);
        btnIconRear.setOnClickListener(rearClickListener);

        // The layout button is hidden when the book has no valid layout XML URL. The title button
        // is hidden when neither a title nor an author macro exists.
        if (!bookControl.validLayoutXMLUrl()) {
            setVisiblityLayoutUI(false);
        }

        if (!bookControl.isExistTitleMacro() && !bookControl.isExistAuthorMacro()) {
            setVisibilityBookTitleUI(false);
        }

        // 에디터 종류에 따라서 UI 설정함
        if (globalConfig.isMultiFancyEditor()) {
            // Checked in order, and only the first matching editor kind applies its UI: fancy,
            // then ID photo, then calendar.
            setFancyUI();
        } else if (globalConfig.isIDPhotoEditor()) {
            setIDPhotoEditorUI();
        } else if (globalConfig.isCalendarEditor()) {
            setCalendarEditorUI();
        }

        // The page manager button appears when pages can be added, removed or moved.
        showPageManagerBtn(globalConfig.supportPageAddRemove() || bookControl.isEnablePageMove());
    }

    @Override
    protected void onDestroy() {
        // References are released before the framework teardown. A garbage collection is then
        // requested, which the runtime may ignore.
        unInit();
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 렌더러와 페이지 네비게이션을 다시 그린다.
     */
    @Override
    public void refreshRenderer() {
        // Flags page bitmaps for regeneration, then notifies the pager and both navigation lists,
        // so thumbnails match the edited pages.
        previewSlideControl.setRefreshBitmapData(true);
        previewSlideControl.notifyDataSetChanged();

        if (portraitNavigationAdapter != null) {
            portraitNavigationAdapter.notifyDataSetChanged();
        }

        if (landscapeNavigationAdapter != null) {
            landscapeNavigationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshUI() {

        // Marks the current page in the active navigation list and, for the fancy editor, re-reads
        // the print count.
        if (activeNavigationAdapter != null) {
            activeNavigationAdapter.showSelectCheck(getCurrentPageIndex());
        }

        if (globalConfig.isMultiFancyEditor()) {
            updatePrintCountLabel();
        }
    }

    /**
     * 컨텐츠 뷰페이저 adapter와 페이지 네비게이션의 RecyclerView.Adapter 데이터셋 업데이트 요청
     */
    public void reloadDataset() {
        // Used after changes to pages, background, skin or layout, where the datasets must be
        // rebuilt rather than only redrawn.
        previewSlideControl.reloadAdapterDataset();

        if (portraitNavigationAdapter != null) {
            portraitNavigationAdapter.reloadDataset();
        }

        if (landscapeNavigationAdapter != null) {
            landscapeNavigationAdapter.reloadDataset();
        }
    }

    @Override
    public void removeElement() {

        // Does nothing without a selected element. Both global selection fields are cleared after
        // removal, and paging is re-enabled because object control mode may have disabled it.
        if (BookEditor.currentSelectElement != null) {
            bookControl.removeElement();
            BookEditor.currentSelectElement = null;
            BookEditor.currentSelectDrawTag = null;
            refreshRenderer();
            rendererPager.setPagingEnabled();
        }
    }

    /**
     * 페이지 삭제 함수
     */
    public void removePage() {

        if (previewSlideControl != null && bookControl != null) {

            // Uses the same index translation and rules as addPage. A result of -2 gets the
            // "cannot delete more pages" message.
            int currentPage = previewSlideControl.getCurrentPageIndex();
            int bookPage = currentPage - bookControl.getPageStartIdx();

            if (bookControl.isPage(currentPage)) {

                final ProgressDialog progressDialog = new ProgressDialog(this);

                AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {


                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            int totalPage = bookControl.getPageCount();
                            previewSlideControl.setTotalPageLabel(totalPage);
                        }

                        if (result < 0) {

                            String message = "페이지 삭제 실패.";

                            if (result == -2) {
                                message = "페이지를 더 이상 삭제할 수 없습니다.";
                            }

                            Toast.makeText(Sbook2EditActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {
                            // 리스트 어뎁터 리로딩
                            previewSlideControl.reloadAdapterDataset();
                        }
                    }

                    @Override
                    protected Integer doInBackground(Void... vd) {
                        return bookControl.removePage(bookPage);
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
                };

                task.execute();
            } else {
                Toast.makeText(this, "페이지만 삭제할 수 있습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void restoreOriginalSkin() {
        // A result of 0 returns the bottom menu to default and redraws. Any other result only
        // closes the progress dialog, and the result must be an Integer or the cast throws.
        bookControl.restoreOriginalSkin(new TaskListener() {
            @Override
            public void onTaskStart() {
                // A dialog left showing from an earlier call is closed before the message is reset
                // and shown again.
                if (changeProgressDialog.isShowing()) {
                    changeProgressDialog.dismiss();
                }

                changeProgressDialog.setMessage("변경 중..");
                changeProgressDialog.show();
            }

            @Override
            public void onTaskComplete(Object result) {
                changeProgressDialog.dismiss();

                int intResult = (Integer) result;

                if (intResult == 0) {
                    currentBottomMenu.showEditBottom(BottomMenuControl.BottomMenuMode.DEFAULT);
                    refreshRenderer();
                }
            }

            @Override
            public void onProgressUpdate(int progress, int max, Object obj) {
            }
        });
    }

    /**
     * Discards detail edits only after confirmation. The mode is set to DEFAULT first, which
     * restores the default menu and ends the backup session. The backed-up edit data and image
     * select count are then restored, the pager reloaded and the model's current page synced
     * again.
     */
    public void rollBackEditData() {

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.sbook2_editactivity_defaultDialogTitle));
        dialog.setContent(getString(R.string.sbook2_detailedit_cancel_dialog_msg));
        dialog.setLeftButtonClickListener(getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setRightButtonClickListener(getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentEditMode = EditMode.DEFAULT;
                changeEditMode();

                if (bookControl != null) {
                    bookControl.restoreEditData();
                    bookControl.rollbackImgSelectCount();
                    previewSlideControl.reloadAdapterDataset();
                    setCurrentPage();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 선택 앨리먼트 지정
     *
     * @param tag 선택할 태그
     */
    public void selectElement(DrawTag tag) {

        // Does nothing once the slide control is gone.
        if (previewSlideControl != null) {
            previewSlideControl.selectElement(tag);
        }
    }

    /**
     * 레이아웃 변경에 따른 바텀메뉴 UI 변경. 현재 바텀메뉴 모드를 잠시 후 다시 적용한다.
     */
    public void setBottomMenuMode(boolean portraitMode) {

        // The mode is captured now and applied after LAYOUT_DRAW_DELAY_TIME_MSEC, so the container
        // can lay out at its new size first. If currentMode changes within that delay, the
        // captured earlier value is still applied.
        BottomMenuControl.BottomMenuMode mode = BottomMenuControl.currentMode;
        bottomMenuContainerPortrait.setVisibility(View.VISIBLE);
        currentBottomMenu = bottomMenuControl;

        bottomMenuContainerPortrait.postDelayed(new Runnable() {

            @Override
            public void run() {
                currentBottomMenu.showEditBottom(mode);
            }
        }, LAYOUT_DRAW_DELAY_TIME_MSEC);
    }

    /**
     * 캘린더 에디터의 UI 설정
     */
    public void setCalendarEditorUI() {
        // 스킨변경 UI 텍스트 변경
        TextView labelTextView = (TextView) skinButton;
        // The skin button must be a TextView in the layout for this cast to succeed; its label is
        // replaced.
        labelTextView.setText("디자인");
    }

    public void setCurrentBookRenderer(PageRenderer currentBookRenderer) {
        this.currentBookRenderer = currentBookRenderer;
    }

    @Override
    public void setCurrentEditMode(EditMode editMode) {
        this.currentEditMode = editMode;
    }

    public void setCurrentPage() {

        // Points the model at the pager's current item, so edits and print counts apply to the
        // page on screen.
        PageModel currentPage = previewSlideControl.getCurrentItem();
        bookControl.setCurrentPage(currentPage);

        // 인쇄 매수 UI 업데이트
        if (globalConfig.isMultiFancyEditor()) {
            updatePrintCountLabel();
        }
    }

    public void setFancyUI() {
        // Shows the print-count row and removes the floating menu and the theme toolbar button.
        printCountContainer.setVisibility(View.VISIBLE);
        floatMenuContainer.setVisibility(View.GONE);
        floatingMenu.setVisibility(View.GONE);
        themeToolbarButton.setVisibility(View.GONE);
    }

    /**
     * IDPHOTO_EDITOR 의 UI를 설정함
     */
    public void setIDPhotoEditorUI() {
        // Hides every kind of page navigation and the page labels. applyOrientationLayout skips
        // navigation for this editor, so they stay hidden after rotation.
        lPageNavigation.setVisibility(View.GONE);
        pPageNavigation.setVisibility(View.GONE);
        if (prevPage != null) {
            prevPage.setVisibility(View.GONE);
        }
        if (nextPage != null) {
            nextPage.setVisibility(View.GONE);
        }
        floatMenuContainer.setVisibility(View.GONE);
        floatingMenu.setVisibility(View.GONE);
        themeToolbarButton.setVisibility(View.GONE);

        pageLabelContainer.setVisibility(View.GONE);
    }

    @Override
    public void setObjectControlMode(boolean flag) {
        // Swiping between pages is blocked while an element is moved or transformed, so drags go
        // to the element. The flag is stored in GlobalConfig for isObjectControlMode.
        if (flag) {
            rendererPager.setPagingDisabled();
        } else {
            rendererPager.setPagingEnabled();
        }
        globalConfig.setObjectControlMode(flag);
    }

    @Override
    public void setPerMode(boolean isPerMode) {
    }

    public void setVisibilityBookTitleUI(boolean visibilityFlag) {
        // GONE rather than INVISIBLE, so the neighbouring bottom-menu buttons close the gap.
        int resultVisibilitiy = visibilityFlag == true ? View.VISIBLE : View.GONE;
        bookTitleButton.setVisibility(resultVisibilitiy);
    }

    @Override
    public void setVisibilityOpacityBar(int visibility) {
        // Does nothing if the opacity dialog was never created.
        if (opacityDialog != null) {
            opacityDialog.setVisibility(visibility);
        }
    }

    /**
     * 레이아웃 변경 UI 표시 여부 설정
     *
     * @param visibilityFlag 표시 여부
     */
    public void setVisiblityLayoutUI(boolean visibilityFlag) {
        int resultVisibility = visibilityFlag == true ? View.VISIBLE : View.GONE;
        layoutButton.setVisibility(resultVisibility);
    }

    @Override
    public void showBaseControlContainer(boolean flag) {
        baseControlContainer.setVisibility(flag == true ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDesignControlContainer() {
        fancyBaseControlContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reports true for every mode without changing any view.
     */
    @Override
    public boolean showDetailEditControlContainer(BottomMenuControl.BottomMenuMode currentMode) {
        return true;
    }

    @Override
    public void showEditBottom(BottomMenuControl.BottomMenuMode mode) {
        if (currentBottomMenu != null) {
            currentBottomMenu.showEditBottom(mode);
        }
    }

    @Override
    public void showIconControlContainer() {
        // Besides the icon buttons, opens the opacity dialog, which acts only when the selection
        // is an ImageTag2, and the one-time transform tip.
        iconControlContainer.setVisibility(View.VISIBLE);
        showOpacityDialog();
        showObjectTransTooltip();
    }

    @Override
    public void showImageControlContainer(boolean flag) {
        // The container is always shown. The flag decides whether the z-order and transform
        // buttons appear, and the transform tip is shown only with them.
        imageControlContainer.setVisibility(View.VISIBLE);
        imgFront.setVisibility(flag == true ? View.VISIBLE : View.GONE);
        imgRear.setVisibility(flag == true ? View.VISIBLE : View.GONE);
        btnMoveAndTransform.setVisibility(flag ? View.VISIBLE : View.GONE);

        if (flag) {
            showObjectTransTooltip();
        }
    }

    public void showLandscapePageNavigation(boolean visibility) {
        lPageNavigationList.setVisibility(visibility == true ? View.VISIBLE : View.GONE);
    }

    /**
     * The tooltip object is shared with the start-up tip and re-keyed to the transform id.
     * Show-once is then tracked per id, so each tip appears once on its own.
     */
    public void showObjectTransTooltip() {
        String message = getResources().getString(R.string.tooltip_object_transform);
        if (toolbarTooltip == null) {
            toolbarTooltip = new TipDialog(getApplicationContext(), "objectTransform");
        } else {
            toolbarTooltip.resetId("objectTransform", getApplicationContext());
        }

        toolbarTooltip.setMassage(message);
        toolbarTooltip.setShowOnec(true);
        toolbarTooltip.show();
    }

    @Override
    public void showPageLoadProgress(boolean visibility) {
        if (pageLoadProgress != null) {
            pageLoadProgress.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showPageManagerBtn(boolean visibilityFlag) {

        // [1]. hide img
        View imgs[] = {lbtnPageManager, btnPageManager, toolbarPageManager};

        // All three page-manager buttons are hidden first. Depending on the GlobalConfig variant,
        // either the toolbar button alone or both the landscape and bottom buttons are shown.
        for (int i = 0; i < imgs.length; i++) {
            View img = imgs[i];
            if (img != null) {
                img.setVisibility(View.GONE);
            }
        }

        if (visibilityFlag) {
            View posImg = null;

            if (globalConfig.isStopbook()) {
                posImg = toolbarPageManager;
            } else {
                lbtnPageManager.setVisibility(View.VISIBLE);
                posImg = btnPageManager;
            }

            posImg.setVisibility(View.VISIBLE);
        }
    }

    public void showSaveCompleteDialog() {
        // Runs from the save callback and is skipped while the activity is finishing, since
        // showing a dialog on a closing window would fail.
        if (saveCompleteDialog != null && !saveCompleteDialog.isShowing() && !isFinishing()) {
            saveCompleteDialog.show();
        }
    }

    @Override
    public void showTextControlContainer(boolean flag) {
        textControlContainer.setVisibility(View.VISIBLE);
        btnTextFront.setVisibility(flag == true ? View.VISIBLE : View.GONE);
        btnTextRear.setVisibility(flag == true ? View.VISIBLE : View.GONE);

        if (flag) {
            showObjectTransTooltip();
        }
    }

    @Override
    public void themeChangeTaskListener(int operationCode, Object data) {

        // Code 0 means the theme was applied. Old bitmaps are removed on a background thread
        // behind the progress dialog, then the pager and both navigation lists are reloaded on the
        // main thread and the model's current page is synced. Any other code shows a short toast,
        // with the error text looked up from an Integer code when one is supplied.
        if (operationCode == 0) {

            AsyncTask task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] pParams) {
                    // Runs off the main thread, while the progress dialog from onPreExecute is on
                    // screen.
                    previewSlideControl.removeAllBitmap();
                    return null;
                }

                @Override
                protected void onPostExecute(Object pResult) {
                    super.onPostExecute(pResult);

                    if (themeProgressDialog.isShowing()) {
                        themeProgressDialog.dismiss();
                    }

                    previewSlideControl.setRefreshBitmapData(true);
                    previewSlideControl.reloadAdapterDataset();
                    PageModel currentPage = previewSlideControl.getCurrentItem();
                    bookControl.setCurrentPage(currentPage);

                    if (portraitNavigationAdapter != null) {
                        portraitNavigationAdapter.reloadDataset();
                    }

                    if (landscapeNavigationAdapter != null) {
                        landscapeNavigationAdapter.reloadDataset();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    if (!themeProgressDialog.isShowing()) {
                        themeProgressDialog.show();
                    }
                }
            };

            task.execute();

        } else {

            String errorMsg = "[테마변경실패] ";

            if (data != null) {
                // The data object must be an Integer error code, or this cast throws.
                int errorCode = (Integer) data;
                errorMsg += EditorError.getErrorMassage(errorCode);
            }

            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void unInit() {

        // Can be called twice, from goWebView and then onDestroy. The bottom menu and opacity
        // dialog are checked for null before they are destroyed, and the remaining steps only
        // assign null.
        if (currentBottomMenu != null) {
            currentBottomMenu.destroy();
        }

        currentBottomMenu = null;

        globalConfig = null;
        bookControl = null;
        guideLayerControl = null;
        guideLayerContainer = null;
        guideLayerPager = null;
        pageNationContainer = null;

        guideLayerExitButton = null;
        reShowCheck = null;
        rendererPager = null;
        frontPageLabel = null;
        learPageLabel = null;
        totalPageLabel = null;
        prevPage = null;
        nextPage = null;
        previewSlideControl = null;
        imageControlContainer = null;
        imgRemoveButton = null;
        imgChangeButton = null;
        clipButton = null;
        bottomMenuControl = null;
        bottomMenuContainerPortrait = null;
        textControlContainer = null;
        btnTextEdit = null;
        btnTextRemove = null;
        rendererEditControl = null;
        currentBookRenderer = null;
        closeDialog = null;
        removePageDialog = null;
        savePromptDialog = null;
        saveCompleteDialog = null;
        detailEditController = null;

        if (opacityDialog != null) {
            opacityDialog.destroy();
        }

        opacityDialog = null;
        // Empties the in-memory image cache, so bitmaps held for this editor can be reclaimed.
        ImageCache.clearMemory();
    }

    @Override
    public void unShowDesignControlContainer() {
        fancyBaseControlContainer.setVisibility(View.GONE);
    }

    @Override
    public void unShowDetailEditControlContainer() {
        // INVISIBLE keeps the container's space in the layout, so the bottom menu's height does
        // not change.
        detailEditControlContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 아이콘 컨테이너 hide
     */
    @Override
    public void unshowIconControlContainer() {
        // Hiding the icon controls also closes the opacity dialog opened with them and any open
        // tip.
        dismissOpacityDialog();
        iconControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    /**
     * 이미지 에디트 컨테이너 hide
     */
    @Override
    public void unshowImageControlContainer() {
        imageControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    /**
     * 텍스트 에디트 컨테이너 hide
     */
    @Override
    public void unshowTextControlContainer() {
        textControlContainer.setVisibility(View.GONE);
        dismissToolbar();
    }

    /**
     * Each DETAIL value maps to one EditButtonController action in changeEditMode. DEFAULT and
     * MPOD20_DEFAULT are the non-detail modes.
     */
    public enum EditMode {
        DEFAULT,
        DETAIL_IMAGEFRAME,
        DETAIL_INPUTTEXT,
        DETAIL_ICON,
        DETAIL_BACKGROUND,
        DETAIL_SKIN,
        MPOD20_DEFAULT,
    }

    /**
     * SINGLE halves the page width in fitPreviewContainer and changes page-list index conversion;
     * DOUBLE is used when init sets up the pager and the navigation lists.
     */
    public enum PreviewMode {
        SINGLE,
        DOUBLE,
    }


}
