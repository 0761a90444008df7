/*
 * Maps a login reply from JSON: an Entity with the account's identity, locale, flags, token and
 * result codes, plus top-level Status and Reason integers. No constructors are declared, so
 * instances come from Gson filling the private fields. Lombok provides getters, equality and
 * toString at both levels.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class LoginResponse {

    /**
     * The generated toString prints every field, token and salt included, so logging an instance
     * shows them.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class Entity {

        @SerializedName("UniqueIdOut")
        private String uniqueIdOut;
        @SerializedName("AccountIdentifier")
        private String accountIdentifier;
        @SerializedName("UserName")
        private String userName;
        @SerializedName("FirstName")
        private String firstName;
        @SerializedName("LastName")
        private String lastName;
        /**
         * The Java name timezoneId differs in case from the JSON key TimeZoneId, and only the
         * annotation ties the two together.
         */
        @SerializedName("TimeZoneId")
        private String timezoneId;
        @SerializedName("Locale")
        private String locale;
        @SerializedName("Flags")
        private int flags;
        @SerializedName("Status")
        private int status;
        @SerializedName("Salt")
        private String salt;
        @SerializedName("PreferredMediaAssetLanguage")
        private int preferredMediaAssetLanguage;
        @SerializedName("HasDevice")
        private boolean hasDevice;
        @SerializedName("ResultType")
        private int resultType;
        @SerializedName("ResultReason")
        private int resultReason;
        @SerializedName("Token")
        private String token;
        @SerializedName("LocationId")
        private int locationId;
        @SerializedName("AccountId")
        private int accountId;
        @SerializedName("CurrentIP")
        private String currentIP;
    }

    @SerializedName("Entity")
    private Entity entity;
    @SerializedName("Status")
    private int status;
    @SerializedName("Reason")
    private int reason;
}
