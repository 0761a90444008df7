/*
 * Holds a device's therapy settings as a mutable value that round-trips between device responses
 * and outgoing commands. The constructor taking a SettingsResponse first applies the no-arg
 * defaults: UNKNOWN enums, OFF toggles and NaN pressures. It then overlays non-null feature values
 * from the response, applies the active profile's pressures through applyTherapyMode, and finally
 * reads pressure units from AppPreferences. Callers edit the public fields and call toRpcParams to
 * build a SetRpcParams. NaN marks a pressure that does not apply to the current mode.
 * eprPatientAccess takes no part in equals or hashCode.
 */
package com.dorvedor.mon.model.therapy;

import com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort;
import com.dorvedor.mon.bluetooth.rpc.enums.EprType;
import com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits;
import com.dorvedor.mon.bluetooth.rpc.enums.RampEnable;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyProfileType;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.bluetooth.rpc.model.AutoRampFeature;
import com.dorvedor.mon.bluetooth.rpc.model.ComfortFeature;
import com.dorvedor.mon.bluetooth.rpc.model.EprFeature;
import com.dorvedor.mon.bluetooth.rpc.model.FeatureProfiles;
import com.dorvedor.mon.bluetooth.rpc.model.SetRpcParams;
import com.dorvedor.mon.bluetooth.rpc.model.SmartStartStopFeature;
import com.dorvedor.mon.bluetooth.rpc.model.TherapyProfiles;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.model.json.TherapyProfile;
import com.dorvedor.mon.ui.model.EprPressure;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public final class TherapySettings {
    /**
     * Compared in equals and hashCode. Inside this class nothing assigns it apart from this
     * initializer.
     */
    private String label = "";
    public TherapyMode therapyMode;
    /**
     * Used only in CPAP mode; applyTherapyMode sets it to NaN for every other mode.
     */
    public float setPressure;
    /**
     * maxPressure and minPressure are used for AUTOSET and HER_AUTO, and are NaN otherwise.
     */
    public float maxPressure;
    public float minPressure;
    public AutoSetComfort autoSetComfort;
    public RampSetting rampSetting;
    public EprType eprType;
    public Toggle eprEnable;
    public Toggle eprPatientAccess;
    public EprPressure eprPressure;
    public Toggle smartStart;
    public Toggle smartStop;
    public RampEnable rampEnable;
    public PressureUnits pressureUnits;
    /**
     * Starts true and takes part in equality and hashing. This class has no method that changes
     * it.
     */
    private boolean enabled;
    /**
     * Filled for CPAP, AUTOSET and HER_AUTO, and NaN for any other mode.
     */
    public float startPressure;
    /**
     * Stays null until a response supplies a ramp time. While it is null, no RampSetting is
     * derived from it.
     */
    public Integer rampTime;

    /**
     * The fields are compared in the same order that hashCode mixes them. Floats go through
     * Float.compare, so NaN equals NaN: two default instances compare equal even though their
     * pressures are NaN. Float.compare also treats 0.0f and -0.0f as different. A field added here
     * must also be added to hashCode.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TherapySettings)) {
            return false;
        }
        TherapySettings therapySettings = (TherapySettings) o;
        String label = this.label;
        String label2 = therapySettings.label;
        // Null-safe comparison: z is true when exactly one side is null or when equals reports a
        // difference.
        boolean z = label == null ? label2 != null : !label.equals(label2);
        if (z) {
            return false;
        }
        TherapyMode therapyMode = this.therapyMode;
        TherapyMode therapyMode2 = therapySettings.therapyMode;
        z = therapyMode == null ? therapyMode2 != null : !therapyMode.equals(therapyMode2);
        if (z) {
            return false;
        }
        // For example, Float.compare(NaN, NaN) returns 0, so two unset pressures match, while
        // 10.0f against 10.5f returns a non-zero result and equality fails.
        if (Float.compare(this.setPressure, therapySettings.setPressure) != 0) {
            return false;
        }
        if (Float.compare(this.maxPressure, therapySettings.maxPressure) != 0) {
            return false;
        }
        if (Float.compare(this.minPressure, therapySettings.minPressure) != 0) {
            return false;
        }
        EprType eprType = this.eprType;
        EprType eprType2 = therapySettings.eprType;
        z = eprType == null ? eprType2 != null : !eprType.equals(eprType2);
        if (z) {
            return false;
        }
        EprPressure eprPressure = this.eprPressure;
        EprPressure eprPressure2 = therapySettings.eprPressure;
        z = eprPressure == null ? eprPressure2 != null : !eprPressure.equals(eprPressure2);
        if (z) {
            return false;
        }
        Toggle toggle = this.eprEnable;
        Toggle toggle2 = therapySettings.eprEnable;
        z = toggle == null ? toggle2 != null : !toggle.equals(toggle2);
        if (z) {
            return false;
        }
        toggle = this.smartStart;
        toggle2 = therapySettings.smartStart;
        z = toggle == null ? toggle2 != null : !toggle.equals(toggle2);
        if (z) {
            return false;
        }
        toggle = this.smartStop;
        toggle2 = therapySettings.smartStop;
        z = toggle == null ? toggle2 != null : !toggle.equals(toggle2);
        if (z) {
            return false;
        }
        AutoSetComfort autoSetComfort = this.autoSetComfort;
        AutoSetComfort autoSetComfort2 = therapySettings.autoSetComfort;
        z = autoSetComfort == null ? autoSetComfort2 != null : !autoSetComfort.equals(autoSetComfort2);
        if (z) {
            return false;
        }
        RampSetting rampSetting = this.rampSetting;
        RampSetting rampSetting2 = therapySettings.rampSetting;
        z = rampSetting == null ? rampSetting2 != null : !rampSetting.equals(rampSetting2);
        if (z) {
            return false;
        }
        if (Float.compare(this.startPressure, therapySettings.startPressure) != 0) {
            return false;
        }
        PressureUnits pressureUnits = this.pressureUnits;
        PressureUnits pressureUnits2 = therapySettings.pressureUnits;
        z = pressureUnits == null ? pressureUnits2 != null : !pressureUnits.equals(pressureUnits2);
        if (z) {
            return false;
        }
        RampEnable rampEnable = this.rampEnable;
        RampEnable rampEnable2 = therapySettings.rampEnable;
        z = rampEnable == null ? rampEnable2 != null : !rampEnable.equals(rampEnable2);
        if (z) {
            return false;
        }
        Integer num = this.rampTime;
        Integer num2 = therapySettings.rampTime;
        z = num == null ? num2 != null : !num.equals(num2);
        if (z) {
            return false;
        }
        if (this.enabled != therapySettings.enabled) {
            return false;
        }
        return true;
    }

    /**
     * This hash follows the same accumulate-times-59 scheme as Lombok. Starting from label's hash
     * plus 59 is the same as starting from 1 and multiplying by 59 first. Float.floatToIntBits
     * maps every NaN to one canonical value, so the result stays consistent with Float.compare in
     * equals.
     */
    @Override
    public final int hashCode() {
        String str = this.label;
        int hashCode = (str == null ? 0 : str.hashCode()) + 59;
        TherapyMode therapyMode = this.therapyMode;
        hashCode = ((((((((hashCode * 59) + (therapyMode == null ? 0 : therapyMode.hashCode())) * 59) + Float.floatToIntBits(this.setPressure)) * 59) + Float.floatToIntBits(this.maxPressure)) * 59) + Float.floatToIntBits(this.minPressure)) * 59;
        EprType eprType = this.eprType;
        hashCode = (hashCode + (eprType == null ? 0 : eprType.hashCode())) * 59;
        EprPressure eprPressure = this.eprPressure;
        hashCode = (hashCode + (eprPressure == null ? 0 : eprPressure.hashCode())) * 59;
        Toggle toggle = this.eprEnable;
        hashCode = (hashCode + (toggle == null ? 0 : toggle.hashCode())) * 59;
        toggle = this.smartStart;
        hashCode = (hashCode + (toggle == null ? 0 : toggle.hashCode())) * 59;
        toggle = this.smartStop;
        hashCode = (hashCode + (toggle == null ? 0 : toggle.hashCode())) * 59;
        AutoSetComfort autoSetComfort = this.autoSetComfort;
        hashCode = (hashCode + (autoSetComfort == null ? 0 : autoSetComfort.hashCode())) * 59;
        RampSetting rampSetting = this.rampSetting;
        hashCode = (((hashCode + (rampSetting == null ? 0 : rampSetting.hashCode())) * 59) + Float.floatToIntBits(this.startPressure)) * 59;
        PressureUnits pressureUnits = this.pressureUnits;
        hashCode = (hashCode + (pressureUnits == null ? 0 : pressureUnits.hashCode())) * 59;
        RampEnable rampEnable = this.rampEnable;
        hashCode = (hashCode + (rampEnable == null ? 0 : rampEnable.hashCode())) * 59;
        Integer num = this.rampTime;
        hashCode += num == null ? 0 : num.hashCode();
        // The enabled flag contributes 79 when true and 97 when false, so the two states hash
        // differently.
        return (hashCode * 59) + (this.enabled ? 79 : 97);
    }

    /**
     * These are the defaults that the response constructor starts from. Every field it does not
     * overwrite keeps these values.
     */
    public TherapySettings() {
        this.therapyMode = TherapyMode.UNKNOWN;
        this.setPressure = Float.NaN;
        this.maxPressure = Float.NaN;
        this.minPressure = Float.NaN;
        this.autoSetComfort = AutoSetComfort.UNKNOWN;
        this.rampSetting = RampSetting.UNKNOWN;
        this.eprType = EprType.UNKNOWN;
        this.eprEnable = Toggle.OFF;
        this.eprPatientAccess = Toggle.OFF;
        this.eprPressure = EprPressure.UNKNOWN;
        this.smartStart = Toggle.OFF;
        this.smartStop = Toggle.OFF;
        this.rampEnable = RampEnable.UNKNOWN;
        this.pressureUnits = PressureUnits.CMH2O;
        this.enabled = true;
        this.startPressure = Float.NaN;
    }

    /**
     * Each value is copied only when the response supplies it, so missing parts keep the defaults
     * rather than becoming null.
     */
    public TherapySettings(SettingsResponse settingsResponse) {
        this();
        // With a null response, every default survives, and pressureUnits stays CMH2O without
        // consulting preferences.
        if (settingsResponse != null) {
            FeatureProfiles featureProfiles = settingsResponse.getFeatureProfiles();
            if (featureProfiles != null) {
                AutoRampFeature autoRampFeature = featureProfiles.getAutoRampFeature();
                if (autoRampFeature != null) {
                    if (autoRampFeature.getRampEnable() != null) {
                        this.rampEnable = autoRampFeature.getRampEnable();
                    }
                    if (autoRampFeature.getRampTime() != null) {
                        this.rampTime = autoRampFeature.getRampTime();
                    }
                    // rampEnable starts as UNKNOWN and is only ever replaced with a non-null
                    // value, so this check in effect tests rampTime. For example, a response with
                    // rampEnable but no rampTime leaves rampSetting at UNKNOWN.
                    if (!(this.rampEnable == null || this.rampTime == null)) {
                        this.rampSetting = RampSetting.getRampTime(this.rampEnable, this.rampTime);
                    }
                }
                EprFeature eprFeature = featureProfiles.getEprFeature();
                if (eprFeature != null) {
                    if (eprFeature.getEprType() != null) {
                        this.eprType = eprFeature.getEprType();
                    }
                    if (eprFeature.getEprEnable() != null) {
                        this.eprEnable = eprFeature.getEprEnable();
                    }
                    if (eprFeature.getEprPressure() != null) {
                        // The raw integer from the response is converted to an EprPressure.
                        // toRpcParams converts it back with getValue().
                        this.eprPressure = EprPressure.fromIntValue(eprFeature.getEprPressure());
                    }
                    if (eprFeature.getEprEnablePatientAccess() != null) {
                        this.eprPatientAccess = eprFeature.getEprEnablePatientAccess();
                    }
                }
                SmartStartStopFeature smartStartStopFeature = featureProfiles.getSmartStartStopFeature();
                if (smartStartStopFeature != null) {
                    if (smartStartStopFeature.getSmartStart() != null) {
                        this.smartStart = smartStartStopFeature.getSmartStart();
                    }
                    if (smartStartStopFeature.getSmartStop() != null) {
                        this.smartStop = smartStartStopFeature.getSmartStop();
                    }
                }
                ComfortFeature comfortFeature = featureProfiles.getComfortFeature();
                if (comfortFeature != null) {
                    // Unlike the other features, this value is copied without a null check, so a
                    // null from the response replaces the UNKNOWN default.
                    this.autoSetComfort = comfortFeature.getAutoSetComfort();
                }
            }
            // Without an active profile, the mode stays UNKNOWN and all four pressures stay NaN.
            if (settingsResponse.getActiveTherapyProfile() != null) {
                applyTherapyMode(settingsResponse.getActiveTherapyProfile().getTherapyMode(), settingsResponse);
            }
            AppPreferences.getInstance();
            // A stored value that is not the name of a PressureUnits constant makes valueOf throw
            // IllegalArgumentException. When the key is absent, the default name CMH2O is used.
            this.pressureUnits = PressureUnits.valueOf(AppPreferences.getStringOrDefault("com.dorvedor.mon.app.preferences.pressure_unit", PressureUnits.CMH2O.name()));
        }
    }

    /**
     * Stores the mode, then fills only the pressures that belong to that mode and sets the rest to
     * NaN, so values from an earlier mode do not linger. Because the mode is stored before the
     * switch, a null mode is stored and then makes the enum switch throw NullPointerException.
     */
    public final void applyTherapyMode(TherapyMode therapyMode, SettingsResponse settingsResponse) {
        this.therapyMode = therapyMode;
        switch (therapyMode) {
            case CPAP:
                // For example, a CPAP profile with set pressure 10.0 and no start pressure yields
                // setPressure 10.0, startPressure NaN, and min and max both NaN.
                this.setPressure = toFloatOrNaN(settingsResponse.getSetPressure(therapyMode));
                this.startPressure = toFloatOrNaN(settingsResponse.getStartPressure(therapyMode));
                this.maxPressure = Float.NaN;
                this.minPressure = Float.NaN;
                return;
            case AUTOSET:
            // HER_AUTO shares the AUTOSET path: minimum, maximum and start pressure are read, and
            // set pressure is NaN.
            case HER_AUTO:
                this.maxPressure = toFloatOrNaN(settingsResponse.getMaxPressure(therapyMode));
                this.minPressure = toFloatOrNaN(settingsResponse.getMinPressure(therapyMode));
                this.startPressure = toFloatOrNaN(settingsResponse.getStartPressure(therapyMode));
                this.setPressure = Float.NaN;
                return;
            // UNKNOWN and any other mode clear all four pressures.
            default:
                this.maxPressure = Float.NaN;
                this.minPressure = Float.NaN;
                this.startPressure = Float.NaN;
                this.setPressure = Float.NaN;
                return;
        }
    }

    /**
     * Converts an absent value to NaN, the same marker the defaults use for "not applicable".
     */
    private static float toFloatOrNaN(Float f) {
        return f == null ? Float.NaN : f.floatValue();
    }

    /**
     * Builds a complete parameter set from the current fields: the active profile type from the
     * mode, all four feature groups, and a TherapyProfiles holding one profile for the current
     * mode.
     */
    public final SetRpcParams toRpcParams() {
        SetRpcParams setRpcParams = new SetRpcParams();
        setRpcParams.setActiveTherapyProfile(TherapyProfileType.fromTherapyMode(this.therapyMode));
        AutoRampFeature autoRampFeature = new AutoRampFeature(this.rampTime, this.rampEnable);
        // eprPressure must be non-null here; the constructors leave it as UNKNOWN or a converted
        // value.
        EprFeature eprFeature = new EprFeature(this.eprEnable, this.eprType, Integer.valueOf(this.eprPressure.getValue()), this.eprPatientAccess);
        SmartStartStopFeature smartStartStopFeature = new SmartStartStopFeature(this.smartStart, this.smartStop);
        ComfortFeature comfortFeature = new ComfortFeature(this.autoSetComfort);
        setRpcParams.setFeatureProfiles(new FeatureProfiles(autoRampFeature, eprFeature, smartStartStopFeature, comfortFeature));
        TherapyProfiles therapyProfiles = new TherapyProfiles();
        TherapyProfile therapyProfile = new TherapyProfile();
        therapyProfile.setTherapyMode(this.therapyMode);
        // The start pressure is set for every mode, including NaN when the mode has none.
        therapyProfile.setStartPressure(this.startPressure);
        // The profile is attached to the slot for its mode. CPAP carries the set pressure, while
        // AUTOSET and HER_AUTO carry minimum and maximum in separate slots. For any other mode the
        // profile is built but never attached to TherapyProfiles.
        switch (this.therapyMode) {
            case CPAP:
                therapyProfile.setSetPressure(this.setPressure);
                therapyProfiles.setCpapProfile(therapyProfile);
                break;
            case AUTOSET:
                therapyProfile.setMinPressure(this.minPressure);
                therapyProfile.setMaxPressure(this.maxPressure);
                therapyProfiles.setAutoSetProfile(therapyProfile);
                break;
            case HER_AUTO:
                therapyProfile.setMinPressure(this.minPressure);
                therapyProfile.setMaxPressure(this.maxPressure);
                therapyProfiles.setAutoSetForHerProfile(therapyProfile);
                break;
            default:
                break;
        }
        setRpcParams.setTherapyProfiles(therapyProfiles);
        return setRpcParams;
    }
}
