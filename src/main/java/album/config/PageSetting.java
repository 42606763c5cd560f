/*
 * Holds the page-count numbers as ints. Every field but per starts at 0 when it is not set.
 */
package album.config;

import java.io.Serializable;

/**
 * Page counts of the product (the config's product/page element). per is the page step and defaults to 1.
 */
public class PageSetting implements Serializable {

    private int min;
    private int max;
    private int base;
    /**
     * Starts at 1 rather than 0, so a config that leaves it out still yields a step of 1 instead
     * of 0.
     */
    private int per = 1;
    private int skincount;
    private int sc;
    private int inc;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public int getPer() {
        return per;
    }

    public void setPer(int per) {
        this.per = per;
    }

    public int getSkincount() {
        return skincount;
    }

    public void setSkincount(int skincount) {
        this.skincount = skincount;
    }

    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public int getInc() {
        return inc;
    }

    public void setInc(int inc) {
        this.inc = inc;
    }
}
