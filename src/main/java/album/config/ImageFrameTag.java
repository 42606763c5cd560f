/*
 * A picture frame whose child element is its picture, so code that walks frames generically
 * reaches the picture through getChildDrawTagObj. The group id is only stored here.
 */
package album.config;

/**
 * A picture frame (imageFrame) holding one picture. Frames sharing an id form a group whose
 * pictures move and turn together.
 */
public class ImageFrameTag extends FrameTag {

    private String id;
    private ImageTag2 image;

    public ImageFrameTag() {
        super("imageFrame");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImageTag2 getImage() {
        return image;
    }

    public void setImage(ImageTag2 image) {
        this.image = image;
    }

    @Override
    public DrawTag getChildDrawTagObj() {
        return image;
    }
}
