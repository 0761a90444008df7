/*
 * Implements the server calls by building a URL, serializing any request object with Gson, sending
 * it through one of two HttpClient instances and turning the returned string into an RmonResponse.
 * Because the HTTP clients hand back either a success body or an ErrorResponse JSON, each method
 * first tries to parse the expected type and falls back to parseErrorResponse when that fails or
 * yields no usable payload. Records calls go through jsonClient; firmware authorization uses
 * fallbackClient against the first cloud URL.
 */
package com.dorvedor.mon.network.connector;

import com.dorvedor.mon.network.http.HttpClient;
import com.dorvedor.mon.network.api.ServerApi;
import com.dorvedor.mon.network.model.ErrorResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.json.LoginRequest;
import com.dorvedor.mon.model.json.LoginResponse;
import com.dorvedor.mon.model.json.Register;
import com.dorvedor.mon.model.json.SuccessResponse;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DorveDorConnector implements ServerApi {
    /**
     * BASE_URL takes index 0 of this array.
     */
    private static final String[] mcBaseUrls = {"https://records-api.example/V1/", "https://records-api.example/V1/", "https://records-api.example/V1/", "https://records-api.example/V1/"};
    private static final String[] cloudBaseUrls = {"https://alpha.example:31623/v1/cloud/", "https://beta.example:443/v1/cloud/", "https://gamma.example:443/v1/cloud/", "https://cloud-api.example:443/v1/cloud/"};
    public static final String BASE_URL = mcBaseUrls[0];
    /**
     * Read by BaseHttpClient when a handshake fails pin verification; changing it changes the
     * errorCode that every call here reports for pinning failures.
     */
    public static int pinningFailureErrorCode = 1000;
    /**
     * Protected and non-final, so a subclass in the package can swap either client; both are
     * created once per connector.
     */
    protected HttpClient jsonClient = new JsonHttpClient();
    protected HttpClient fallbackClient = new CloudHttpClient();

    @Override
    public final RmonResponse<LoginResponse> login(String username, String password, String ipAddress) {
        StringBuilder sb = new StringBuilder("DorveDorConnector::login username : ");
        sb.append(username);
        sb.append(" password : ");
        sb.append(password);
        sb.append(" ipAddress :");
        sb.append(ipAddress);
        sb.append(" timeout :");
        sb.append(10);
        String loginUrl = BASE_URL + ServiceGroup.AUTHENTICATION.getPath() + Endpoint.LOGIN.getPath();
        LoginRequest loginRequest = new LoginRequest(username, password, ipAddress, new LoginRequest.LoginSettings(10));
        String json = GsonFactory.createDateGson().toJson(loginRequest);
        String request = this.jsonClient.request(loginUrl, HttpClient.HttpMethod.POST, json);
        try {
            LoginResponse loginResponse = GsonFactory.createGson().fromJson(request, LoginResponse.class);
            // An error JSON such as {"errorCode":400,...} still parses as a LoginResponse but with
            // a null entity, so this check routes it to parseErrorResponse through the catch.
            if (loginResponse.getEntity() != null) {
                return new RmonResponse<>(true, 0, "", loginResponse);
            }
            throw new Exception();
        } catch (Exception unused) {
            return parseErrorResponse(request);
        }
    }

    @Override
    public final RmonResponse<SuccessResponse> registerUser(Register register) {
        String json = GsonFactory.createDateGson().toJson(register);
        StringBuilder sb = new StringBuilder("DorveDorConnector::registerUser : ");
        sb.append(json);
        String registerUrl = BASE_URL + ServiceGroup.PATIENT.getPath() + Endpoint.REGISTER.getPath();
        String request = this.jsonClient.request(registerUrl, HttpClient.HttpMethod.POST, json);
        StringBuilder sb2 = new StringBuilder("DorveDorConnector::responseJson : ");
        sb2.append(request);
        try {
            // Any exception here, including getResponse on a null parse result, sends the string
            // to parseErrorResponse instead.
            return GsonFactory.createGson().fromJson(request, SuccessResponse.class).getResponse();
        } catch (Exception unused) {
            return parseErrorResponse(request);
        }
    }

    @Override
    public final RmonResponse<SuccessResponse> emailAlreadyExists(String email) {
        StringBuilder sb = new StringBuilder("DorveDorConnector::emailAlreadyExists : ");
        sb.append(email);
        String validateUrl = BASE_URL + ServiceGroup.PATIENT.getPath() + Endpoint.VALIDATE_EMAIL.getPath();
        String encodedEmail;
        try {
            encodedEmail = URLEncoder.encode(String.valueOf(email), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedEmail = email;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(validateUrl);
        sb2.append("?EmailAddress=");
        sb2.append(encodedEmail);
        String request = this.jsonClient.request(sb2.toString(), HttpClient.HttpMethod.GET, null);
        try {
            return GsonFactory.createGson().fromJson(request, SuccessResponse.class).getResponse();
        } catch (Exception unused) {
            return parseErrorResponse(request);
        }
    }

    @Override
    public final RmonResponse<AuthorizationResponse> getFirmwareAuthorization(String universalId, String packageName) {
        String cloudBaseUrl = cloudBaseUrls[0];
        SharedPrefsNames.getServerEnv();
        // universalId and packageName fill the flow generator and firmware package path segments
        // without encoding.
        String format = String.format(cloudBaseUrl + "authorizations/flowgenerators/%s/firmwares/packages/%s", universalId, packageName);
        String request = this.fallbackClient.request(format, HttpClient.HttpMethod.GET, null);
        StringBuilder sb = new StringBuilder("DorveDorConnector::");
        sb.append(" ServerHost : responseJson : ");
        sb.append(cloudBaseUrl.substring(0, cloudBaseUrl.lastIndexOf(":")));
        sb.append(" : ");
        sb.append(request);
        // A plain substring test: any reply containing the text errorCode, even a successful one,
        // is treated as an error before JSON parsing is tried.
        if (request.contains("errorCode")) {
            return parseErrorResponse(request);
        }
        try {
            return new RmonResponse<>(true, 0, "", GsonFactory.createGson().fromJson(request, AuthorizationResponse.class));
        } catch (Exception unused) {
            return parseErrorResponse(request);
        }
    }

    /**
     * Expects json to be an ErrorResponse in JSON, as the HTTP client produces; the result is
     * always unsuccessful with a null payload.
     */
    private static <T> RmonResponse<T> parseErrorResponse(String json) {
        ErrorResponse errorResponse;
        try {
            errorResponse = GsonFactory.createGson().fromJson(json, ErrorResponse.class);
        } catch (Exception unused) {
            errorResponse = null;
        }
        // A parse failure or null result gives code 0 with an empty message, so callers still get
        // a non-null RmonResponse.
        if (errorResponse == null) {
            return new RmonResponse<>(false, 0, "", null);
        }
        return new RmonResponse<>(false, errorResponse.errorCode, errorResponse.errorMessage, null);
    }

    /**
     * Endpoint paths are appended after a ServiceGroup path, for example PATIENT plus REGISTER
     * giving Patient/PatientRegistration/register.
     */
    public enum Endpoint {
        LOGIN("Login"),
        REGISTER("PatientRegistration/register"),
        VALIDATE_EMAIL("ValidateEmailAddressUniqueness"),
        VALIDATE_DEVICE("Validation/device");

        protected String path;

        Endpoint(String path) {
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }

    /**
     * Each group path ends in a slash, as BASE_URL does, so the three parts join by plain
     * concatenation.
     */
    public enum ServiceGroup {
        AUTHENTICATION("Authentication/"),
        PATIENT("Patient/"),
        LOCATION("Location/");

        protected String path;

        ServiceGroup(String path) {
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }
}
