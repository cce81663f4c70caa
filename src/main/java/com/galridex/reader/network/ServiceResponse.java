package com.galridex.reader.network;

/**
 * A server answer: the body text and the HTTP status code.
 */
public class ServiceResponse {

    private String response;
    private int statusCode;

    public ServiceResponse(String response, int statusCode) {
        this.response = response;
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
