package com.dorvedor.mon.model.json;

import com.c.a.a.c;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class LoginRequest {
    @c(a = "UserName")
    private String userName;

    @c(a = "Password")
    private String password;

    @c(a = "IpAddress")
    private String ipAddress;

    @c(a = "LoginSettings")
    private LoginSettings loginSettings;

    /**
     * Defines no equals, so two LoginRequests are equal only if they share the same LoginSettings
     * instance or both hold null.
     */
    public static class LoginSettings {
        @c(a = "SessionTimeoutMinutes")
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
