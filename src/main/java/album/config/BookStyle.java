/*
 * Plain holder for the product's book style. The skin ids and the method are stored as given, and
 * nothing here checks them.
 */
package album.config;

import java.io.Serializable;

/**
 * Book style of the product (the config's product/bookstyle element): type (1 when unset), how skins are chosen (method) and the cover/prolog/page/epilog skin ids.
 */
public class BookStyle implements Serializable {

    /**
     * Starts at 1, so a config without a type still reads as type 1.
     */
    private int type = 1;
    private String method;
    private String corver;
    private String epilog;
    private String page;
    private String prolog;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCorver() {
        return corver;
    }

    public void setCorver(String corver) {
        this.corver = corver;
    }

    public String getEpilog() {
        return epilog;
    }

    public void setEpilog(String epilog) {
        this.epilog = epilog;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getProlog() {
        return prolog;
    }

    public void setProlog(String prolog) {
        this.prolog = prolog;
    }
}
