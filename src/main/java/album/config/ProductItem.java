/*
 * Holds one print size's settings as thirteen text fields, all null until set. Nothing here parses
 * or checks them: the dpi limits, price and discount stay strings, so any number handling is left
 * to the code that reads them.
 */
package album.config;

import java.io.Serializable;

/**
 * One print size (the config's print/item element). Values stay as written in the XML.
 */
public class ProductItem implements Serializable {

    /**
     * The id is plain text; nothing here keeps ids unique within a PrintConfig's list.
     */
    private String id;
    private String type;
    private String size;
    private String value;
    /**
     * Kept as text, so a missing limit reads as null, not 0, and callers must convert it before
     * comparing.
     */
    private String minDpi;
    private String maxDpi;
    private String denyDpi;
    /**
     * Price and discount are text too and are stored exactly as written.
     */
    private String price;
    private String discount;
    /**
     * The four date_ values are stored as read, with no colour or number conversion; each has its
     * own getter and setter.
     */
    private String date_fontcolor;
    private String date_margin_right;
    private String date_margin_bottom;
    private String date_fontsize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMinDpi() {
        return minDpi;
    }

    public void setMinDpi(String minDpi) {
        this.minDpi = minDpi;
    }

    public String getMaxDpi() {
        return maxDpi;
    }

    public void setMaxDpi(String maxDpi) {
        this.maxDpi = maxDpi;
    }

    public String getDenyDpi() {
        return denyDpi;
    }

    public void setDenyDpi(String denyDpi) {
        this.denyDpi = denyDpi;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDate_fontcolor() {
        return date_fontcolor;
    }

    public void setDate_fontcolor(String date_fontcolor) {
        this.date_fontcolor = date_fontcolor;
    }

    public String getDate_margin_right() {
        return date_margin_right;
    }

    public void setDate_margin_right(String date_margin_right) {
        this.date_margin_right = date_margin_right;
    }

    public String getDate_margin_bottom() {
        return date_margin_bottom;
    }

    public void setDate_margin_bottom(String date_margin_bottom) {
        this.date_margin_bottom = date_margin_bottom;
    }

    public String getDate_fontsize() {
        return date_fontsize;
    }

    public void setDate_fontsize(String date_fontsize) {
        this.date_fontsize = date_fontsize;
    }
}
