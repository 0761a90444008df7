package com.dorvedor.mon.network.http;

public interface HttpClient {

    enum HttpMethod {
        POST,
        GET,
        PUT,
        DELETE
    }

    /**
     * address is the URL and body the request body, null when the method sends none.
     */
    String request(String address, HttpMethod httpMethod, String body);
}
