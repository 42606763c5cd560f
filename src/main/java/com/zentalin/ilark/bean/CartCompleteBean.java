/*
 * Holds only String fields with plain getters and setters and no other logic. Every value, counts
 * included, is carried as text, and a field that is never set stays null, so it can be told apart
 * from one set to an empty string.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * The form of the cart's last step (savecartok): each value that is set is posted as one field.
 */
public class CartCompleteBean implements Serializable {

    /**
     * userKey, userId and userNum are three separate values; setting one fills none of the others.
     */
    private String userKey;
    private String userId;
    private String userNum;
    private String siteId;
    private String complete;
    private String mask_count;
    /**
     * count, mask_count, totalcount and the page fields hold numbers as strings. Nothing here
     * parses them or checks their range, so the caller formats them.
     */
    private String count;
    private String page_total_count;
    private String page_pure_count;
    private String skinSetId;
    private String sid;
    private String rsid;
    private String pid;
    /**
     * user_id is a field of its own, separate from userId, with its own getter and setter, so each
     * must be set on its own.
     */
    private String user_id;
    private String totalcount;
    private String progress;
    /**
     * mode and mode2 are independent, and setting one leaves the other unchanged.
     */
    private String mode;
    private String mode2;
    private String editor;
    private String sessionParam;
    private String pages;
    private String page_added_count;
    private String orderInfo;
    private String addpage;
    private String platform;
    private String openwork;

    /**
     * Each accessor only returns or stores the field, with no trimming or checking, so a value
     * comes back exactly as it was set.
     */
    public String getAddpage() {
        return addpage;
    }

    public String getComplete() {
        return complete;
    }

    public String getCount() {
        return count;
    }

    public String getEditor() {
        return editor;
    }

    public String getMask_count() {
        return mask_count;
    }

    public String getMode() {
        return mode;
    }

    public String getMode2() {
        return mode2;
    }

    public String getOpenwork() {
        return openwork;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getPage_added_count() {
        return page_added_count;
    }

    public String getPage_pure_count() {
        return page_pure_count;
    }

    public String getPage_total_count() {
        return page_total_count;
    }

    public String getPages() {
        return pages;
    }

    public String getPid() {
        return pid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProgress() {
        return progress;
    }

    public String getRsid() {
        return rsid;
    }

    public String getSessionParam() {
        return sessionParam;
    }

    public String getSid() {
        return sid;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSkinSetId() {
        return skinSetId;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public String getUser_id() {
        return user_id;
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

    public void setAddpage(String addpage) {
        this.addpage = addpage;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setMask_count(String mask_count) {
        this.mask_count = mask_count;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMode2(String mode2) {
        this.mode2 = mode2;
    }

    public void setOpenwork(String openwork) {
        this.openwork = openwork;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPage_added_count(String page_added_count) {
        this.page_added_count = page_added_count;
    }

    public void setPage_pure_count(String page_pure_count) {
        this.page_pure_count = page_pure_count;
    }

    public void setPage_total_count(String page_total_count) {
        this.page_total_count = page_total_count;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public void setSessionParam(String sessionParam) {
        this.sessionParam = sessionParam;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSkinSetId(String skinSetId) {
        this.skinSetId = skinSetId;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
