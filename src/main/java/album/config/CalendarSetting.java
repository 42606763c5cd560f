/*
 * Plain holder for the calendar element's three attributes, kept as raw strings. The start date
 * and anniversary are not parsed here, so their format is whatever the config wrote.
 */
package album.config;

import java.io.Serializable;

/**
 * Calendar settings of the product (the config's product/calendar element).
 */
public class CalendarSetting implements Serializable {

    private String type;
    private String startdate;
    private String anniversary;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }
}
