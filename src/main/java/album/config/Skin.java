/*
 * Holds one skin's catalog values and derives facts from them. calDateYearMonth and
 * calendarPageType split the caldate text into a yyyyMM part and a trailing-letter spread type,
 * and isValidYearMonthCaldate checks the yyyyMM part. getThumbnailFullURL joins a relative
 * thumbnail onto a skins address from AlbumConfig. PodTemplate.addSkin sets the parent link, and
 * PodTemplate.getMinFrameCount reads frameCount.
 */
package album.config;

import app.calendar.pagetype.CalendarPageType;

import java.io.Serializable;

/**
 * One skin (page template) of the theme catalog (themes.xml's skin element): its id, name and
 * page type, the address of its belrarel page XML and of its thumbnail, the calendar month it
 * belongs to (caldate, e.g. "202501a"), the product code it is made for, and how many picture
 * frames it has (wide and high ones).
 */
public class Skin implements Serializable {

    private String id;
    private String type;
    private String skinName;
    private String xml;
    private String thumbnail;
    private String sample;
    private String calDate;
    private String pcode;
    /**
     * Read by PodTemplate.getMinFrameCount to find the set's smallest frame count.
     */
    private int frameCount;
    private int wFrame;
    private int hFrame;
    /**
     * Set by PodTemplate.addSkin; a skin built on its own has a null parent.
     */
    private PodTemplate parent;

    /**
     * The caldate's year and month: the caldate without its trailing letters ("202501a" gives
     * "202501"), or null without a caldate.
     */
    public String calDateYearMonth() {
        if (calDate == null)
            return null;
        int end = calDate.length();
        // Strips every trailing letter, not just one: "202501ab" gives "202501", and a caldate
        // made only of letters gives an empty string.
        while (end > 0 && Character.isLetter(calDate.charAt(end - 1)))
            end--;
        return calDate.substring(0, end);
    }

    /**
     * The calendar spread type its caldate ends in: "a" gives A (a month on one side), "b" gives
     * B (a month over two sides), anything else NONE.
     */
    public CalendarPageType calendarPageType() {
        if (calDate != null) {
            // Lowercased first, so "202501A" also gives A; only the last character counts.
            String lower = calDate.toLowerCase();
            if (lower.endsWith("a"))
                return CalendarPageType.A;
            if (lower.endsWith("b"))
                return CalendarPageType.B;
        }
        return CalendarPageType.NONE;
    }

    /**
     * True when the caldate starts with a year and month as yyyyMM (month 01 to 12).
     */
    public boolean isValidYearMonthCaldate() {
        String yearMonth = calDateYearMonth();
        // The \d{6} check also keeps parseInt from failing. "20251a" has five digits and gives
        // false; "202513a" reaches the month test and fails there with 13.
        if (yearMonth == null || !yearMonth.matches("\\d{6}"))
            return false;
        int month = Integer.parseInt(yearMonth.substring(4));
        return month >= 1 && month <= 12;
    }

    /**
     * The thumbnail's address. An absolute address is handed back as it is; a relative one is
     * taken under the config's skin address ("layout": the layout skins address).
     */
    public String getThumbnailFullURL(AlbumConfig config, String type) {
        // No thumbnail gives null, whatever the config.
        if (thumbnail == null)
            return null;
        // A null config returns the thumbnail unchanged, since no base address can be found.
        if (thumbnail.startsWith("http://") || thumbnail.startsWith("https://") || config == null)
            return thumbnail;
        // A type of "layout", in any case, picks layoutSkinsUrl; any other type, null included,
        // picks skinsURL.
        String base = "layout".equalsIgnoreCase(type) ? config.layoutSkinsUrl() : config.skinsURL();
        // An empty or missing base leaves the thumbnail relative.
        if (base == null || base.isEmpty())
            return thumbnail;
        // Exactly one '/' is kept at the join: base "skins/" with "/a.jpg" or with "a.jpg" gives
        // "skins/a.jpg", and so does base "skins" with "a.jpg".
        if (base.endsWith("/") && thumbnail.startsWith("/"))
            return base + thumbnail.substring(1);
        if (base.endsWith("/") || thumbnail.startsWith("/"))
            return base + thumbnail;
        return base + "/" + thumbnail;
    }

    /**
     * The file name of the page XML's address (the part after the last '/').
     */
    public String getXMLFileName() {
        if (xml == null)
            return null;
        // Without a '/', lastIndexOf gives -1, so the whole xml value is returned.
        return xml.substring(xml.lastIndexOf('/') + 1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getCalDate() {
        return calDate;
    }

    public void setCalDate(String calDate) {
        this.calDate = calDate;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getwFrame() {
        return wFrame;
    }

    public void setwFrame(int wFrame) {
        this.wFrame = wFrame;
    }

    public int gethFrame() {
        return hFrame;
    }

    public void sethFrame(int hFrame) {
        this.hFrame = hFrame;
    }

    public PodTemplate getParent() {
        return parent;
    }

    public void setParent(PodTemplate parent) {
        this.parent = parent;
    }
}
