/*
 * Stand-in for the Facebook Android SDK (com.facebook.GraphResponse): the JSON object a Graph
 * request answered, or its error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    public GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (error == null ? 200 : error.getRequestStatusCode())
                + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
