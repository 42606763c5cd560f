/*
 * Stand-in for the image picker library's picked-image model (the code imports it as
 * picker.common.image.model.PickedImage): one image the user picked, by its content Uri.
 */
package picker.common.image.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PickedImage implements Parcelable {

    private final long id;
    private final String name;
    private final Uri uri;

    public PickedImage(long id, String name, Uri uri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
    }

    protected PickedImage(Parcel in) {
        id = in.readLong();
        name = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickedImage> CREATOR = new Creator<PickedImage>() {
        @Override
        public PickedImage createFromParcel(Parcel in) {
            return new PickedImage(in);
        }

        @Override
        public PickedImage[] newArray(int size) {
            return new PickedImage[size];
        }
    };
}
