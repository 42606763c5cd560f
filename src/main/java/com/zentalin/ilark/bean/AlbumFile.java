/*
 * Holds two File references with plain accessors. Both are null until set, and being Serializable
 * lets the pair go where serialized objects are needed, such as intent extras.
 */
package com.zentalin.ilark.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One image file of a phone album as read from MediaStore, with the file used as its thumbnail.
 */
public class AlbumFile implements Serializable {

    private File file;
    private File thumbnail;

    public File getFile() {
        return file;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }
}
