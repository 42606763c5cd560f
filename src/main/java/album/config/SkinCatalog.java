/*
 * Holds a catalog of skin set templates, its version, its description and the raw XML text it may
 * come from. The lookups walk the template list in order and compare ids or types without regard
 * to case.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

public class SkinCatalog implements Serializable {
    
    private String xmlStringData;
    private String version;
    private Description description;
    private ArrayList<PodTemplate> skinSets;

    public SkinCatalog() {
        this.xmlStringData = null;
        // The template list is created here and has no setter; callers add to the list returned by
        // getSkinset.
        this.skinSets = new ArrayList<PodTemplate>();
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Returns the first template in list order whose type matches case-insensitively; null entries
     * and templates without a type are skipped, and null is returned when none match.
     */
    public PodTemplate getFirstSkinSet(String type) {

        PodTemplate skinSet = null;
        for (PodTemplate podTemplate : this.skinSets) {

            if (podTemplate != null && podTemplate.getType() != null && podTemplate.getType().equalsIgnoreCase(type)) {
                skinSet = podTemplate;
                break;
            }

        }
        return skinSet;

    }

    /**
     * Returns the smallest minimum frame count among templates of the given type, e.g. matching
     * counts 4 and 2 give 2, and 0 when none match. type and every list entry must be non-null,
     * since both are dereferenced.
     */
    public int getMinframeCount(String type) {

        int count = Integer.MAX_VALUE;
        for (PodTemplate podTemplate : this.skinSets) {
            if (type.equalsIgnoreCase(podTemplate.getType())) {
                count = Math.min(count, podTemplate.getMinFrameCount());
            }
        }

        return count == Integer.MAX_VALUE ? 0 : count;
    }

    /**
     * Matches the given id case-insensitively against template ids, skipping templates whose id is
     * null; returns the first match, or null for a null argument or no match.
     */
    public PodTemplate getSkinSet(String skinSet) {
        if (skinSet != null) {

            for (PodTemplate podTemplate : this.skinSets) {
                String id = podTemplate.getId();
                if (id != null) {
                    if (skinSet.equalsIgnoreCase(id)) {
                        return podTemplate;
                    }
                }
            }

        }
        return null;
    }

    public ArrayList<PodTemplate> getSkinset() {
        return skinSets;
    }

    public String getVersion() {
        return version;
    }

    public String getXmlStringData() {
        return xmlStringData;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setXmlStringData(String xmlResult) {
        this.xmlStringData = xmlResult;
    }
}
