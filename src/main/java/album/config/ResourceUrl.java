/*
 * Adds an xml value to UrlEntry. getLocalpath and setLocalpath are aliases spelled with a
 * lower-case p that pass straight to getLocalPath and setLocalPath, so both spellings read and
 * write one value.
 */
package album.config;

/**
 * A resource address of the config (resources/url): besides the address it may name the XML
 * catalog that lists the resource's files.
 */
public class ResourceUrl extends UrlEntry {

    private String xml;

    public String getLocalpath() {
        return getLocalPath();
    }

    public void setLocalpath(String localpath) {
        setLocalPath(localpath);
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
