/*
 * Runs one HTTP GET on a worker thread, turns the answer into a ConfigResult and hands it back on
 * the main looper. parse only schedules the work; fetch does the network read and the JSON
 * reading, using opt to match keys regardless of case and error to fill in a code with its
 * standard message. Nothing is shared between calls, so several parses may run at once, each with
 * its own thread and result.
 */
package app.shared.core.startup;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import album.config.ConfigResult;
import app.calendar.TaskListener;
import app.error.ErrorMessages;

/**
 * Resolves a deep link's start-up URL. The URL answers with a JSON object: "result" (0 = ok),
 * "configurl" (the editor config to load), "configjson" (settings to merge into that config, an
 * object or a string) and, on failure, "errormsg". Key case does not matter. The listener gets
 * onTaskStart at once, then onTaskComplete with a ConfigResult on the main thread; a failed
 * request gives a negative result with a message.
 */
public class StartupUrlParser {

    private static final int TIMEOUT_MS = 30 * 1000;

    public static void parse(final String startupUrl, final TaskListener listener) {
        if (listener != null) {
            listener.onTaskStart();
        }
        // The handler is made on the calling thread but bound to the main looper, so the result
        // reaches the listener on the main thread whichever thread called parse.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ConfigResult result = fetch(startupUrl);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaskComplete(result);
                        }
                    }
                });
            }
        }, "StartupUrlParser").start();
    }

    private static ConfigResult fetch(String startupUrl) {
        ConfigResult result = new ConfigResult();
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(startupUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, is reported as -500 without
            // reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                return error(result, -500);
            }
            try (InputStream in = conn.getInputStream()) {
                // Bytes are gathered first and decoded once as UTF-8, so a multi-byte character
                // split across two reads still decodes correctly.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            // Malformed URLs (MalformedURLException is an IOException), timeouts and a URL whose
            // connection is not HTTP (ClassCastException) all end here as -1.
            return error(result, -1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject json = new JSONObject(body.trim());
            // A missing "result" key counts as success (0); a value that is neither a number nor
            // numeric text becomes -10001 through optInt.
            int code = optInt(json, "result", 0);
            result.setResult(code);
            if (code != 0) {
                String msg = optString(json, "errormsg");
                // The server's own message wins; the local message for the code is used only when
                // "errormsg" is absent or JSON null.
                result.setErrorMsg(msg != null ? msg : ErrorMessages.getErrorMassage(code));
                return result;
            }
            String configUrl = optString(json, "configurl");
            if (configUrl == null || configUrl.isEmpty()) {
                return error(result, -10001);
            }
            result.setConfigUrl(configUrl);
            // configjson may be absent (null is stored) or an object, which optString turns back
            // into JSON text; either way the caller gets a string.
            result.setConfigJson(optString(json, "configjson"));
        } catch (JSONException e) {
            return error(result, -10001);
        }
        return result;
    }

    private static ConfigResult error(ConfigResult result, int code) {
        result.setResult(code);
        result.setErrorMsg(ErrorMessages.getErrorMassage(code));
        return result;
    }

    /** The value under key, matched without regard to case; objects come back as JSON text. */
    private static String optString(JSONObject json, String key) {
        Object v = opt(json, key);
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    private static int optInt(JSONObject json, String key, int fallback) {
        Object v = opt(json, key);
        // Both 5 and 5.9 in the JSON land here; intValue cuts toward zero, so 5.9 gives 5.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v != null) {
            try {
                // Numeric text such as " 3 " is trimmed and parsed to 3; "abc" or a boolean falls
                // to the catch and gives -10001.
                return Integer.parseInt(v.toString().trim());
            } catch (NumberFormatException e) {
                return -10001;
            }
        }
        return fallback;
    }

    private static Object opt(JSONObject json, String key) {
        // A linear scan over the keys; if two keys differ only in case, whichever the iterator
        // yields first is used.
        java.util.Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.equalsIgnoreCase(key)) {
                return json.opt(k);
            }
        }
        return null;
    }
}
