/*
 * Configures the base book editor for multi goods purely in its constructor, turning on page
 * moves, object control and icons and frames on the prolog and epilog.
 */
package app.calendar;

import android.content.Context;

import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.SkinCatalog;

/**
 * Editor for multi goods (editor 3041): a set of designed pieces edited like book pages, where
 * pieces can be added, removed and reordered, and the user's own frames, texts and icons may go
 * on every piece.
 */
public class MultiFancyEditor extends BookEditor {

    public MultiFancyEditor(Context context, String editorNum, boolean newWork, AlbumConfig configXML,
                            SkinCatalog theme, EditStructure structure) {
        super(context, editorNum, newWork, configXML, theme, structure);
        // Unlike IdPhotoEditor, which turns this off, pieces here can be reordered.
        enablePageMove = true;
        setEnableObejctControl(true);
        setEnableAddIconAndFramesToPrologEpilog(true);
    }
}
