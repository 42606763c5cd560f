/*
 * Plain holder of three strings for a page's info element, all null until set. PageTag reads and
 * writes the layout id through it, and creates one when a layout id is set on a page that has no
 * info.
 */
package album.config;

import java.io.Serializable;

/**
 * The info element of a belrarel page: preview picture, layout id and template name.
 */
public class InfoTag implements Serializable {

    private String preview;
    private String layoutId;
    private String templet;

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getTemplet() {
        return templet;
    }

    public void setTemplet(String templet) {
        this.templet = templet;
    }
}
