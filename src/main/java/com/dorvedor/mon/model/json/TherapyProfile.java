/*
 * Carries a therapy mode and four pressure values (set, start, min and max) that Gson maps to and
 * from JSON by the keys in the SerializedName annotations. Every field is a nullable wrapper, so
 * an absent key leaves null rather than zero. equals, hashCode and toString each read all five
 * fields through the getters. updateFromResponse overwrites all five from another instance.
 * Implementing Serializable also lets instances be written with Java serialization.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;

import java.io.Serializable;

public class TherapyProfile
        implements Serializable {

    /**
     * Gson binds by the annotation string. Renaming the Java field keeps the JSON key, while
     * editing the string changes which key is read and written.
     */
    @SerializedName("TherapyMode")
    private TherapyMode therapyMode;

    @SerializedName("SetPressure")
    private Float setPressure;

    @SerializedName("StartPressure")
    private Float startPressure;

    @SerializedName("MinPressure")
    private Float minPressure;

    @SerializedName("MaxPressure")
    private Float maxPressure;


    /**
     * Lets a subclass that overrides this refuse equality with a plain TherapyProfile. equals asks
     * the other object rather than this one, which keeps the result symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TherapyProfile;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TherapyProfile)) {
            return false;
        }

        TherapyProfile other = (TherapyProfile) o;
        if (!other.canEqual(this)) {
            return false;
        }

        TherapyMode this$therapyMode = getTherapyMode();
        TherapyMode other$therapyMode = other.getTherapyMode();
        // A null-safe comparison: two nulls match, but null against a value does not. The same
        // pattern repeats for each pressure below.
        if (this$therapyMode == null ? other$therapyMode != null : !this$therapyMode.equals(other$therapyMode)) {
            return false;
        }
        Float this$setPressure = getSetPressure();
        Float other$setPressure = other.getSetPressure();
        // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
        // unlike a comparison with ==.
        if (this$setPressure == null ? other$setPressure != null
                : !this$setPressure.equals(other$setPressure)) {
            return false;
        }
        Float this$startPressure = getStartPressure();
        Float other$startPressure = other.getStartPressure();
        if (this$startPressure == null ? other$startPressure != null
                : !this$startPressure.equals(other$startPressure)) {
            return false;
        }
        Float this$minPressure = getMinPressure();
        Float other$minPressure = other.getMinPressure();
        if (this$minPressure == null ? other$minPressure != null
                : !this$minPressure.equals(other$minPressure)) {
            return false;
        }
        Float this$maxPressure = getMaxPressure();
        Float other$maxPressure = other.getMaxPressure();
        if (this$maxPressure == null ? other$maxPressure != null
                : !this$maxPressure.equals(other$maxPressure)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same fields in the same order as equals, so equal profiles hash alike. A null field
     * adds 0, so with every field null the result is 1*59^5 = 714924299.
     */
    public int hashCode() {
        int result = 1;

        TherapyMode $therapyMode = getTherapyMode();
        result = result * 59 + ($therapyMode == null ? 0 : $therapyMode.hashCode());
        Float $setPressure = getSetPressure();
        result = result * 59 + ($setPressure == null ? 0 : $setPressure.hashCode());
        Float $startPressure = getStartPressure();
        result = result * 59 + ($startPressure == null ? 0 : $startPressure.hashCode());
        Float $minPressure = getMinPressure();
        result = result * 59 + ($minPressure == null ? 0 : $minPressure.hashCode());
        Float $maxPressure = getMaxPressure();
        result = result * 59 + ($maxPressure == null ? 0 : $maxPressure.hashCode());
        return result;
    }

    public void setMaxPressure(Float maxPressure) {
        this.maxPressure = maxPressure;
    }

    public void setMinPressure(Float minPressure) {
        this.minPressure = minPressure;
    }

    public void setSetPressure(Float setPressure) {
        this.setPressure = setPressure;
    }

    public void setStartPressure(Float startPressure) {
        this.startPressure = startPressure;
    }

    public void setTherapyMode(TherapyMode therapyMode) {
        this.therapyMode = therapyMode;
    }

    public String toString() {
        return "TherapyProfile(therapyMode=" + getTherapyMode() + ", setPressure=" + getSetPressure()
                + ", startPressure=" + getStartPressure() + ", minPressure=" + getMinPressure()
                + ", maxPressure=" + getMaxPressure() + ")";
    }

    public TherapyMode getTherapyMode() {
        return this.therapyMode;
    }

    public Float getSetPressure() {
        return this.setPressure;
    }

    public Float getStartPressure() {
        return this.startPressure;
    }

    public Float getMinPressure() {
        return this.minPressure;
    }

    public Float getMaxPressure() {
        return this.maxPressure;
    }

    /**
     * Copies all five fields straight into this object without going through the setters. Nulls
     * are copied too, so a response lacking a key clears the local value. A null argument throws
     * NullPointerException on the first getter call.
     */
    public void updateFromResponse(TherapyProfile therapyProfileResponse){
        therapyMode     = therapyProfileResponse.getTherapyMode();
        setPressure     = therapyProfileResponse.getSetPressure();
        startPressure   = therapyProfileResponse.getStartPressure();
        minPressure     = therapyProfileResponse.getMinPressure();
        maxPressure     = therapyProfileResponse.getMaxPressure();
    }

}
