/*
 * Builds and sends the four startup requests to fixed mobile_protocol endpoints, using one
 * ApiClient created per instance. Three of the requests append their parameters to a GET query
 * string, while the event lookup posts a form instead. Every method catches an IOException from
 * the client, prints it and returns null. Callers therefore treat a null Response as a network
 * failure and retry.
 */
package app.network.api;

import app.network.ApiClient;

import app.util.CryptoUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Response;

public class ServerApi {

    private ApiClient httpClient;

    public ServerApi() {
        httpClient = new ApiClient(false);
    }

    public Response getServerAddress(String deviceId, String clientId) {
        String url = "http://app.shop.example/mobile_protocol/M_GetServerAddress.php";
        url += "?";
        HashMap<String, String> params = new HashMap<>();

        // the hash is computed but not sent
        CryptoUtils.buildMD5(clientId);

        params.put("imei", deviceId);
        params.put("app_part", clientId);
        // Each non-null value becomes key=value& in HashMap iteration order, which need not match
        // the order of the puts. A null value drops its key entirely.
        for (String key: params.keySet()) {
            String v = params.get(key);
            if(v != null) {
                url += key + "=" + v + "&";
            }
        }
        // Trims the one trailing separator, so imei=a&app_part=b& becomes imei=a&app_part=b. If
        // every value was null, the URL still ends in '?' and is left as it is.
        if(url.charAt(url.length()-1) == '&') {
            url = url.substring(0, url.length()-1);
        }

        Response response = null;

        try {
            // A null return means get2 threw, so the caller gets no status code at all.
            response = httpClient.get2(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }


    public Response getVersionInfo(String deviceId, String currentVersion) {
        String url = "http://app.shop.example/mobile_protocol/M_GetVersionInfo.php";
        url += "?";
        HashMap<String, String> params = new HashMap<>();

        params.put("imei", deviceId);
        params.put("currentversion", currentVersion);
        for (String key: params.keySet()) {
            String v = params.get(key);
            if(v != null) {
                url += key + "=" + v + "&";
            }
        }
        if(url.charAt(url.length()-1) == '&') {
            url = url.substring(0, url.length()-1);
        }

        Response response = null;

        try {
            response = httpClient.get2(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    public Response getEventInfo(String deviceId) {

        // Only the device id is sent, as a form field in a POST body rather than in the query
        // string.
        FormBody formBody = new FormBody.Builder()
                .add("imei", deviceId)
                .build();

        Response response = null;

        try {
            response = httpClient.post2("http://app.shop.example/mobile_protocol/M_GetEventInfo.php", formBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * DeviceInfoTask passes the literal android as osInfo. A null pushToken drops the pushtoken
     * key from the query.
     */
    public Response sendDeviceInfo(String deviceId, String pushToken, String osInfo, String osVersion, String devicetype, String currentVersion) {
        String url = "http://app.shop.example/mobile_protocol/M_SendDeviceInfo.php";
        url += "?";
        HashMap<String, String> params = new HashMap<>();

        params.put("imei", deviceId);
        params.put("pushtoken", pushToken);
        params.put("osinfo", osInfo);
        params.put("osversion", osVersion);
        params.put("devicetype", devicetype);
        params.put("appversion", currentVersion);
        for (String key: params.keySet()) {
            String v = params.get(key);
            if(v != null) {
                url += key + "=" + v + "&";
            }
        }
        if(url.charAt(url.length()-1) == '&') {
            url = url.substring(0, url.length()-1);
        }

        Response response = null;

        try {
            response = httpClient.get2(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
