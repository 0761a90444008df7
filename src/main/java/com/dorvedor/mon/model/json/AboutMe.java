/*
 * Carries account and profile details as a Gson-mapped object. Each field is bound to a
 * capitalised JSON key through @SerializedName. Lombok generates getters and field-wise equals and
 * hashCode. The constructor fills all twelve fields at once, and the class declares no setters.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class AboutMe {

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("AccountPassword")
    private String accountPassword;

    /**
     * The JSON key is spelled "DateofBirth" with a lowercase "of", and it must match exactly. How
     * the Date is written depends on the date settings of the Gson instance.
     */
    @SerializedName("DateofBirth")
    private Date dateOfBirth;

    @SerializedName("Country")
    private String country;

    @SerializedName("Locale")
    private String locale;

    @SerializedName("TimeZoneId")
    private String timeZoneId;

    /**
     * The boxed Boolean and Integer fields can hold null. Gson omits null fields unless it is
     * configured to serialize them.
     */
    @SerializedName("IsDayLightTime")
    private Boolean isDaylightTime;

    @SerializedName("IpAddress")
    private String ipAddress;

    @SerializedName("PersonGender")
    private Integer personGender;

    @SerializedName("InvitationIdentifier")
    private String invitationIdentifier;

    public AboutMe(String firstName, String lastName, String emailAddress, String accountPassword,
                   Date dateOfBirth, String country, String locale, String timeZoneId, Boolean isDaylightTime, String ipAddress, Integer personGender, String invitationIdentifier) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.accountPassword = accountPassword;
        this.dateOfBirth = dateOfBirth;
        this.country = country;
        this.locale = locale;
        this.timeZoneId = timeZoneId;
        this.isDaylightTime = isDaylightTime;
        this.ipAddress = ipAddress;
        this.personGender = personGender;
        this.invitationIdentifier = invitationIdentifier;
    }
}
