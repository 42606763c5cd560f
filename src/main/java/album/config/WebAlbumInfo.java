/*
 * Groups a web album folder's id and name with its images; the nested WebAlbumImage holds each
 * image's id, date, two paths, size and orientation. Both classes are Serializable, so a folder
 * and all its images can be written as one object graph.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of the shop's web album with its images, as the web album lists give them.
 */
public class WebAlbumInfo implements Serializable {

    private String id;
    private String name;
    /**
     * images is final and has no setter, so a folder's images are appended to the list getImages
     * returns, in order, with no filtering of duplicates.
     */
    private final ArrayList<WebAlbumImage> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<WebAlbumImage> getImages() {
        return images;
    }

    /**
     * One image of the web album: id, date, thumbnail and original addresses, the original's size
     * (as given, text) and its EXIF orientation.
     */
    public static class WebAlbumImage implements Serializable {

        /**
         * WebAlbumImage is a static nested class, so an image record holds no reference to its
         * folder and can be created on its own.
         */
        private String id;
        private String date;
        private String thumbPath;
        private String imgPath;
        /**
         * width and height are kept as text exactly as given; they must be parsed before any
         * arithmetic, and text that is not a number is not rejected here.
         */
        private String width;
        private String height;
        /**
         * exifOrientation is 0 when unset; no mapping to a rotation is done here.
         */
        private int exifOrientation;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public int getExifOrientation() {
            return exifOrientation;
        }

        public void setExifOrientation(int exifOrientation) {
            this.exifOrientation = exifOrientation;
        }
    }
}
