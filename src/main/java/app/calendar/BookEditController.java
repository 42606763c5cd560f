/*
 * Connects editing actions on the selected page element to the hosting screen, the book editor and
 * the bottom menu. The selection lives in the static BookEditor.currentSelectElement, so the
 * change and remove actions act on whatever was selected last through any controller. Static
 * helpers narrow a renderer to its CoordProvider or its frame tag, and return null when it does
 * not match. The activity, editor and menu are held only through weak references, so each getter
 * can return null once they are collected, and the actions that null-check then do nothing.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;

import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity2;
import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;
import com.zentalin.ilark.sbook2.activity.editor.TextEditPresenter;

import album.config.DrawTag;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.TextFrameTag;
import app.image.util.NumberUtils;
import app.render.element.CoordProvider;
import app.render.element.ElementRenderer;

import java.lang.ref.WeakReference;

public class BookEditController {

	/**
	 * intent키 들 (전역처리)
	 */
	public static final String INTENT_KEY_SELECT_FRAME= "FRAME_ELEMENT";
	/**
	 * These keys carry the chosen image frame's real width and height, as floats, to the album
	 * picker that addImageEvent starts.
	 */
	public static final String INTENT_KEY_SELECT_FRAME_W= "IMG_FRAME_W";
	public static final String INTENT_KEY_SELECT_FRAME_H = "IMG_FRAME_H";
	private WeakReference<EditorView> editorViewRef;
	private WeakReference<Activity> activityRef;
	private WeakReference<BottomMenuControl> bottomMenuRef;
	private WeakReference<BookEditor> bookControlRef;

	/**
	 * The activity must also implement EditorView, because the same object is stored under both
	 * references and the cast fails otherwise; a null argument leaves its reference null.
	 */
	public BookEditController(Activity activity, BookEditor bookControl) {
		if (activity != null) {
			this.activityRef = new WeakReference<Activity>(activity);
			this.editorViewRef = new WeakReference<EditorView>((EditorView)activity);
		}
		if (bookControl != null) {
			this.bookControlRef = new WeakReference<BookEditor>(bookControl);
			new WeakReference<SelectionManager>(bookControl.getSelectedImageManager());
		}
	}

	private BottomMenuControl getBottomMenuControl () {
		return this.bottomMenuRef != null ? this.bottomMenuRef.get() : null;
	}

	private Activity getActivity () {
		return this.activityRef != null ? this.activityRef.get() : null;
	}
	
	/**
	 * 렌더러의 태그 객체를 반환
	 * @param element
	 * @return DrawTag
	 */
	public static DrawTag bookRendererImpl2DrawTagObj(ElementRenderer element) {

		// Returns null for a null element or one that is not a CoordProvider; otherwise it returns
		// whatever tag the provider reports, which may itself be null.
		try {
			if (element != null) {
				if (element instanceof CoordProvider) {
					CoordProvider object = (CoordProvider) element;
					return object.getTagObj();
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 렌더러를 CoordProvider로 반환
	 * @param element
	 * @return CoordProvider
	 */
	public static CoordProvider bookRendererImpl2FrameRendererImpl(ElementRenderer element) {
		try {
			if (element != null) {
				if (element instanceof CoordProvider) {
					return (CoordProvider) element;
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Narrower than the DrawTag helper: only an ImageFrameTag is returned, so a text frame yields
	 * null here, and bookRendererImpl2TextFrameTagObj mirrors this for TextFrameTag.
	 */
	public static ImageFrameTag bookRendererImpl2ImageFrameTagObj(ElementRenderer element) {

		try {
			if (element != null) {
				if (element instanceof CoordProvider) {
					CoordProvider object = (CoordProvider) element;
					DrawTag drawTag = object.getTagObj();
					if ((drawTag != null && drawTag instanceof ImageFrameTag)) {
						return (ImageFrameTag) drawTag;
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static TextFrameTag bookRendererImpl2TextFrameTagObj(ElementRenderer element) {

		try {
			if (element != null) {
				if (element instanceof CoordProvider) {
					CoordProvider object = (CoordProvider) element;
					DrawTag drawTag = object.getTagObj();
					if ((drawTag != null && drawTag instanceof TextFrameTag)) {
						return (TextFrameTag) drawTag;
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}
	private EditorView getEditorView () {
		return this.editorViewRef != null ? this.editorViewRef.get() : null;
	}

	/**
	 * Writes the static field shared by every controller, which changeImageEvent, removeText,
	 * removeImageMultipleEvent and removeIcon read.
	 */
	public static void setCurrentSelectElement(ElementRenderer currentSelectElement) {
		BookEditor.currentSelectElement = currentSelectElement;
	}


	/**
	 * Image add
	 * @param frameRenderer
	 */
	public void addImageEvent(CoordProvider frameRenderer) {
		Activity activity = getActivity();
		BookEditor editManager = getBookControl();
		if(activity == null
				|| editManager == null)
			return;

		Intent intent = new Intent(activity, Sbook2AlbumSelectorActivity2.class);
		DrawTag drawTag = frameRenderer.getTagObj();
		// Nothing is launched unless the frame carries an ImageFrameTag; for any other tag the
		// intent is dropped.
		if(!(drawTag instanceof ImageFrameTag))
			return;
		ImageFrameTag imageFrameTag = ((ImageFrameTag)drawTag);
		// The target frame is recorded on the editor before launching, because the picker's result
		// comes back later through the activity's onActivityResult with request code 1.
		editManager.setmSelectImageFrame(imageFrameTag);

		if( imageFrameTag != null ) {
			// Real width and height are stored as strings on the tag and are converted to floats
			// for the picker.
			float iframeW = NumberUtils.stringToFloat(imageFrameTag.getRealWidth());
			float iframeH = NumberUtils.stringToFloat(imageFrameTag.getRealHeight());
			intent.putExtra(INTENT_KEY_SELECT_FRAME_W, iframeW);
			intent.putExtra(INTENT_KEY_SELECT_FRAME_H, iframeH);
			activity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Image modify
	 */
	public void changeImageEvent() {
		// Reuses the add flow for the current selection, so replacing an image opens the same
		// picker sized to the same frame; a selection that is not a CoordProvider does nothing.
		CoordProvider frameRenderer = BookEditController.bookRendererImpl2FrameRendererImpl(BookEditor.currentSelectElement);
		if(frameRenderer != null) {
			addImageEvent(frameRenderer);
		}
	}

	
	/**
	 * 텍스트를 삭제
	 * ▶사용자가 추가한 텍스트 프레임이면 요소를 삭제하고, 아니면 텍스트만 지운다
	 *			@return 삭제할 수 없는 요소면 false
	 */
	public boolean removeText()
	{
		EditorView editorView = getEditorView();
		// Only text frames are handled; a non-text or empty selection falls to the else branch and
		// still reports true.
		TextFrameTag tag = bookRendererImpl2TextFrameTagObj(BookEditor.currentSelectElement);
		if(tag != null) {
			if(isLockedElement(tag))
				return false;

			if(tag.isUserCustom()) {
				editorView.removeElement();
			} else {
				TextEditPresenter.removeText(tag);
			}

			invalidateView();
			return true;
		} else {
			// 정의하지 않으면 무
			return true;
		}
	}


	/**
	 * Both conditions must hold, so a no-remove element can still be deleted while object control
	 * is off.
	 */
	private boolean isLockedElement(DrawTag tagObj) {

		// Non-removable elements are locked while object control is enabled
		return tagObj.isNoRemove() && getBookControl().isEnableObejctControl();
	}

	/**
	 * ▶ボタン一つが付いた削除アイコン(イメージ、スマートイメージの場合)
	 * @return
	 */
	public boolean removeImageMultipleEvent() {
		// Starts true and is never changed, so the method returns false only for a locked frame.
		boolean result = true;
		boolean bModifyDp = false;

		BookEditor manager = getBookControl();
		if(manager != null) {
			ImageFrameTag imageFrameTag = bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);

			if (imageFrameTag != null)
			{

				if(isLockedElement(imageFrameTag))
					return false;

				// The id in the selection list is the image's file name; an image without one
				// stays on the frame.
				ImageTag2 origImageTag = imageFrameTag.getImage();
				if( origImageTag !=  null )
				{
					String id = origImageTag.getFileName();
					if( id != null )
					{
						// frame 이미지 제거
						imageFrameTag.setImage(null);

						// 이미지 리스트 제거
						manager.removeImageMultiple(id);
						bModifyDp = true;
					}
				}

				// 커스텀프레임
				if( imageFrameTag.isUserCustom() )
				{
					// A user-added frame is removed as an element even when it held no image, and
					// either change triggers a single redraw.
					manager.removeElement();
					bModifyDp = true;
				}

				if( bModifyDp )
				{
					invalidateView();
				}
			}
		}
		return result;
	}
	public void invalidateView(){
		EditorView editorView = getEditorView();

		if(editorView != null)
			editorView.invalidatePreview();
	}
	public boolean removeIcon(){
		try {
			// A null selection throws here and is caught below, so the method reports true without
			// removing anything; it returns false only for a locked element.
			DrawTag currentDrawTag = BookEditor.currentSelectElement.getDrawElement();
			if(currentDrawTag!= null)
			{
				if(isLockedElement(currentDrawTag))
					return false;
			}
			getEditorView().removeElement();
		} catch (Exception e) {
			return true;
		}
		return true;
	}


	/**
	 * set Bottom Controller
	 * @param control
	 */
	public void setBottomMenuControl (BottomMenuControl control) {
		// Passing null clears the reference, after which showBottomEditMenu and
		// unshowBottomEditMenu do nothing.
		if (control != null) {
			this.bottomMenuRef = new WeakReference<BottomMenuControl>(control);
		} else {
			this.bottomMenuRef = null;
		}
	}

	/**
	 * Goes through the editor view, while showBottomEditMenu calls the control set by
	 * setBottomMenuControl directly.
	 */
	public void showEditBottom(BottomMenuControl.BottomMenuMode mode) {
		EditorView editorView = getEditorView();
		if (editorView != null) {
			editorView.showEditBottom(mode);
		}
	}

	public void setObjectControlMode(boolean onOff) {
		EditorView editorView = getEditorView();
		if (editorView != null) {
			editorView.setObjectControlMode(onOff);
		}
	}

	public BookEditor getBookControl() {
		return bookControlRef != null ? bookControlRef.get() : null;
	}

	public void showBottomEditMenu(BottomMenuControl.BottomMenuMode mode) {
		BottomMenuControl bottomMenuControl = getBottomMenuControl();
		if (bottomMenuControl != null) {
			bottomMenuControl.showEditBottom(mode);
		}
	}

	/**
	 * Hiding means switching the menu back to DEFAULT mode rather than removing it.
	 */
	public void unshowBottomEditMenu() {

		BottomMenuControl bottomMenuControl = getBottomMenuControl();
		if (bottomMenuControl != null) {
			bottomMenuControl.showEditBottom(BottomMenuControl.BottomMenuMode.DEFAULT);
		}
	}

}
