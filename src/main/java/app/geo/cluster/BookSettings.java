/*
 * Mutable holder for book options: selected page and frame counts plus cover and skinset ids, each
 * with a plain getter and setter and no validation.
 */
package app.geo.cluster;

public class BookSettings {

    /**
     * The no-argument constructor assigns nothing, so counts start at 0 and ids at null until set.
     */
    private int selPageCount;
    private int selFrameCount;
    private String coverId;
    private String skinsetId;

    public BookSettings() {
    }

    public String getCoverId() {
        return coverId;
    }

    public int getSelFrameCount() {
        return selFrameCount;
    }

    public int getSelPageCount() {
        return selPageCount;
    }

    public String getSkinsetId() {
        return skinsetId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public void setSelFrameCount(int selFrameCount) {
        this.selFrameCount = selFrameCount;
    }

    public void setSelPageCount(int selPageCount) {
        this.selPageCount = selPageCount;
    }

    public void setSkinsetId(String skinsetId) {
        this.skinsetId = skinsetId;
    }
}
