/*
 * Base of every drawn element. It stores geometry as the strings read from the page XML and
 * converts them on demand: the float getters go through toFloat, and getRealWidth and
 * getRealHeight go through Units.toPtString. Subclasses fix the tag name through the constructor
 * and override isIcon where an element can be an icon. The control flags are parsed afresh from
 * the raw ctrl text on every query, so setCtrl takes effect at once.
 */
package album.config;

import java.io.Serializable;

/**
 * One element of a belrarel page: its tag name, position, size and angle (as written in the
 * page XML, in pt), the control flags (ctrl: a comma list of hidden, noselect, noremove) and
 * whether the user added or changed it (oc="user"). The element id is given by the edit
 * structure and names the element while it is edited; identity is object identity.
 */
public class DrawTag implements Serializable {

    /**
     * Final: the tag name is fixed by the subclass constructor and never changes.
     */
    private final String tagName;
    private String elementId;
    private String x;
    private String y;
    private String width;
    private String height;
    private String angle;
    private String ctrl;
    private boolean userCustom;

    public DrawTag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    /**
     * The width in pt as text: a width written with a unit (e.g. "210mm") is converted.
     */
    public String getRealWidth() {
        return Units.toPtString(width);
    }

    public String getRealHeight() {
        return Units.toPtString(height);
    }

    /**
     * A missing or unreadable x gives 0, so an element without a position sits at the origin; the
     * other float getters behave the same way.
     */
    public float getFloatX() {
        return toFloat(x);
    }

    public float getFloatY() {
        return toFloat(y);
    }

    public float getFloatWidth() {
        return toFloat(width);
    }

    public float getFloatHeight() {
        return toFloat(height);
    }

    public float getFloatAngle() {
        return toFloat(angle);
    }

    public String getCtrl() {
        return ctrl;
    }

    public void setCtrl(String ctrl) {
        this.ctrl = ctrl;
    }

    public boolean isHidden() {
        return hasCtrl("hidden");
    }

    public boolean isNoSelect() {
        return hasCtrl("noselect");
    }

    public boolean isNoRemove() {
        return hasCtrl("noremove");
    }

    /**
     * Only pictures of the kind "icon" are icons.
     */
    public boolean isIcon() {
        return false;
    }

    public boolean isUserCustom() {
        return userCustom;
    }

    public void setUserCustom(boolean userCustom) {
        this.userCustom = userCustom;
    }

    private boolean hasCtrl(String flag) {
        if (ctrl == null)
            return false;
        // Example: ctrl "hidden, NoRemove" splits into "hidden" and " NoRemove". After trimming
        // and ignoring case, isHidden and isNoRemove are true and isNoSelect is false.
        for (String item : ctrl.split(",")) {
            if (item.trim().equalsIgnoreCase(flag))
                return true;
        }
        return false;
    }

    /**
     * The number in pt, 0 when absent or not a number.
     */
    static float toFloat(String value) {
        // Units.toPt gives null when there is no number. That case is caught here before unboxing,
        // which would otherwise throw a NullPointerException.
        Float pt = Units.toPt(value);
        return pt == null ? 0f : pt;
    }
}
