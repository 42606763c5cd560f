/*
 * One pass of an XML pull parser fills an UploadResponse. Start tags open either the result or a
 * new file and remember the current element name. Text events route that element's text to the
 * file or to the response, and end tags close the context. A parse error, a non-numeric code or a
 * reply with no code anywhere all end in null.
 */
package app.printconfig;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import album.config.UploadFile;
import album.config.UploadResponse;

/**
 * Reads a cart server reply: an XML &lt;result&gt; with the result code (code, 0 = ok), the
 * storage id (sid), a message and the files it stored (&lt;file type url hash size/&gt;). Each
 * value may be an attribute of its element or a child element's text. Anything else gives null.
 */
public class ResponseParser {

    public UploadResponse parse(String reply) {
        // A cheap check before parsing: text without "<result" is rejected at once.
        if (reply == null || reply.indexOf("<result") < 0) {
            return null;
        }
        UploadResponse response = new UploadResponse();
        boolean haveCode = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(reply.trim()));
            UploadFile file = null;
            String field = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Tag names are lower-cased, so <Result> or <FILE> match too; attribute names
                    // are still matched exactly.
                    String tag = parser.getName().toLowerCase();
                    if (tag.equals("result")) {
                        String code = parser.getAttributeValue(null, "code");
                        if (code != null) {
                            // A code such as "ok" throws NumberFormatException, which is caught
                            // below, so the reply gives null.
                            response.setResCode(Integer.parseInt(code.trim()));
                            haveCode = true;
                        }
                        String sid = parser.getAttributeValue(null, "sid");
                        if (sid != null) {
                            response.setsId(sid);
                        }
                    } else if (tag.equals("file")) {
                        file = new UploadFile();
                        setFileValue(file, "type", parser.getAttributeValue(null, "type"));
                        setFileValue(file, "url", parser.getAttributeValue(null, "url"));
                        setFileValue(file, "hash", parser.getAttributeValue(null, "hash"));
                        setFileValue(file, "size", parser.getAttributeValue(null, "size"));
                        // The file is listed at once, so child elements read later still fill this
                        // same object.
                        response.getFiles().add(file);
                    }
                    field = tag;
                } else if (event == XmlPullParser.TEXT && field != null) {
                    String text = parser.getText().trim();
                    if (text.length() == 0) {
                        continue;
                    }
                    // Inside a file every child's text goes to the file, so a <code> there does
                    // not set the result code.
                    if (file != null) {
                        setFileValue(file, field, text);
                    } else if (field.equals("code") || field.equals("rescode")) {
                        response.setResCode(Integer.parseInt(text));
                        haveCode = true;
                    } else if (field.equals("sid")) {
                        response.setsId(text);
                    } else if (field.equals("message") || field.equals("msg")) {
                        response.setMessage(text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("file".equalsIgnoreCase(parser.getName())) {
                        file = null;
                    }
                    // Clearing on every end tag means text after a closing tag is ignored.
                    field = null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return haveCode ? response : null;
    }

    private static void setFileValue(UploadFile file, String field, String value) {
        if (value == null) {
            return;
        }
        // Both the short names and the file-prefixed names are accepted; unknown names are
        // ignored.
        if (field.equals("type") || field.equals("filetype")) {
            file.setFileType(value);
        } else if (field.equals("url") || field.equals("fileurl")) {
            file.setFileUrl(value);
        } else if (field.equals("hash")) {
            file.setHash(value);
        } else if (field.equals("size") || field.equals("filesize")) {
            try {
                file.setFileSize(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                // A size that isn't a whole number is stored as 0 rather than failing the reply.
                file.setFileSize(0);
            }
        }
    }
}
