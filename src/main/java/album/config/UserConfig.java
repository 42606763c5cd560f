/*
 * Serializable record of the user's id, num, key, name and session parameter strings, all null
 * until set, plus the list of UserMedia sources.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in shop user (the config's user element) and the photo sources offered to them.
 */
public class UserConfig implements Serializable {

    private String id;
    private String num;
    private String key;
    private String name;
    private String sessionparam;
    /**
     * userMedias has no setter and starts empty, so sources are appended to the list getUserMedias
     * returns, and their adding order is kept.
     */
    private ArrayList<UserMedia> userMedias = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionparam() {
        return sessionparam;
    }

    public void setSessionparam(String sessionparam) {
        this.sessionparam = sessionparam;
    }

    public ArrayList<UserMedia> getUserMedias() {
        return userMedias;
    }
}
