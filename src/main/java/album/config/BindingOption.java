/*
 * Holds one binding entry of the product config as four raw strings set and read through plain
 * accessors. Nothing here parses the lengths or checks the page kind, so any conversion of
 * cuttingline and textclipping to pt happens in the code that reads them.
 */
package album.config;

import java.io.Serializable;

/**
 * How one kind of page is bound (the config's product/binding element). pagetype names the page kind it applies to (cover, prolog, page, epilog; none for all); cuttingline and textclipping are lengths in pt unless they carry a unit (mm, cm, in, pt).
 */
public class BindingOption implements Serializable {

    private String type;
    private String cuttingline;
    private String textclipping;
    /**
     * Null when the entry names no page kind.
     */
    private String pagetype;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCuttingline() {
        return cuttingline;
    }

    public void setCuttingline(String cuttingline) {
        this.cuttingline = cuttingline;
    }

    public String getTextclipping() {
        return textclipping;
    }

    public void setTextclipping(String textclipping) {
        this.textclipping = textclipping;
    }

    public String getPagetype() {
        return pagetype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }
}
