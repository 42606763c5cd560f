/*
 * Holds the print options read from the config: three text settings and a list of ProductItem
 * sizes. The list exists from construction and is filled in place through getItems, since there is
 * no setter; the text values are null until set.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Print sizes offered by a prints editor (the config's print element and its items).
 */
public class PrintConfig implements Serializable {

    private String trimDirection;
    private String def_sel_id;
    private String crop;
    private ArrayList<ProductItem> items = new ArrayList<>();

    public String getTrimDirection() {
        return trimDirection;
    }

    public void setTrimDirection(String trimDirection) {
        this.trimDirection = trimDirection;
    }

    public String getDef_sel_id() {
        return def_sel_id;
    }

    public void setDef_sel_id(String def_sel_id) {
        this.def_sel_id = def_sel_id;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public ArrayList<ProductItem> getItems() {
        return items;
    }
}
