/*
 * Holds an int array of guide positions. setXguide keeps the array it is given, so later changes
 * to that array show through getXguide.
 */
package album.config;

import java.io.Serializable;

/**
 * The meta element of a belrarel page: x positions of its guide lines (xguide).
 */
public class MetaTag implements Serializable {

    private int[] xguide;

    public int[] getXguide() {
        return xguide;
    }

    public void setXguide(int[] xguide) {
        this.xguide = xguide;
    }
}
