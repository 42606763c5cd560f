/*
 * Extends CartUrls, so one object carries the protocol URLs together with the identity of the
 * session, and it is Serializable through that base class. All fields start null, and the setters
 * store their arguments without checks.
 */
package com.zentalin.ilark.bean;

/**
 * One cart save session: the storage id (sid), the site and user of the config, and the cart
 * protocol URLs (with the two optional custom steps).
 */
public class CartSession extends CartUrls {

    private String sid;
    private String siteId;
    private String userNum;
    private String userId;
    private String userKey;
    /**
     * The two custom values are plain strings kept apart from the inherited URLs; nothing here
     * checks or builds them, and either may stay null.
     */
    private String saveCartCustom1;
    private String saveCartCustom2;

    public String getSaveCartCustom1() {
        return saveCartCustom1;
    }

    public String getSaveCartCustom2() {
        return saveCartCustom2;
    }

    public String getSid() {
        return sid;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setSaveCartCustom1(String saveCartCustom1) {
        this.saveCartCustom1 = saveCartCustom1;
    }

    public void setSaveCartCustom2(String saveCartCustom2) {
        this.saveCartCustom2 = saveCartCustom2;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }
}
