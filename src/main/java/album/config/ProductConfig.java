/*
 * Holds the product settings and answers binding questions for each page kind. getBinding picks a
 * BindingOption for a PageKind, and isFold, getCuttingLinePT and getTextClipingPT all go through
 * it. They then read the chosen binding's type, or convert its length text to pt with Units.toPt,
 * and fall back to false or 0. Page counts start as an empty PageSetting, while the other nested
 * settings stay null until set.
 */
package album.config;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.book.core.render.type.PageKind;

/**
 * The config's product section: which product is edited (id, name, price), the skin set it
 * starts from, its page counts, book style, size, quality rule, calendar settings and binding
 * options per page kind.
 */
public class ProductConfig implements Serializable {

    private String id;
    private String skinId;
    private String skinset;
    private String name;
    private String price;
    /**
     * Unlike price, which is kept as text, unitPrice is an int and is 0 until set.
     */
    private int unitPrice;
    private BookStyle bookstyle;
    /**
     * Created up front so getPage is not null for a config without a page element, unless setPage
     * is given null.
     */
    private PageSetting page = new PageSetting();
    private SizeSetting size;
    private PreviewSetting preview;
    private ValidPixels validpixels;
    private CalendarSetting calender;
    private boolean carenderAnivaersary;
    private String carenderStartDate;
    /**
     * Final and filled in place through getBindings; its order decides which binding getBinding
     * returns.
     */
    private final ArrayList<BindingOption> bindings = new ArrayList<>();

    /**
     * The binding option for this page kind: the first whose pagetype names the kind (ignoring
     * case), else the first without a pagetype, else null.
     */
    public BindingOption getBinding(PageKind pageKind) {
        BindingOption common = null;
        // A pagetype match returns at once, even if a common binding came earlier. For [no
        // pagetype, "cover"] and a kind whose type name is "cover", the second binding is
        // returned. A null kind never matches, so it gets the common binding.
        for (BindingOption binding : bindings) {
            if (binding == null)
                continue;
            String pageType = binding.getPagetype();
            if (pageType == null) {
                // Only the first binding without a pagetype is remembered; later ones are ignored.
                if (common == null)
                    common = binding;
            } else if (pageKind != null && pageType.equalsIgnoreCase(pageKind.getTypeName())) {
                return binding;
            }
        }
        return common;
    }

    /**
     * True when the binding for this page kind has the type "fold": the page is a spread folded
     * in the middle.
     */
    public boolean isFold(PageKind pageKind) {
        BindingOption binding = getBinding(pageKind);
        // Compared ignoring case, so "FOLD" counts too; no binding gives false.
        return binding != null && "fold".equalsIgnoreCase(binding.getType());
    }

    /**
     * Distance of the cutting line from the page edge in pt for this page kind; 0 without a
     * binding or a readable length.
     */
    public float getCuttingLinePT(PageKind pageKind, Context context) {
        BindingOption binding = getBinding(pageKind);
        // A null from Units.toPt is treated like a missing binding: both give 0.
        Float pt = binding == null ? null : Units.toPt(binding.getCuttingline());
        return pt == null ? 0f : pt;
    }

    /**
     * Inset of text frames inside the cutting line in pt for this page kind; 0 without a binding
     * or a readable length.
     */
    public float getTextClipingPT(PageKind pageKind, Context context) {
        BindingOption binding = getBinding(pageKind);
        // Same fallback as the cutting line: a null from Units.toPt, or no binding, gives 0.
        Float pt = binding == null ? null : Units.toPt(binding.getTextclipping());
        return pt == null ? 0f : pt;
    }

    public ArrayList<BindingOption> getBindings() {
        // Returns the live list, so changes here change what getBinding sees.
        return bindings;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public String getSkinset() {
        return skinset;
    }

    public void setSkinset(String skinset) {
        this.skinset = skinset;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BookStyle getBookstyle() {
        return bookstyle;
    }

    public void setBookstyle(BookStyle bookstyle) {
        this.bookstyle = bookstyle;
    }

    public PageSetting getPage() {
        return page;
    }

    public void setPage(PageSetting page) {
        this.page = page;
    }

    public SizeSetting getSize() {
        return size;
    }

    public void setSize(SizeSetting size) {
        this.size = size;
    }

    public PreviewSetting getPreview() {
        return preview;
    }

    public void setPreview(PreviewSetting preview) {
        this.preview = preview;
    }

    public ValidPixels getValidpixels() {
        return validpixels;
    }

    public void setValidpixels(ValidPixels validpixels) {
        this.validpixels = validpixels;
    }

    public CalendarSetting getCalender() {
        return calender;
    }

    public void setCalender(CalendarSetting calender) {
        this.calender = calender;
    }

    public boolean isCarenderAnivaersary() {
        return carenderAnivaersary;
    }

    public void setCarenderAnivaersary(boolean carenderAnivaersary) {
        this.carenderAnivaersary = carenderAnivaersary;
    }

    public String getCarenderStartDate() {
        return carenderStartDate;
    }

    public void setCarenderStartDate(String carenderStartDate) {
        this.carenderStartDate = carenderStartDate;
    }
}
