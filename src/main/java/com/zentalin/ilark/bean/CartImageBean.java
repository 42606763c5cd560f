/*
 * A mutable holder with no logic: each setter stores its argument as given, each getter returns
 * it, and every field starts null. Nothing links a hash to its file, so replacing source or
 * thumbnail leaves the matching hash as it was until that hash's own setter is called.
 */
package com.zentalin.ilark.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One image of the cart upload: who uploads it (sid, site, user) and the source and thumbnail
 * files with their MD5 hashes.
 */
public class CartImageBean implements Serializable {

    /**
     * sid, siteId, userNum, userId and userKey match the identity fields of CartSession one for
     * one.
     */
    private String sid;
    private String siteId;
    private String userNum;
    private String userId;
    private String userKey;
    /**
     * Held as File objects; this class never checks that either file exists or can be read.
     */
    private File source;
    private File thumbnail;
    private String sourceHash;
    private String thumbailHash;

    public String getSid() {
        return sid;
    }

    public String getSiteId() {
        return siteId;
    }

    public File getSource() {
        return source;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public String getThumbailHash() {
        return thumbailHash;
    }

    public File getThumbnail() {
        return thumbnail;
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

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSource(File source) {
        this.source = source;
    }

    public void setSourceHash(String sourceHash) {
        this.sourceHash = sourceHash;
    }

    public void setThumbailHash(String thumbailHash) {
        this.thumbailHash = thumbailHash;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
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
