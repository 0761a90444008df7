/*
 * Supplies the headers for records API calls: JSON content type, a site identifier, handset id,
 * model and OS version from Build, and the app version.
 */
package com.dorvedor.mon.network.connector;

import android.os.Build;

import javax.net.ssl.HttpsURLConnection;

public final class JsonHttpClient extends BaseHttpClient {
    /**
     * A fixed value, sent unchanged as RmonHandsetId on every request from this client.
     */
    private String deviceId = "china_android_id_001";

    @Override
    final void configureConnection(HttpsURLConnection httpsURLConnection) throws Exception {
        httpsURLConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
        httpsURLConnection.setRequestProperty("DORVEDOR-SiteIdentifier", "SITE_IDENTIFIER_PLACEHOLDER");
        httpsURLConnection.setRequestProperty("RmonHandsetId", this.deviceId);
        httpsURLConnection.setRequestProperty("RmonHandSetModel", Build.MODEL);
        httpsURLConnection.setRequestProperty("RmonHandSetOSVersion", Build.VERSION.RELEASE);
        httpsURLConnection.setRequestProperty("RmonAppVersion", "9");
    }
}
