package com.dorvedor.mon.network.http;

public interface HttpClient {

    enum HttpMethod {
        POST,
        GET,
        PUT,
        DELETE
    }

    /**
     * str is the URL and str2 the request body, null when the method sends none.
     */
    String request(String str, HttpMethod httpMethod, String str2);
}
