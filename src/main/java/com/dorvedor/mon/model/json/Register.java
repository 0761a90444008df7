/*
 * Builds the JSON body of a registration request, which Gson writes under the capitalized keys
 * named by each @SerializedName. createFromRegistrationData copies the user's answers from a
 * RegistrationData into AboutMe, Equipment and HealthProfileQuestionnaire objects, wraps them in a
 * RegistrationInformation and pairs that with a fixed IP string. Values the form does not collect,
 * such as locale, the system time zone name and counts, are filled with constants.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.json.TimeUtils;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class Register {

    @SerializedName("IpAddress")
    public String ipAddress;

    @SerializedName("RegistrationInformation")
    public RegistrationInformation registrationInformation;

    /**
     * Nested payload object; its fields are private and set only through the constructor, so it is
     * immutable once built.
     */
    @Getter
    @EqualsAndHashCode
    public static class RegistrationInformation {

        @SerializedName("AboutMe")
        private AboutMe aboutMe;

        @SerializedName("Equipment")
        private Equipment equipment;

        @SerializedName("HealthProfileQuestionnaire")
        private HealthProfileQuestionnaire healthProfileQuestionnaire;

        @SerializedName("ByInvitation")
        private boolean byInvitation;

        @SerializedName("AirViewToken")
        private String airViewToken;

        public RegistrationInformation(AboutMe aboutMe, Equipment equipment,
                                       HealthProfileQuestionnaire healthProfileQuestionnaire, boolean byInvitation, String airViewToken) {
            this.aboutMe = aboutMe;
            this.equipment = equipment;
            this.healthProfileQuestionnaire = healthProfileQuestionnaire;
            this.byInvitation = byInvitation;
            this.airViewToken = airViewToken;
        }
    }

    /**
     * data.getGender() must be non-null, since its value code is read twice, for AboutMe and for
     * the questionnaire; FEMALE, for example, is sent as 2. Exactly one PatientEquipment is sent,
     * byInvitation is always false and the token is an empty string.
     */
    public static Register createFromRegistrationData(RegistrationData data) {
        AboutMe aboutMe = new AboutMe(data.getName(), data.getLastName(), data.getEmail(), data.getPassword(), data.getDateOfBirth(),
                "1", "en-US", TimeUtils.getSystemTimeZoneName(),
                null, "127.0.0.1", data.getGender().getValue(), null);

        Equipment equipment = new Equipment(-1, 1, data.isPromotion(), new Equipment.PatientEquipment[]{
                new Equipment.PatientEquipment(data.getDeviceSerialNumber(),
                        data.getDeviceNumber(), data.getMaskTypeId(), data.getMaskModelId(), 3)
        });

        HealthProfileQuestionnaire healthProfileQuestionnaire = new HealthProfileQuestionnaire(data.getGender().getValue(), 1,
                data.getDateTherapy(), null);

        return new Register("127.0.0.1", new RegistrationInformation(
                aboutMe,
                equipment,
                healthProfileQuestionnaire,
                false,
                "")
        );
    }
}
