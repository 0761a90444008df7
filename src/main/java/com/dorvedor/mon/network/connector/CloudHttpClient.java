package com.dorvedor.mon.network.connector;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client of the cloud server, used by DorveDorConnector for the firmware authorization GET
 * (authorizations/flowgenerators/{id}/firmwares/packages/{file}), which sends no body and reads a
 * JSON answer.
 */
public final class CloudHttpClient extends BaseHttpClient {

    @Override
    final void configureConnection(HttpsURLConnection httpsURLConnection) throws Exception {
        httpsURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
    }
}
