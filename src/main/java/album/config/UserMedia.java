/*
 * One source entry: a type string and two flags, enable and copy; both flags are false until set,
 * so isEnable reports false unless the reader turns it on.
 */
package album.config;

import java.io.Serializable;

/**
 * One photo source offered to the user (the config's user/usermedia element).
 */
public class UserMedia implements Serializable {

    private String type;
    private boolean enable;
    private boolean copy;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isCopy() {
        return copy;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }
}
