/*
 * Sends one HTTPS request and returns the response as a string without throwing: a 200 body is
 * returned as read, and any other status or exception becomes an ErrorResponse serialized to JSON,
 * so callers parse either shape from the same string. The socket factory comes from TrustKit for
 * the request host, so pinning failures surface as SSLHandshakeException. Subclasses add headers
 * through configureConnection, which runs after the method is set and, for POST, before the body
 * is written.
 */
package com.dorvedor.mon.network.connector;

import com.datatheorem.android.trustkit.TrustKit;
import com.dorvedor.mon.network.http.HttpClient;
import com.dorvedor.mon.network.model.ErrorResponse;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public abstract class BaseHttpClient implements HttpClient {
    /**
     * Called once per request, after setRequestMethod; any exception it throws falls into the
     * generic catch and becomes a 400 error.
     */
    abstract void configureConnection(HttpsURLConnection httpsURLConnection) throws Exception;

    @Override
    public final String request(String address, HttpMethod httpMethod, String body) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL(address);
            String host = url.getHost();
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setSSLSocketFactory(TrustKit.getInstance().getSSLSocketFactory(host));
            // Only the connect timeout is set here, 30 seconds; no read timeout is set.
            httpsURLConnection.setConnectTimeout(30000);
            switch (httpMethod) {
                case GET:
                    httpsURLConnection.setRequestMethod(httpMethod.toString());
                    configureConnection(httpsURLConnection);
                    break;
                case POST:
                    // A null body on POST throws NullPointerException here, which the generic
                    // catch turns into a 400 error.
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    int length = bytes.length;
                    httpsURLConnection.setRequestMethod(httpMethod.toString());
                    configureConnection(httpsURLConnection);
                    // Headers must be set before getOutputStream opens the connection, so
                    // configureConnection and Content-Length come first.
                    httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
                    httpsURLConnection.setDoOutput(true); // URLConnection's contract for a body; Android's own client lets it pass
                    try (DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream())) {
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    }
                    break;
                // PUT lands here: it is logged, configureConnection is not called, and the code
                // still goes on to read the response below.
                default:
                    RMONTools.logIfFalse(false, AppLogger.LogCategory.UserAction, "Unrecognized HTTP verb: ".concat(String.valueOf(httpMethod)));
                    break;
                case DELETE:
                    httpsURLConnection.setRequestMethod(httpMethod.toString());
                    configureConnection(httpsURLConnection);
                    break;
            }
            // HttpsURLConnection throws an IOException here for status 400 and above, so such
            // replies reach the generic catch as code 400 with the exception text; the branch
            // below sees only other non-200 codes, such as 201.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpsURLConnection.getInputStream());
            if (httpsURLConnection.getResponseCode() == 200) {
                return RMONTools.readStreamAsString(bufferedInputStream);
            }
            // A 201 reply, for example, gives errorCode 201 with the status message, or the
            // localized unknown-error text when that message is null.
            ErrorResponse.Builder builder = new ErrorResponse.Builder();
            builder.errorCode = httpsURLConnection.getResponseCode();
            builder.errorMessage = httpsURLConnection.getResponseMessage();
            ErrorResponse build = builder.build();
            return GsonFactory.createGson().toJson(build);
        } catch (SSLHandshakeException e) {
            StringBuilder sb = new StringBuilder("RMONHttpConnector sendJson SSLHandshakeException Exception");
            sb.append(e.toString());
            AppLogger.logEvent(AppLogger.LogCategory.UserAction, sb.toString());
            ErrorResponse build;
            // Certificate pinning failures get their own error code
            if (e.toString().contains("Pin verification failed")) {
                ErrorResponse.Builder builder = new ErrorResponse.Builder();
                builder.errorMessage = e.getMessage();
                // The code for a pinning failure is the mutable static pinningFailureErrorCode, 1000
                // unless reassigned; other handshake errors become 400.
                builder.errorCode = DorveDorConnector.pinningFailureErrorCode;
                build = builder.build();
            } else {
                ErrorResponse.Builder builder = new ErrorResponse.Builder();
                builder.errorMessage = e.getMessage();
                builder.errorCode = 400;
                build = builder.build();
            }
            return GsonFactory.createGson().toJson(build);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("RMONHttpConnector sendJson Exception");
            sb.append(e.toString());
            AppLogger.logEvent(AppLogger.LogCategory.UserAction, sb.toString());
            ErrorResponse.Builder builder = new ErrorResponse.Builder();
            builder.errorMessage = e.getMessage();
            builder.errorCode = 400;
            ErrorResponse build = builder.build();
            return GsonFactory.createGson().toJson(build);
        } finally {
            // Runs whether the request succeeds or fails, once the connection was opened.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }
}
