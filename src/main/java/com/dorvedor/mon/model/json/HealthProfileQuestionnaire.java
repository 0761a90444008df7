/*
 * Carries a health profile questionnaire as JSON: gender and sleep test type as integer codes, a
 * therapy start date, and a list of per-day statistics. Lombok generates getters and value-based
 * equals and hashCode for both the outer class and the nested class.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class HealthProfileQuestionnaire {
    @SerializedName("PersonGender")
    private int personGender;
    @SerializedName("PersonSleepTestType")
    private int personSleepTestType;

    @SerializedName("StartTherapyDate")
    private Date startTherapyDate;

    /**
     * Lombok's equals compares this array element by element, so two questionnaires holding equal
     * Statistic entries are equal.
     */
    @SerializedName("Statistics")
    private Statistic[] statistics;
    @Getter
    @EqualsAndHashCode
    public static class Statistic {
        /**
         * The day and the value are kept as the strings given, and nothing here parses them.
         */
        @SerializedName("Day")
        private String day;
        @SerializedName("Statistic")
        private int statistic;
        @SerializedName("Value")
        private String value;

        public Statistic(String day,
                            int statistic,
                            String value) {
            this.day = day;
            this.statistic = statistic;
            this.value = value;
        }
    }

    public HealthProfileQuestionnaire(int personGender,
                                      int personSleepTestType,
                                      Date startTherapyDate,
                                      Statistic[] statistics) {
        this.personGender = personGender;
        this.personSleepTestType = personSleepTestType;
        this.startTherapyDate = startTherapyDate;
        this.statistics = statistics;
    }
}
