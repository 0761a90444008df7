/*
 * Mutable holder for the values gathered on the registration screens, read by
 * Register.createFromRegistrationData. Equality ignores dateOfBirth, gender and dateTherapy, so
 * two instances that differ only in those fields are equal.
 */
package com.dorvedor.mon.model.json;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(exclude = {"dateOfBirth", "gender", "dateTherapy"})
@NoArgsConstructor
@AllArgsConstructor
public class RegistrationData {

    private String deviceNumber;
    private String deviceSerialNumber;
    private Integer maskTypeId;
    private Integer maskModelId;

    private String name;
    private String lastName;
    private Date dateOfBirth;
    private Gender gender;
    private Date dateTherapy;
    private String email;
    private String password;

    private boolean promotion;
    private boolean terms;

    private int stepReached;

    @Getter
    public enum Gender {
        MALE(0, 1),
        FEMALE(1, 2),
        PREFER_NOT_TO_SAY(2, 99),

        NONE(-1, 0),
        OTHER(-1, 3),
        ALL(-1, 4);

        private final int rgPosition;
        private final int value;

        Gender(int rgPosition, int value) {
            this.rgPosition = rgPosition;
            this.value = value;
        }
    }

}
