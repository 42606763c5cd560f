/*
 * Wires the base book editor to ID photo sheets. The constructor turns page moves off. addImage
 * picks the target or first empty frame and hands the photo to addImageGroupMultiple, which fills
 * that frame's group. checkSkinStructure scans every design frame and returns 0 or the -246 error
 * code.
 */
package app.calendar;

import android.content.Context;

import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.SkinCatalog;

/**
 * Editor for ID photos (editor 3030): a sheet of picture frames in groups (frames sharing an id)
 * that all show one photo, cropped alike. A photo fills the whole group of the frame it goes to,
 * and designs with a frame outside any group are refused (-246).
 */
public class IdPhotoEditor extends BookEditor {

    public IdPhotoEditor(Context context, String editorNum, boolean newWork, AlbumConfig configXML,
                         SkinCatalog theme, EditStructure structure) {
        super(context, editorNum, newWork, configXML, theme, structure);
        enablePageMove = false;
    }

    /** The photo goes to the target frame's group, else to the first empty group. */
    @Override
    public boolean addImage(String path, boolean isLowQuality, String exifOrientation) {
        ImageFrameTag frame = targetOrFirstEmptyFrame();
        // With neither a target nor an empty frame, the photo is refused and false is returned
        // before any frame changes.
        if (frame == null) return false;
        return addImageGroupMultiple(path, isLowQuality, frame, exifOrientation);
    }

    @Override
    protected int checkSkinStructure(EditStructure structure) {
        if (structure == null) return 0;
        for (ImageFrameTag frame : structure.getImageFrame()) {
            // User-custom frames are skipped, so only design frames need an id; a null structure
            // passes as 0.
            if (frame == null || frame.isUserCustom()) continue;
            // An id of only spaces counts as missing: "  " trims to length 0 and yields -246.
            if (frame.getId() == null || frame.getId().trim().length() < 1) return -246;
        }
        return 0;
    }
}
