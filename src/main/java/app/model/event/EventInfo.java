/*
 * Plain serializable holder for one event notice: a number, link, title, body and start and end
 * dates, all kept as strings. EventInfoTask fills it from the first server event entry and leaves
 * any field it could not read as null.
 */
package app.model.event;

import java.io.Serializable;

public class EventInfo implements Serializable {

    private String no;
    private String url;
    private String title;
    private String content;
    /**
     * The dates stay as the raw strings from the server JSON, with no parsing or format check.
     */
    private String startDate;
    private String endDate;

    public EventInfo() {}

    public String getContent() {
        return content;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getNo() {
        return no;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
