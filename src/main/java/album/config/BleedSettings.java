/*
 * Keeps a page's four bleeds as written and converts them to pt on request. setBleed always builds
 * a fresh four-slot array, so the stored array never has fewer than four entries and getRealBleed
 * can index it freely.
 */
package album.config;

import java.io.Serializable;

/**
 * The margin element of a belrarel page: the bleed on each side, left, top, right, bottom, as
 * written (a length in pt, or with a unit such as "3mm").
 */
public class BleedSettings implements Serializable {

    private String[] bleed = {"0", "0", "0", "0"};

    /**
     * The four bleeds as written: left, top, right, bottom.
     */
    public String[] getBleed() {
        // The live array, so writing into it changes the stored bleeds.
        return bleed;
    }

    /**
     * Takes up to four values (left, top, right, bottom); missing ones are "0".
     */
    public void setBleed(String[] values) {
        // A new array each call, so the caller's array is never held here.
        String[] sides = {"0", "0", "0", "0"};
        if (values != null) {
            // Values past the fourth are ignored, and a null element is copied as null; a null
            // array leaves all four at "0".
            for (int i = 0; i < 4 && i < values.length; i++)
                sides[i] = values[i];
        }
        this.bleed = sides;
    }

    /**
     * The four bleeds in pt as text ("8.503937"); a value that is not a length stays as written.
     */
    public String[] getRealBleed() {
        String[] real = new String[bleed.length];
        for (int i = 0; i < bleed.length; i++)
            real[i] = Units.toPtString(bleed[i]);
        return real;
    }
}
