/*
 * Extends a listed resource with the Skin it applies and exposes that skin's photo frame count,
 * which is 0 when no skin is attached.
 */
package com.zentalin.ilark.views.res;

import album.config.Skin;

/**
 * A skin (page design) sample: the resource plus the skin it applies.
 */
public class SkinResData extends ResData {

    private Skin skinTagObj;

    public Skin getSkinTagObj() {
        return skinTagObj;
    }

    public void setSkinTagObj(Skin skinTagObj) {
        this.skinTagObj = skinTagObj;
    }

    /**
     * The number of photo frames of the skin (0 without a skin).
     */
    public int getFrameCount() {
        return skinTagObj != null ? skinTagObj.getFrameCount() : 0;
    }
}
