/*
 * Pairs a skin with its skin set, both fixed at construction, and holds the page's belrarel XML in
 * two forms that are filled in later, each by its own setter.
 */
package app.editor.page.model;

import album.config.EditStructure;
import album.config.PodTemplate;
import album.config.Skin;

/**
 * One page template of a theme: the skin, the skin set it belongs to, and its belrarel page XML
 * once read (the text) and parsed (the edit structure).
 */
public class PageEntry {
    private Skin skinTagObj;
    private PodTemplate parentSkinset;
    /**
     * Both forms are null until set; the two setters are independent, so setting the text does not
     * fill the parsed form, and the two can disagree.
     */
    private String mBelrarelXMLString;
    private EditStructure mBelrarelXMLObj;

    public PageEntry(Skin skin, PodTemplate parentSkinset) {
        this.skinTagObj = skin;
        this.parentSkinset = parentSkinset;
    }

    public Skin getSkinTagObj() {
        return skinTagObj;
    }

    public PodTemplate getParentSkinset() {
        return parentSkinset;
    }

    public String getmBelrarelXMLString() {
        return mBelrarelXMLString;
    }

    public void setmBelrarelXMLString(String xml) {
        this.mBelrarelXMLString = xml;
    }

    public EditStructure getmBelrarelXMLObj() {
        return mBelrarelXMLObj;
    }

    public void setmBelrarelXMLObj(EditStructure editStructure) {
        this.mBelrarelXMLObj = editStructure;
    }
}
