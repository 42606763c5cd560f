package picker.common.image.model;

import android.net.Uri;

/**
 * An image chosen in the image picker: the content Uri it is read from, with its name and path
 * where the picker knows them.
 */
public class PickedImage {

    private final Uri uri;
    private final String name;
    private final String path;

    public PickedImage(Uri uri, String name, String path) {
        this.uri = uri;
        this.name = name;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
