/*
 * Holds device and preference settings for a profile, which UserProfile.getSettings loads by key.
 * Every field is nullable. equals and hashCode use all nine fields, so two instances match only
 * when each field matches, with null matching only null.
 */
package com.dorvedor.mon.model.local;

import java.util.Date;

public class ProfileSettings {
    String model;
    /**
     * The boxed Booleans keep a third state. A null flag is unequal to false in equals and adds 0
     * to the hash instead of Boolean's 1237.
     */
    Boolean autoStart;
    Date installDate;
    Boolean rampOn;
    String serialNumber;
    Long settingsId;
    String language;
    Boolean humidifierOn;
    Boolean sleepMode;

    public ProfileSettings() {
    }

    /**
     * The argument order differs from the field declaration order, so check positions when calling
     * it: the id comes first and installDate last.
     */
    public ProfileSettings(Long settingsId, String model, Boolean humidifierOn, Boolean rampOn, String serialNumber, Boolean autoStart, Boolean sleepMode, String language, Date installDate) {
        this.settingsId = settingsId;
        this.model = model;
        this.humidifierOn = humidifierOn;
        this.rampOn = rampOn;
        this.serialNumber = serialNumber;
        this.autoStart = autoStart;
        this.sleepMode = sleepMode;
        this.language = language;
        this.installDate = installDate;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ProfileSettings)) {
            return false;
        }
        ProfileSettings other = (ProfileSettings) object;
        Long settingsId = this.settingsId;
        Long otherSettingsId = other.settingsId;
        // Each field uses the same null-safe test. If both are null the test passes, if only one
        // is null it fails, and otherwise the value's own equals decides.
        if (settingsId == null ? otherSettingsId != null : !settingsId.equals(otherSettingsId)) {
            return false;
        }
        String model = this.model;
        String otherModel = other.model;
        if (model == null ? otherModel != null : !model.equals(otherModel)) {
            return false;
        }
        Boolean humidifierOn = this.humidifierOn;
        Boolean otherHumidifierOn = other.humidifierOn;
        if (humidifierOn == null ? otherHumidifierOn != null : !humidifierOn.equals(otherHumidifierOn)) {
            return false;
        }
        Boolean rampOn = this.rampOn;
        Boolean otherRampOn = other.rampOn;
        if (rampOn == null ? otherRampOn != null : !rampOn.equals(otherRampOn)) {
            return false;
        }
        String serialNumber = this.serialNumber;
        String otherSerialNumber = other.serialNumber;
        if (serialNumber == null ? otherSerialNumber != null : !serialNumber.equals(otherSerialNumber)) {
            return false;
        }
        Boolean autoStart = this.autoStart;
        Boolean otherAutoStart = other.autoStart;
        if (autoStart == null ? otherAutoStart != null : !autoStart.equals(otherAutoStart)) {
            return false;
        }
        Boolean sleepMode = this.sleepMode;
        Boolean otherSleepMode = other.sleepMode;
        if (sleepMode == null ? otherSleepMode != null : !sleepMode.equals(otherSleepMode)) {
            return false;
        }
        String language = this.language;
        String otherLanguage = other.language;
        if (language == null ? otherLanguage != null : !language.equals(otherLanguage)) {
            return false;
        }
        Date installDate = this.installDate;
        Date otherInstallDate = other.installDate;
        // Date.equals compares millisecond values, so two distinct Date objects for the same
        // instant match.
        return !(installDate == null ? otherInstallDate != null : !installDate.equals(otherInstallDate));
    }

    @Override
    public int hashCode() {
        Long settingsId = this.settingsId;
        // The hash is seeded with 59 and multiplied by 59 before each next field, with null adding
        // 0. A settingsId of 5L (Long hash 5) makes the first step 64. Fields are folded in the
        // same order that equals checks them, and int overflow wraps around.
        int result = 59 + (settingsId == null ? 0 : settingsId.hashCode());
        String model = this.model;
        result = result * 59 + (model == null ? 0 : model.hashCode());
        Boolean humidifierOn = this.humidifierOn;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 59 + (humidifierOn == null ? 0 : humidifierOn.hashCode());
        Boolean rampOn = this.rampOn;
        result = result * 59 + (rampOn == null ? 0 : rampOn.hashCode());
        String serialNumber = this.serialNumber;
        result = result * 59 + (serialNumber == null ? 0 : serialNumber.hashCode());
        Boolean autoStart = this.autoStart;
        result = result * 59 + (autoStart == null ? 0 : autoStart.hashCode());
        Boolean sleepMode = this.sleepMode;
        result = result * 59 + (sleepMode == null ? 0 : sleepMode.hashCode());
        String language = this.language;
        result = result * 59 + (language == null ? 0 : language.hashCode());
        Date installDate = this.installDate;
        return result * 59 + (installDate != null ? installDate.hashCode() : 0);
    }
}
