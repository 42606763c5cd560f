/*
 * Stand-in for the image picker library's picked-image model (the code imports it as
 * picker.common.image.model.PickedImage): one image the user picked, by its content Uri, with
 * its name and path where known.
 */
package picker.common.image.model;

import android.net.Uri;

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
