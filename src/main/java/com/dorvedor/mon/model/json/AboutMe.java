package com.dorvedor.mon.model.json;

import com.c.a.a.c;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok generates getters and equals/hashCode over all twelve fields. It generates no setters, so
 * fields change only through the constructor.
 */
@Getter
@EqualsAndHashCode
public class AboutMe {

    @c(a = "FirstName")
    private String firstName;

    @c(a = "LastName")
    private String lastName;

    @c(a = "EmailAddress")
    private String emailAddress;

    @c(a = "AccountPassword")
    private String accountPassword;

    @c(a = "DateofBirth")
    private Date dateOfBirth;

    @c(a = "Country")
    private String country;

    @c(a = "Locale")
    private String locale;

    @c(a = "TimeZoneId")
    private String timeZoneId;

    @c(a = "IsDayLightTime")
    private Boolean isDaylightTime;

    @c(a = "IpAddress")
    private String ipAddress;

    @c(a = "PersonGender")
    private Integer personGender;

    @c(a = "InvitationIdentifier")
    private String invitationIdentifier;

    /**
     * Every argument is stored as given, with no null checks. The Date reference is kept rather
     * than copied here.
     */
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
