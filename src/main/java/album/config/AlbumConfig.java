/*
 * Holds the album editor's configuration and merges a JSON text into it. The constructor gives
 * every sub-configuration a fresh object, the getters read through them with fallbacks (0, 1, ""
 * or null) when a part is missing, and overwrite(String) copies page limits, product name and
 * price, user fields and the options' URL and option lists from the JSON. Each "url" entry in the
 * JSON is routed by applyUrlEntry on its "_id": some land in named slots of the ConfigOptions url
 * map, some in the web album fields here, and the rest in the options' list of unnamed URLs.
 */
package album.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import com.zentalin.ilark.bean.TaskResult;
import app.book.core.render.type.PageKind;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumConfig implements Serializable {

    private String version;
    private String xmlStringData;
    private String webalbumName;
    private String webalbumMobileButtonUrl;
    private String webAlbumFolderListUrl;
    private String webAlbumImageListUrl;
    private String printOption40JsonString;
    /**
     * Starts at 0; this class only stores and returns it and never reads it for its own logic.
     */
    private int calcYearPolicy;
    private boolean enableWebAlbum;
    private ResourceConfig resource;
    private StorageConfig storage;
    private ProductConfig product;
    private PrintConfig print;
    private EditorConfig editor;
    private UserConfig user;
    private NamedItem site;
    private ConfigOptions options;
    /**
     * Defaults to true in the constructor; only changed through setPageMove.
     */
    private boolean pageMove;

    /**
     * Every sub-configuration starts non-null, so getters such as getOptions() are safe to chain
     * until a setter stores null; the null checks in other getters cover that later case.
     */
    public AlbumConfig() {
        this.enableWebAlbum = false;
        this.webalbumName = "웹 앨범";
        this.webalbumMobileButtonUrl = null;
        this.webAlbumFolderListUrl = null;
        this.webAlbumImageListUrl = null;
        this.printOption40JsonString = null;
        this.calcYearPolicy = 0;

        this.pageMove = true;
        this.resource = new ResourceConfig();
        this.storage = new StorageConfig();
        this.product = new ProductConfig();
        this.print = new PrintConfig();
        this.editor = new EditorConfig();
        this.user = new UserConfig();
        this.site = new NamedItem();
        this.options = new ConfigOptions();
    }

    /**
     * Falls back to 1 when product or its book style is missing, and clamps any type below 1 up to
     * 1, so a stored type of 0 or -3 yields 1 while 2 stays 2.
     */
    public int getBookStyleType() {
        int bookStyleType = 1;
        //북스타일 타입을 가져 옴
        if (product != null) {
            BookStyle bookStyle = product.getBookstyle();
            if (bookStyle != null) {
                bookStyleType = bookStyle.getType();
                if (bookStyleType < 1) {
                    bookStyleType = 1;
                }
            }
        }

        return bookStyleType;
    }

    public int getCalcYearPolicy() {
        return this.calcYearPolicy;
    }

    /**
     * Reads the options url map under "annivs", the key applyUrlEntry uses for an "annivas" entry;
     * returns null when the key is absent or when options or its map is null, which surfaces here
     * as a caught NullPointerException.
     */
    public UrlEntry getCarendarAnnivsXMLUrl() {
        try {
            if (this.getOptions().getUrls().containsKey("annivs")) {
                return this.getOptions().getUrl("annivs");
            }
        } catch (NullPointerException e) {
            return null;
        }
        return null;
    }

    /**
     * Looks up the "calendar" key in the resource url map; a null resource or map is caught as a
     * NullPointerException and yields null like a missing key.
     */
    public UrlEntry getCarendarResourceUrl() {
        try {
            if (this.getResource().getUrls().containsKey("calendar")) {
                return (UrlEntry) this.getResource().getUrls().get("calendar");
            }
        } catch (NullPointerException e) {
            return null;
        }
        return null;
    }

    /**
     * Delegates straight to product without a null check, so product must be set before calling
     * this and getTextClippingPT.
     */
    public float getCuttingLinePT(PageKind pageKind, Context context) {
        return product.getCuttingLinePT(pageKind, context);
    }

    public EditorConfig getEditor() {
        return editor;
    }

    public ConfigOptions getOptions() {
        return options;
    }

    /**
     * The page getters share one pattern: any exception on the way to the page object, such as a
     * null page, leaves the default in place, which is 0 for base, max and min.
     */
    public int getPageBaseSize() {
        int num = 0;
        try {
            num = getProduct().getPage().getBase();
        } catch (Exception e) {
        }
        return num;
    }

    public int getPageMaxSize() {
        int num = 0;
        try {
            num = getProduct().getPage().getMax();
        } catch (Exception e) {
        }
        return num;
    }

    public int getPageMinSize() {
        int num = 0;
        try {
            num = getProduct().getPage().getMin();
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * Same pattern as the page size getters, but the fallback is 1 rather than 0.
     */
    public int getPer() {
        int per = 1;
        try {
            per = getProduct().getPage().getPer();
        } catch (Exception e) {
        }

        return per;
    }

    public PrintConfig getPrint() {
        return print;
    }

    public String getPrintOption40JsonString() {
        return printOption40JsonString;
    }

    /**
     * Creates an empty ProductConfig on demand if a setter stored null, so callers such as
     * overwrite always get an object to write into.
     */
    public ProductConfig getProduct() {
        if (product == null)
            product = new ProductConfig();
        return product;
    }

    public ResourceConfig getResource() {
        return resource;
    }

    /**
     * Returns the getCdate() value of the resource entry for the given id, or "" when the id is
     * null, resource is null, the key is absent or it maps to null.
     */
    public String getResourceUrl(String resourceID) {
        String result = "";
        ResourceUrl resourceUrl;

        if ((resourceID != null) &&
                (resource != null) &&
                (resource.getUrls().containsKey(resourceID))) {

            resourceUrl = resource.getUrls().get(resourceID);
            if (resourceUrl != null)
                result = resourceUrl.getCdate();
        }

        return result;
    }

    public NamedItem getSite() {
        return site;
    }

    /**
     * A NullPointerException is swallowed, but getProduct() never returns null, so null here means
     * the product's own skin set value is null.
     */
    public String getSkinSet() {
        String skinSet = null;
        try {
            skinSet = getProduct().getSkinset();
        } catch (NullPointerException e) {

        }

        return skinSet;
    }

    public StorageConfig getStorage() {
        return storage;
    }

    public float getTextClippingPT(PageKind pageKind, Context context) {
        return product.getTextClipingPT(pageKind, context);
    }

    /**
     * Like getProduct, builds an empty UserConfig on demand so overwrite can set user fields after
     * setUser(null).
     */
    public UserConfig getUser() {
        if (user == null)
            user = new UserConfig();
        return user;
    }

    public String getVersion() {
        return version;
    }

    public String getWebAlbumFolderListUrl() {
        return webAlbumFolderListUrl;
    }

    public String getWebAlbumImageListUrl() {
        return webAlbumImageListUrl;
    }

    public String getWebalbumMobileButtonUrl() {
        return webalbumMobileButtonUrl;
    }

    public String getWebalbumName() {
        return webalbumName;
    }

    public String getXmlStringData() {
        return xmlStringData;
    }

    public boolean isEnableWebAlbum() {
        return enableWebAlbum;
    }

    /**
     * False when product is null; otherwise the product decides for the given page kind.
     */
    public boolean isFold(PageKind pageKind) {
        boolean fold = false;
        if (product != null) {
            fold = product.isFold(pageKind);
        }
        return fold;
    }

    public boolean isPageMove() {
        return pageMove;
    }

    /**
     * These URL helpers each pass a fixed resource id to getResourceUrl, so an unknown id returns
     * "" rather than null.
     */
    public String layoutSampleUrl() {
        return getResourceUrl("layoutthemes");
    }

    public String layoutSkinsUrl() {
        return getResourceUrl("layoutskins");
    }

    public String layoutXMLUrl() {
        return getResourceUrl("layoutxml");
    }

    /**
     * Each field is read in its own try block, so a missing or badly typed key only skips that one
     * value and the rest still apply; only a text that is not JSON at all fails the whole call.
     */
    public TaskResult overwrite(String text) {

        TaskResult taskResult = new TaskResult();
        // An empty or null text returns the new TaskResult unchanged and touches no configuration.
        if (TextUtils.isEmpty(text))
            return taskResult;

        JSONObject json = null;
        try {
            // On a parse error the result code becomes -1 with the parser's message appended, and
            // nothing has been changed yet.
            json = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            taskResult.setResultCode(-1);
            taskResult.setMsg("config json 파싱 오류 " + e.getLocalizedMessage());
            return taskResult;
        }

        JSONObject productConfig = null;
        JSONObject userConfig = null;
        JSONObject options = null;
        // A missing "product", "user" or "options" object leaves that variable null, and its whole
        // block below is skipped.
        try {
            productConfig = json.getJSONObject("product");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userConfig = json.getJSONObject("user");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            options = json.getJSONObject("options");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (productConfig != null) {
            //page min 값
            try {
                // Reads "_min", "_base" and "_max" from the nested "page" object; getInt also
                // accepts numeric strings, so "_min": "20" sets 20, while a missing "page" throws
                // and skips only that one value.
                int page_min = productConfig.getJSONObject("page").getInt("_min");
                getProduct().getPage().setMin(page_min);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //page base 값
            try {
                int page_base = productConfig.getJSONObject("page").getInt("_base");
                getProduct().getPage().setBase(page_base);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //page max 값
            try {
                int page_max = productConfig.getJSONObject("page").getInt("_max");
                getProduct().getPage().setMax(page_max);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //프로덕트 이름
            try {
                // Name and price come from the "__cdata" member of their objects and are set only
                // when non-empty, so an empty string keeps the value already held.
                String value = productConfig.getJSONObject("name").getString("__cdata");
                if (!TextUtils.isEmpty(value)) {
                    getProduct().setName(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //프로덕트 가격
            try {
                String value = productConfig.getJSONObject("price").getString("__cdata");
                if (!TextUtils.isEmpty(value)) {
                    getProduct().setPrice(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (userConfig != null) {

            //사용자 아이디
            try {
                // The user id, number and key are read as strings and, like the product name,
                // overwrite the current value only when non-empty.
                String value = userConfig.getString("_id");
                if (!TextUtils.isEmpty(value)) {
                    getUser().setId(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //사용자 번호
            try {
                String value = userConfig.getString("_num");
                if (!TextUtils.isEmpty(value)) {
                    getUser().setNum(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //사용자 키
            try {
                String value = userConfig.getString("_key");
                if (!TextUtils.isEmpty(value)) {
                    getUser().setKey(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (options != null) {


            JSONArray jsonUrlArray = null;
            try {
                // Each element of the "url" array is expected to be an object; its fields are
                // collected as strings and passed to applyUrlEntry.
                jsonUrlArray = options.getJSONArray("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonUrlArray != null) {
                for (int i = 0; i < jsonUrlArray.length(); i++) {

                    JSONObject jsonObject = null;
                    try {
                        // A non-object element leaves jsonObject null and is skipped without
                        // stopping the loop.
                        jsonObject = jsonUrlArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (jsonObject != null) {

                        // 아이디
                        String _id = null;
                        try {
                            // Every attribute is optional; an absent one stays null, and
                            // applyUrlEntry treats null the same as not given.
                            _id = jsonObject.getString("_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 주소
                        String _cdata = null;
                        try {
                            _cdata = jsonObject.getString("__cdata");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 로컬 주소
                        String _localpath = null;
                        try {
                            _localpath = jsonObject.getString("_localpath");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 가로 길이
                        String _width = null;
                        try {
                            _width = jsonObject.getString("_width");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 세로 길이
                        String _height = null;
                        try {
                            _height = jsonObject.getString("_height");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // encoding
                        String _encoding = null;
                        try {
                            _encoding = jsonObject.getString("_url_encoding");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // All parsed fields go through one routing step, in array order, so a
                        // later entry with the same id replaces an earlier one in the url map or
                        // web album fields.
                        applyUrlEntry(_id, _localpath, _cdata, _width, _height, _encoding);

                    }
                }
            }

            JSONArray jsonOptionArray = null;
            try {
                // Each element of the "option" array becomes one ConfigOption with its id, value
                // and up to three extension values.
                jsonOptionArray = options.getJSONArray("option");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonOptionArray != null) {
                for (int i = 0; i < jsonOptionArray.length(); i++) {
                    JSONObject option = null;
                    try {
                        option = jsonOptionArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (option != null) {
                        // A ConfigOption is added even when "_id" and "__cdata" are both missing,
                        // with only the fields that were found.
                        ConfigOption configOption = new ConfigOption();

                        // option id값
                        try {
                            String _id = option.getString("_id");
                            configOption.setId(_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // option 값
                        try {
                            String _value = option.getString("__cdata");
                            configOption.setValue(_value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // option 확장값 1
                        try {
                            // Only present extension keys are added, in order, so an option with
                            // "_ext2" but no "_ext1" ends with a single extension at index 0
                            // holding the "_ext2" value.
                            String _ext1 = option.getString("_ext1");
                            configOption.getExts().add(_ext1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // option 확장값 2
                        try {
                            String _ext2 = option.getString("_ext2");
                            configOption.getExts().add(_ext2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // option 확장값 3
                        try {
                            String _ext3 = option.getString("_ext3");
                            configOption.getExts().add(_ext3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Options are appended, never replaced, so calling overwrite twice with
                        // the same text lists each option twice.
                        this.getOptions().getOptionList().add(configOption);
                    }
                }
            }
        }

        return taskResult;
    }

    public void setCalcYearPolicy(int calcYearPolicy) {
        this.calcYearPolicy = calcYearPolicy;
    }

    /**
     * Forwarded to the print configuration; silently ignored when print is null.
     */
    public void setDef_sel_id(String id) {
        if (print != null) {
            print.setDef_sel_id(id);
        }
    }

    public void setEditor(EditorConfig editor) {
        this.editor = editor;
    }

    public void setEnableWebAlbum(boolean enableWebAlbum) {
        this.enableWebAlbum = enableWebAlbum;
    }


    public void setOptions(ConfigOptions options) {
        this.options = options;
    }

    public void setPageMove(boolean pageMove) {
        this.pageMove = pageMove;
    }

    public void setPrint(PrintConfig print) {
        this.print = print;
    }

    public void setPrintOption40JsonString(String printOption40JsonString) {
        this.printOption40JsonString = printOption40JsonString;
    }

    public void setProduct(ProductConfig product) {
        this.product = product;
    }

    public void setResource(ResourceConfig resource) {
        this.resource = resource;
    }

    public void setSite(NamedItem site) {
        this.site = site;
    }

    public void setStorage(StorageConfig storage) {
        this.storage = storage;
    }

    public void setUser(UserConfig user) {
        this.user = user;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWebAlbumFolderListUrl(String webAlbumFolderListUrl) {
        this.webAlbumFolderListUrl = webAlbumFolderListUrl;
    }

    public void setWebAlbumImageListUrl(String webAlbumImageListUrl) {
        this.webAlbumImageListUrl = webAlbumImageListUrl;
    }

    public void setWebalbumMobileButtonUrl(String webalbumMobileButtonUrl) {
        this.webalbumMobileButtonUrl = webalbumMobileButtonUrl;
    }

    public void setWebalbumName(String webalbumName) {
        this.webalbumName = webalbumName;
    }

    public void setXmlStringData(String xmlStringData) {
        this.xmlStringData = xmlStringData;
    }

    public String skinsURL() {
        return getResourceUrl("skins");
    }

    public String themeXMLUrl() {
        return getResourceUrl("themesxml");
    }

    /**
     * Returns 0 when product or its valid pixels settings are missing.
     */
    public int validPixelsDpi() {
        if (product != null) {
            ValidPixels validPixels = product.getValidpixels();
            if (validPixels != null) {
                return validPixels.getDpi();
            }
        }

        return 0;
    }

    /**
     * Routes one parsed url entry by its id: known ids fill the options url map or the web album
     * fields, any other id becomes an UndefinedIdUrl, and a null id is handled in the else branch.
     * Empty strings count as missing throughout.
     */
    private void applyUrlEntry(String id, String localpath, String cdata, String width, String height, String encoding) {
        if (id != null) {
            switch (id) {
                case "macro":
                // Both ids build the same entry, with local path when given, but are stored under
                // "macro" or "annivs"; the entry keeps its raw id, so an "annivas" input is stored
                // under "annivs" with id "annivas".
                case "annivas": {
                    UrlEntry entry = new UrlEntry();
                    // 주소
                    if (cdata != null && cdata.length() > 0) {
                        entry.setCdate(cdata);
                    }

                    // 아이디
                    entry.setId(id);

                    // 로컬 경로
                    if (!TextUtils.isEmpty(localpath)) {
                        entry.setLocalPath(localpath);
                    }
                    this.getOptions().getUrls().put("macro".equals(id) ? "macro" : "annivs", entry);
                    break;
                }

                // Unlike macro, no local path is kept for this id.
                case "get_price": {
                    UrlEntry entry = new UrlEntry();
                    // 주소
                    if (cdata != null && cdata.length() > 0) {
                        entry.setCdate(cdata);
                    }

                    // 아이디
                    entry.setId(id);
                    this.getOptions().getUrls().put("get_price", entry);
                    break;
                }

                // The id is set only when cdata is non-null, yet the entry is always stored, so a
                // "hello" entry without "__cdata" replaces any earlier one with an empty entry.
                case "hello": {
                    UrlEntry entry = new UrlEntry();
                    if (cdata != null) {
                        // 주소
                        if (cdata.length() > 0) {
                            entry.setCdate(cdata);
                        }
                        // 아이디
                        entry.setId(id);
                    }
                    this.getOptions().getUrls().put("hello", entry);
                    break;
                }


                // The three web album ids set plain fields on this class instead of map entries,
                // and only when cdata is non-empty, so a blank value keeps the previous URL.
                case "webalbum_mobile_button": {
                    if (cdata != null && cdata.length() > 0) {
                        this.setWebalbumMobileButtonUrl(cdata);
                    }
                    break;
                }

                case "webalbum_folderlist": {
                    if (cdata != null && cdata.length() > 0) {
                        this.setWebAlbumFolderListUrl(cdata);
                    }
                    break;
                }

                case "webalbum_imagelist": {
                    if (cdata != null && cdata.length() > 0) {
                        this.setWebAlbumImageListUrl(cdata);
                    }
                    break;
                }

                // An unknown id keeps its encoding, size and address on the entry itself and is
                // appended to the list, so duplicates accumulate.
                default: {

                    // 알수 없는 아이디
                    UndefinedIdUrl entry = new UndefinedIdUrl();
                    // 주소 인코딩
                    if (encoding != null && encoding.length() > 0) {
                        entry.setUrlEncoding(encoding);
                    }
                    // 가로 길이
                    if (width != null && width.length() > 0) {
                        try {
                            // A non-numeric size such as "64px" throws NumberFormatException,
                            // which is ignored, leaving that dimension unset while the entry is
                            // still added.
                            int _width = Integer.parseInt(width);
                            entry.setWidth(_width);
                        } catch (NumberFormatException e) {
                        }

                    }

                    // 세로 길이
                    if (height != null && height.length() > 0) {
                        try {
                            int _height = Integer.parseInt(height);
                            entry.setHeight(_height);
                        } catch (NumberFormatException e) {
                        }

                    }

                    // 주소
                    if (cdata != null && cdata.length() > 0) {
                        entry.setCdate(cdata);
                    }

                    // 아이디
                    entry.setId(id);

                    this.getOptions().getUndefineID_Urls().add(entry);

                    break;
                }
            }

        } else {

            // id값이 없는 경우
            UndefinedIdUrl entry = new UndefinedIdUrl();
            // 주소 인코딩은 options 전체에 적용
            if (encoding != null && encoding.length() > 0) {
                // Here the encoding is not kept on the entry; it replaces the options' url
                // encoding for all URLs.
                this.getOptions().setUrlEncoding(encoding);
            }
            // 가로 길이
            if (width != null && width.length() > 0) {
                try {
                    int _width = Integer.parseInt(width);
                    entry.setWidth(_width);
                } catch (NumberFormatException e) {
                }
            }

            // 세로 길이
            if (height != null && height.length() > 0) {
                try {
                    int _height = Integer.parseInt(height);
                    entry.setHeight(_height);
                } catch (NumberFormatException e) {
                }

            }

            // 주소
            if (cdata != null && cdata.length() > 0) {
                entry.setCdate(cdata);
            }

            this.getOptions().getUndefineID_Urls().add(entry);

        }
    }
}
