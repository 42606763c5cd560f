/*
 * Plain holder for the start URL's answer; it only stores the values, and nothing here fetches the
 * config or merges the JSON. The result starts at 0, the int default, so an object that was never
 * given a result reads as code 0.
 */
package album.config;

import java.io.Serializable;

/**
 * Answer of the start URL: 0 with the config's address and the JSON to merge into it, or an
 * error code with its message.
 */
public class ConfigResult implements Serializable {

    private int result;
    private String errorMsg;
    private String configUrl;
    private String configJson;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }
}
