/*
 * Contract between the book editor screen and its helper controllers. Implementers report and
 * switch edit modes, and show or hide the icon, image, text, design, base and detail control
 * containers. They also launch sub-activities for skins, icons, opacity, effects, transforms,
 * cropping and backgrounds, and hand out portrait menu buttons. Object actions such as z-order
 * moves, removal and frame dialogs go through it too, along with refresh hooks for the UI, the
 * renderer and the preview.
 */
package com.zentalin.ilark.sbook2.activity;

import android.view.View;
import android.view.ViewGroup;

import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;
import com.zentalin.ilark.sbook2.activity.editor.EditButtonController;

import app.calendar.BookEditor;

public interface EditorView {

    public boolean isMPOD20Mode();

    public void showEditBottom(BottomMenuControl.BottomMenuMode baseMode);

    public boolean showDetailEditControlContainer(BottomMenuControl.BottomMenuMode mode);

    public boolean isObjectControlMode();

    public boolean isDetailEditMode();

    public void goSkinChangeActivity(boolean changePageOnly);

    public void goIconSelectActivity();

    public void goOpacityActivity();

    public void goEffectActivity();

    public void showIconControlContainer();

    public void unshowIconControlContainer();

    public void showImageControlContainer(boolean isBase);

    public void unshowImageControlContainer();

    public void goObjectTranceformActivity(int mode);

    public void showTextControlContainer(boolean isBase);

    public void unshowTextControlContainer();

    public void goInputTextEdit();

    public void showDesignControlContainer();

    public void unShowDesignControlContainer();

    public void goRotateCropActivity();

    public void addFrameDialog(BookEditor.FrameType frameType);

    public void changeEditMode();

    public void showBaseControlContainer(boolean reset);

    public void goBackgroundActivity();

    public void restoreOriginalSkin();

    public void unShowDetailEditControlContainer();

    public void refreshUI();

    public void detailEditAction(EditButtonController.ActionType actionType);

    public void refreshRenderer();

    public void invalidatePreview();

    public void setPerMode(boolean isFront);

    public void moveObject(BookEditor.ZOrder zOrder);

    public ViewGroup getBottomMenuParent();

    public void setObjectControlMode(boolean isObjectControlMode);

    public void setCurrentEditMode(Sbook2EditActivity.EditMode mode);

    public void removeElement();

    /**
     * The portrait buttons from here down are handed to menu code to set up. Implementers must
     * supply each one, except the move button, whose default returns null.
     */
    public View getBtnInputImage_portrait();

    public View getBtnDeleteFrame_portrait();

    /** FancyActivity's menu has no move button: null there, which BottomMenuControl skips. */
    default View getBtnMoveAndTransform_portrait() {
        return null;
    }

    public View getmImgFilterButton_portrait();

    public void setVisibilityOpacityBar(int visibility);

    public View getBtnOpacity_portrait();

    public View getBtnRear_portrait();

    public View getBtnFront_portrait();

    public View getBtnOriginal_portrait();

    public View getBtnDetailTextEdit_portrait();
}
