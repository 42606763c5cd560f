/*
 * Holds one ImpoJData object for a page, read through getImpo_j_obj and written through
 * setImpo_j_obj; it is null until set.
 */
package album.config;

import java.io.Serializable;

import com.zentalin.ilark.bean.ImpoJData;

/**
 * The impo-j element of a belrarel page: its imposition data.
 */
public class ImpoJTag implements Serializable {

    private ImpoJData impo_j_obj;

    public ImpoJData getImpo_j_obj() {
        return impo_j_obj;
    }

    public void setImpo_j_obj(ImpoJData impo_j_obj) {
        this.impo_j_obj = impo_j_obj;
    }
}
