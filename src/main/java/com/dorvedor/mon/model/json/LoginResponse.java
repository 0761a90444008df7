package com.dorvedor.mon.model.json;

import com.c.a.a.c;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class LoginResponse {

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class Entity {

        @c(a = "UniqueIdOut")
        private String uniqueIdOut;
        @c(a = "AccountIdentifier")
        private String accountIdentifier;
        @c(a = "UserName")
        private String userName;
        @c(a = "FirstName")
        private String firstName;
        @c(a = "LastName")
        private String lastName;
        @c(a = "TimeZoneId")
        private String timezoneId;
        @c(a = "Locale")
        private String locale;
        @c(a = "Flags")
        private int flags;
        @c(a = "Status")
        private int status;
        @c(a = "Salt")
        private String salt;
        @c(a = "PreferredMediaAssetLanguage")
        private int preferredMediaAssetLanguage;
        @c(a = "HasDevice")
        private boolean hasDevice;
        @c(a = "ResultType")
        private int resultType;
        @c(a = "ResultReason")
        private int resultReason;
        @c(a = "Token")
        private String token;
        @c(a = "LocationId")
        private int locationId;
        @c(a = "AccountId")
        private int accountId;
        @c(a = "CurrentIP")
        private String currentIP;
    }

    @c(a = "Entity")
    private Entity entity;
    /**
     * Separate from Entity's own Status. A response carries both, and this one belongs to the
     * outer object.
     */
    @c(a = "Status")
    private int status;
    @c(a = "Reason")
    private int reason;
}
