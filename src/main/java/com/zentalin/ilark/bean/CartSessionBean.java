/*
 * Pairs a storage id with a user number in a Serializable, mutable holder that checks neither
 * value.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * The two values the cart-complete step posts: the storage id (sid) and the user number.
 */
public class CartSessionBean implements Serializable {

    private String sid;
    private String userNum;

    /**
     * Leaves both fields null until the setters run; the second constructor fills both at once.
     */
    public CartSessionBean() {
    }

    public CartSessionBean(String sid, String userNum) {
        this.sid = sid;
        this.userNum = userNum;
    }

    public String getSid() {
        return sid;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }
}
