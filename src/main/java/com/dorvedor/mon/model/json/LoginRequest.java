/*
 * Builds the JSON body for a login: credentials, client IP address and session settings, each
 * field named by its Gson key. Lombok adds getters, equals and hashCode for the outer class.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class LoginRequest {
    @SerializedName("UserName")
    private String userName;

    @SerializedName("Password")
    private String password;

    @SerializedName("IpAddress")
    private String ipAddress;

    @SerializedName("LoginSettings")
    private LoginSettings loginSettings;

    /**
     * Has no Lombok annotations, so it has no getter and compares by identity. Gson reads the
     * timeout straight from the field.
     */
    public static class LoginSettings {
        @SerializedName("SessionTimeoutMinutes")
        private int sessionTimeoutMinutes;
        public LoginSettings(int sessionTimeoutMinutes) {
            this.sessionTimeoutMinutes = sessionTimeoutMinutes;
        }
    }

    public LoginRequest(String userName,
                        String password,
                        String ipAddress,
                        LoginSettings loginSettings) {
        this.userName = userName;
        this.password = password;
        this.ipAddress = ipAddress;
        this.loginSettings = loginSettings;
    }
}
