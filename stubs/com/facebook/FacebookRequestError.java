/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookRequestError): why a Graph request
 * failed (the HTTP status and the Graph error message).
 */
package com.facebook;

public class FacebookRequestError {

    private final int requestStatusCode;
    private final String errorMessage;

    public FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
    }
}
