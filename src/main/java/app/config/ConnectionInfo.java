/*
 * A plain holder of addresses and an id: each setter stores its value as given and each getter
 * returns it, with null until it is set.
 */
package app.config;

/**
 * The shop's addresses for this app, filled in at start from the server-address answer: the
 * site's base URL, its home and cart pages, and the app id they were given for. A "blue app"
 * build is never made here, so ismBlueapp() is false.
 */
public class ConnectionInfo {
    private String mAppId;
    private String mUrl;
    private String mHomeUrl;
    private String mCartUrl;
    private String mVersionServerUrl;
    private String mUserRegUrl;
    private boolean mBlueapp;

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * The m prefix of the fields carries into the accessor names, so callers use getmUrl rather
     * than getUrl.
     */
    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmHomeUrl() {
        return mHomeUrl;
    }

    public void setmHomeUrl(String mHomeUrl) {
        this.mHomeUrl = mHomeUrl;
    }

    /**
     * Null until setmCartUrl is called; no default address is supplied.
     */
    public String getmCartUrl() {
        return mCartUrl;
    }

    public void setmCartUrl(String mCartUrl) {
        this.mCartUrl = mCartUrl;
    }

    public void setmVersionServerUrl(String mVersionServerUrl) {
        this.mVersionServerUrl = mVersionServerUrl;
    }

    public void setmUserRegUrl(String mUserRegUrl) {
        this.mUserRegUrl = mUserRegUrl;
    }

    public boolean ismBlueapp() {
        return mBlueapp;
    }
}
