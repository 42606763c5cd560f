/*
 * Adds nothing to BookEditController: its only member is a constructor passing the activity and
 * book editor unchanged to the parent, so it behaves exactly as that controller.
 */
package app.photo.core.editor.control;

import android.app.Activity;

import app.calendar.BookEditController;
import app.calendar.BookEditor;

/**
 * The page controller a photo-selection screen hands to its book pager: the book's own
 * BookEditController, so touches on the shown pages reach the editor.
 */
public class BookPageListener extends BookEditController {
    public BookPageListener(Activity activity, BookEditor bookControl) {
        super(activity, bookControl);
    }
}
