/*
 * Wires the editor's bottom-menu buttons to edit actions and switches which control container the
 * EditorView shows. The constructor collects buttons, some passed in and the rest fetched from
 * EditorView, and attaches one of two listeners: actionClickListener for object actions such as
 * remove, crop or filter, and bottomClickListener for the detailed edit row. Mode changes go
 * through showEditBottom, which delegates to an EditActionImpl chosen once from GlobalConfig and
 * records the mode in a static field shared by all instances. After destroy() every reference is
 * null, so only the null-guarded methods stay callable.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.calendar.BookEditController;
import app.calendar.BookEditor;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.stopbook.R;

public class BottomMenuControl {
	// 하단 편집메뉴 상태
	public enum BottomMenuMode {
		DEFAULT, 
		IMAGE, OC_IMAGE, TEXT, OC_TEXT, ICON, OC_ICON, BACKGROUND, // OBJECT CONTROL MENU
		IMAGE_EDIT_DOUBLE_TAB, TEXT_EDIT_DOUBLE_TAB, // DOUBLE TAB
		IMAGE_FRAME_DOUBLE_TAB, TEXT_FRAME_DOUBLE_TAB, ICON_DOUBLE_TAB }; // DOUBLE TAB FRAME

	private BookEditController bookControl;
	private BookEditor bookEditor;

	/**
	 * Static, so the last mode set by any instance is what getCurrentMode reports on every
	 * instance, and the value outlives destroy().
	 */
	static public BottomMenuMode currentMode = BottomMenuMode.DEFAULT;

	// 하단 메뉴
	private EditorView editorView;
	// EditorView로부터 얻어옴.
	private ViewGroup bottomMenuContainer;
	
	private View inputTextButton;

	private View imageButton;
	private View removeImageButton;
	private View cropButton;
	private View transformButton;
	private View opacityButton;
	private View filterButton;

	private View removeTextButton;

	// 하단 상세 편집 메뉴
	private View moveTransformButton;
	private View inputImageButton;
	private View frontButton;
	private View rearButton;
	private View deleteFrameButton;
	private View detailTextEditButton;
	private View originalButton;

	
	// bottom icon control part
	private View removeIconButton;

	/**
	 * Chosen once in the constructor; holds the variant-specific behaviour behind showEditBottom
	 * and removeImage.
	 */
	EditActionImpl actionImpl;

	/**
	 * Any button passed in or fetched from EditorView may be null and is wired only when present;
	 * removeIconButton is not set here and gets its listener later through setmRemoveIcon.
	 */
	public BottomMenuControl(EditorView editor, BookEditor bookEditor,
			BookEditController bookController, View imgBtn, View removeImgBtn,
			View cropBtn, View inputTextBtn, View removeTextBtn,
			View transformBtn, boolean android_20) {
		
		bookControl = bookController;
		imageButton = imgBtn;
		removeImageButton = removeImgBtn;
		this.bookEditor = bookEditor;
		inputTextButton = inputTextBtn;
		removeTextButton = removeTextBtn;
		this.editorView = editor;
		cropButton = cropBtn;
		transformButton = transformBtn;
		// getActionImple reads editorView to reach the application GlobalConfig, so this call must
		// stay after editorView is assigned above.
		actionImpl = getActionImple();
		
		bottomMenuContainer = editor.getBottomMenuParent(); 

		
		filterButton = editor.getmImgFilterButton_portrait();
		
		
		// 하단편집구간
		inputImageButton = editor.getBtnInputImage_portrait();
		moveTransformButton = editor.getBtnMoveAndTransform_portrait();
		frontButton = editor.getBtnFront_portrait();
		rearButton = editor.getBtnRear_portrait();
		deleteFrameButton = editor.getBtnDeleteFrame_portrait();
		detailTextEditButton = editor.getBtnDetailTextEdit_portrait();
		opacityButton = editor.getBtnOpacity_portrait();
		originalButton = editor.getBtnOriginal_portrait();

		Resources res = ((Activity) editor).getResources(); 

		res.getDimension(R.dimen.sbook2_bottom_menu_portrait_height);

		// The listener fields are declared further down, but as instance initializers they are
		// assigned before this constructor body runs, so they are non-null here.
		if (inputImageButton != null) {
			inputImageButton.setOnClickListener(bottomClickListener);
		}
		if (moveTransformButton != null) {
			moveTransformButton.setOnClickListener(bottomClickListener);
		}
		if (frontButton != null) {
			frontButton.setOnClickListener(bottomClickListener);
		}
		if (rearButton != null) {
			rearButton.setOnClickListener(bottomClickListener);
		}
		if (deleteFrameButton != null) {
			deleteFrameButton.setOnClickListener(bottomClickListener);
		}
		if (detailTextEditButton != null) {
			detailTextEditButton.setOnClickListener(bottomClickListener);
		}
		if (opacityButton != null) {
			opacityButton.setOnClickListener(bottomClickListener);
		}
		if (originalButton != null) {
			originalButton.setOnClickListener(bottomClickListener);
		}


		if (imageButton != null) {
			imageButton.setOnClickListener(actionClickListener);
		}

		if (removeImageButton != null) {
			removeImageButton.setOnClickListener(actionClickListener);
		}

		if (inputTextButton != null) {
			inputTextButton.setOnClickListener(actionClickListener);
		}
		if (removeTextButton != null) {
			removeTextButton.setOnClickListener(actionClickListener);
		}

		if (cropButton != null) {
			cropButton.setOnClickListener(actionClickListener);
		}
		if (transformButton != null) {
			transformButton.setOnClickListener(actionClickListener);
		}
		if (filterButton != null) {
			filterButton.setOnClickListener(actionClickListener);
		}
	}

	private void openEffect() {
		if (editorView != null) {
			editorView.goEffectActivity();
		}
	}

	public void changeImage() {
		if (bookControl != null) {
			bookControl.changeImageEvent();
		}
	}

	/**
	 * Handles object-level buttons; removing an image or icon resets the menu to DEFAULT only when
	 * the removal reports success, and a false result leaves the current mode untouched.
	 */
	OnClickListener actionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imageButton) {
				changeImage();
			} else if (v == removeImageButton) {
				if (!removeImage()) {
					return;
				}
				showEditBottom(BottomMenuMode.DEFAULT);
			}
			else if (v == cropButton) {
				goCripActivity();
			}
			else if (v == inputTextButton) {
				goTextInputActivity();
			} else if (v == removeTextButton) {
				if (removeText()) {
					showEditBottom(BottomMenuMode.DEFAULT);
				}

				// Unlike the image and icon cases, object control mode is left whether or not
				// removeText succeeded.
				if (editorView.isObjectControlMode()) {
					editorView.setObjectControlMode(false);
				}
			} else if (v == filterButton) {
				openEffect();
			} else if (v == transformButton) {
				editorView.goObjectTranceformActivity(0);
			} else if (v == removeIconButton) {
				if (!removeIcon()) {
					return;
				}
				showEditBottom(BottomMenuMode.DEFAULT);
			}
		}
	};

	/**
	 * Handles the detailed edit row; deleting a frame resets the menu to DEFAULT unconditionally,
	 * because removeElement returns no result to check.
	 */
	OnClickListener bottomClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (moveTransformButton == v) {
				editorView.goObjectTranceformActivity(0);
			} else if (inputImageButton == v) {
				changeImage();
			} else if (frontButton == v) {
				editorView.moveObject(BookEditor.ZOrder.FRONT);
			} else if (rearButton == v) {
				editorView.moveObject(BookEditor.ZOrder.REAR);
			} else if (deleteFrameButton == v) {
				removeElement();
				showEditBottom(BottomMenuMode.DEFAULT);
			} else if (detailTextEditButton == v) {
				goTextEdit();
			} else if (opacityButton == v) {
				goOpacityActivity();
			} else if (originalButton == v) {
				restoreOriginalSkin();
			}
		}
	};

	/**
	 * After this, methods without a null check (goCripActivity, goTextEdit, removeIcon,
	 * removeText, selectOpacity) must not be called.
	 */
	public void destroy() {
		bookEditor = null;
		bookControl = null;
		bottomMenuContainer = null;
		imageButton = null;
		removeImageButton = null;
		filterButton = null;
		cropButton = null;
		editorView = null;
		removeTextButton = null;
		transformButton = null;
		moveTransformButton = null;
		inputImageButton = null;
		frontButton = null;
		rearButton = null;
		deleteFrameButton = null;
		detailTextEditButton = null;
		opacityButton = null;
		originalButton = null;

		actionImpl = null;

		removeIconButton = null;
	}

	/**
	 * Switches menus exactly like MultiFancyActionImpl but removes the group image directly and
	 * redraws, returning true in every case.
	 */
	class IdPhotoActionImpl extends MultiFancyActionImpl {

		@Override
		public boolean removeImage() {
			bookEditor.removeGroupImage();
			bookControl.invalidateView();
			return true;
		}

	}

	interface EditActionImpl {
		void showEditBottom(BottomMenuMode currentMode);

		boolean removeImage();
	}

	/**
	 * Multi-fancy is checked first, so when both flags are on the multi-fancy variant wins, and
	 * with neither flag DefaultActionImpl is used. editorView must be a Context whose application
	 * context is a GlobalConfig, or the casts throw ClassCastException.
	 */
	public EditActionImpl getActionImple() {
		EditActionImpl translator;
		GlobalConfig config = (GlobalConfig) ((Context) editorView).getApplicationContext();
		if (config.isMultiFancyEditor()) {
			translator = new MultiFancyActionImpl();
		} else if (config.isIDPhotoEditor()) {
			translator = new IdPhotoActionImpl();
		} else {
			translator = new DefaultActionImpl();
		}

		return translator;
	}

	class MultiFancyActionImpl implements EditActionImpl {

		/**
		 * Every container is hidden first so each case only has to show its own; DEFAULT, ICON and
		 * BACKGROUND all end on the design container, and OC_ICON on the icon container.
		 */
		@Override
		public void showEditBottom(BottomMenuMode currentMode) {
			if( editorView == null ) {
				return;
			}
			
			BottomMenuControl.currentMode = currentMode;
			editorView.showBaseControlContainer(false);
			editorView.unShowDetailEditControlContainer();
			editorView.unshowImageControlContainer();
			editorView.unshowTextControlContainer();
			editorView.unshowIconControlContainer();
			editorView.unShowDesignControlContainer();

			switch (currentMode) {
			case DEFAULT:
				editorView.unshowImageControlContainer();
				editorView.unshowTextControlContainer();
				editorView.unShowDetailEditControlContainer();
				editorView.unshowIconControlContainer();
				editorView.showDesignControlContainer();
				break;
			case IMAGE:
				editorView.showImageControlContainer(false);
				break;
			case OC_IMAGE:
				editorView.showImageControlContainer(true);
				break;
			case TEXT:
				editorView.showTextControlContainer(false);
				break;
			case OC_TEXT:
				editorView.showTextControlContainer(true);
				break;
			case IMAGE_EDIT_DOUBLE_TAB:
				break;
			case TEXT_EDIT_DOUBLE_TAB:
				break;
			case IMAGE_FRAME_DOUBLE_TAB:
				break;
			case TEXT_FRAME_DOUBLE_TAB:
				break;
			case ICON_DOUBLE_TAB:
				break;
			case ICON:
			case BACKGROUND:
				editorView.unshowImageControlContainer();
				editorView.unshowTextControlContainer();
				editorView.unShowDetailEditControlContainer();
				editorView.unshowIconControlContainer();
				editorView.showDesignControlContainer();

				break;
			case OC_ICON:
				editorView.showIconControlContainer();
				break;
			}

			// Only DEFAULT leaves object control mode; every other mode keeps whatever state
			// EditorView is in.
			if (currentMode == BottomMenuMode.DEFAULT
					&& editorView.isObjectControlMode()) {
				editorView.setObjectControlMode(false);
			}
		}

		/**
		 * Returns false when no controller is held, so after destroy() the click handler treats
		 * the removal as failed and keeps the menu as is.
		 */
		@Override
		public boolean removeImage() {
			if (bookControl != null) {
				return bookControl.removeImageMultipleEvent();
			}

			return false;
		}
	};

	class DefaultActionImpl implements EditActionImpl {

		/**
		 * Same hide-all start as MultiFancyActionImpl, but DEFAULT falls through into BACKGROUND
		 * so both show the base container with true, ICON and OC_ICON share the icon container,
		 * and the design container is never shown.
		 */
		@Override
		public void showEditBottom(BottomMenuMode currentMode) {
			if (editorView == null) {
				return;
			}

			BottomMenuControl.currentMode = currentMode;
			editorView.showBaseControlContainer(false);
			editorView.unShowDetailEditControlContainer();
			editorView.unshowImageControlContainer();
			editorView.unshowTextControlContainer();
			editorView.unshowIconControlContainer();
			editorView.unShowDesignControlContainer();

			switch (currentMode) {
			case DEFAULT:
				editorView.unshowImageControlContainer();
				editorView.unshowTextControlContainer();
				editorView.unShowDetailEditControlContainer();
				editorView.unshowIconControlContainer();
			case BACKGROUND:
				editorView.showBaseControlContainer(true);
				break;
			case ICON:
			case OC_ICON:
				editorView.showIconControlContainer();
				break;
			case IMAGE:
				editorView.showImageControlContainer(false);
				break;
			case OC_IMAGE:
				editorView.showImageControlContainer(true);
				break;
			case TEXT:
				editorView.showTextControlContainer(false);
				break;
			case OC_TEXT:
				editorView.showTextControlContainer(true);
				break;
			case IMAGE_EDIT_DOUBLE_TAB:
				break;
			case TEXT_EDIT_DOUBLE_TAB:
				break;
			case IMAGE_FRAME_DOUBLE_TAB:
				break;
			case TEXT_FRAME_DOUBLE_TAB:
				break;
			case ICON_DOUBLE_TAB:
				break;
			}

			if (currentMode == BottomMenuMode.DEFAULT
					&& editorView.isObjectControlMode()) {
				editorView.setObjectControlMode(false);
			}
		}

		@Override
		public boolean removeImage() {
			if (bookControl != null) {
				return bookControl.removeImageMultipleEvent();
			}

			return false;
		}
	};

	public ViewGroup getBottomMenuContainer() {
		return bottomMenuContainer;
	}

	public BottomMenuMode getCurrentMode() {
		return currentMode;
	}

	/**
	 * No null check, so this must not run after destroy().
	 */
	public void goCripActivity() {
		editorView.goRotateCropActivity();
	}

	public void goOpacityActivity() {
		if (editorView != null) {
			editorView.goOpacityActivity();
		}
	}

	/**
	 * Same EditorView call as goTextInputActivity but without its null guard.
	 */
	public void goTextEdit() {
		editorView.goInputTextEdit();
	}

	public void goTextInputActivity() {

		if (editorView != null) {
			editorView.goInputTextEdit();
		}
	}

	public void removeElement() {
		if (editorView != null) {
			editorView.removeElement();
		}
	}

	/**
	 * Both removeIcon and removeText need bookControl, which destroy() sets to null.
	 */
	public boolean removeIcon() {
		return bookControl.removeIcon();
	}

	/**
	 * Returns false when no implementation is held, which makes the remove-image click skip the
	 * menu reset.
	 */
	public boolean removeImage() {
		if (actionImpl != null) {
			return actionImpl.removeImage();
		}

		return false;
	}

	public boolean removeText() {
		return bookControl.removeText();
	}

	public void restoreOriginalSkin() {
		if (editorView != null) {
			editorView.restoreOriginalSkin();
		}
	}

	/**
	 * Scales progress by 0.01, so a progress of 50 gives 0.5f, then refreshes the renderer so the
	 * change is drawn.
	 */
	public void selectOpacity(int progress) {
		float opacity = progress * 0.01f;
		
		Log.d("dev", "progress : " + progress);
		Log.d("dev", "opacity : " + opacity);

		bookEditor.setOpacity(opacity);
		editorView.refreshRenderer();
	}

	public void setBottomMenuDefaultY(float y) {
	}

	/**
	 * The remove-icon button arrives after construction; passing null leaves the field null and
	 * attaches nothing, and a second call replaces the stored button without detaching the
	 * listener from the old one.
	 */
	public void setmRemoveIcon(View btnCloseBottomIcon_portrait) {
		removeIconButton = btnCloseBottomIcon_portrait;
		if (removeIconButton != null) {
			removeIconButton.setOnClickListener(actionClickListener);
		}
	}

	/**
	 * Entry point for all mode changes; does nothing once destroy() has cleared actionImpl.
	 */
	public void showEditBottom(BottomMenuMode currentMode) {
		if( actionImpl != null ) {
			actionImpl.showEditBottom(currentMode);
		}
	}
}
