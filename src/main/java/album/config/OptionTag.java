/*
 * Plain holder of four text values for one option: name, flag, editor and value. All are null
 * until set, and nothing here checks or converts them, so callers read them exactly as stored.
 */
package album.config;

import java.io.Serializable;

/**
 * An option of a belrarel book (name, flag, editor and value).
 */
public class OptionTag implements Serializable {

    private String name;
    private String flag;
    private String editor;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
