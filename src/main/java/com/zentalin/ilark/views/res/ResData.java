/*
 * Adds a calendar month string to a listed resource; ResourceLoader creates one of these for every
 * entry it parses.
 */
package com.zentalin.ilark.views.res;

import com.zentalin.ilark.views.item.ResourceItem;

/**
 * A resource of a design group as the skin downloader lists it, with the calendar month it is
 * for (empty for other resources).
 */
public class ResData extends ResourceItem {

    private String calDate;

    public String getCalDate() {
        return calDate;
    }

    public void setCalDate(String calDate) {
        this.calDate = calDate;
    }
}
