/*
 * Holds one therapy summary read from JSON by Gson: a start time, a duration in minutes, a session
 * count, AHI and Leak70 values, and arrays of CSR and Arousal entries. The scalar fields are
 * compared, hashed and printed one by one with null checks. The two arrays go through
 * Arrays.deepEquals, deepHashCode and deepToString, so their contents, not their identity, decide
 * the result. The setters and getters store and hand out the same array references without
 * copying.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TherapySummary {
    /**
     * Gson reads each field from the key named in its SerializedName. A key missing from the JSON
     * leaves the field null.
     */
    @SerializedName("StartDateTime")
    private TapDate startDateTime;

    @SerializedName("DurationMinutes")
    private Integer durationMinutes;

    @SerializedName("TherapySessionCount")
    private Integer therapySessionCount;

    @SerializedName("AHI")
    private Float ahi;

    @SerializedName("Leak70")
    private Float leak70;

    @SerializedName("CSR")
    private CSR[] csr;

    @SerializedName("Arousal")
    private Arousal[] arousal;


    /**
     * A subclass can override this to decline equality with a plain TherapySummary. equals calls
     * it on the other object so that equality stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TherapySummary;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TherapySummary)) {
            return false;
        }

        TherapySummary other = (TherapySummary) o;
        if (!other.canEqual(this)) {
            return false;
        }

        TapDate this$startDateTime = getStartDateTime();
        TapDate other$startDateTime = other.getStartDateTime();
        if (this$startDateTime == null ? other$startDateTime != null
                : !this$startDateTime.equals(other$startDateTime)) {
            return false;
        }
        Integer this$durationMinutes = getDurationMinutes();
        Integer other$durationMinutes = other.getDurationMinutes();
        if (this$durationMinutes == null ? other$durationMinutes != null
                : !this$durationMinutes.equals(other$durationMinutes)) {
            return false;
        }
        Integer this$therapySessionCount = getTherapySessionCount();
        Integer other$therapySessionCount = other.getTherapySessionCount();
        if (this$therapySessionCount == null ? other$therapySessionCount != null
                : !this$therapySessionCount.equals(other$therapySessionCount)) {
            return false;
        }
        Float this$ahi = getAhi();
        Float other$ahi = other.getAhi();
        if (this$ahi == null ? other$ahi != null : !this$ahi.equals(other$ahi)) {
            return false;
        }
        Float this$leak70 = getLeak70();
        Float other$leak70 = other.getLeak70();
        if (this$leak70 == null ? other$leak70 != null : !this$leak70.equals(other$leak70)) {
            return false;
        }

        // deepEquals compares element pairs with equals and recurses into nested arrays. Two null
        // arrays are equal, but a null array does not equal an empty one.
        if (!Arrays.deepEquals(getCsr(), other.getCsr())) {
            return false;
        }

        if (!Arrays.deepEquals(getArousal(), other.getArousal())) {
            return false;
        }
        return true;
    }

    /**
     * Follows the same field order as equals. Arrays.deepHashCode gives 0 for a null array and 1
     * for an empty one, so null and empty arrays also hash differently, which is consistent with
     * equals.
     */
    public int hashCode() {
        int result = 1;

        TapDate $startDateTime = getStartDateTime();
        result = result * 59 + ($startDateTime == null ? 0 : $startDateTime.hashCode());
        Integer $durationMinutes = getDurationMinutes();
        result = result * 59 + ($durationMinutes == null ? 0 : $durationMinutes.hashCode());
        Integer $therapySessionCount = getTherapySessionCount();
        result = result * 59 + ($therapySessionCount == null ? 0 : $therapySessionCount.hashCode());
        Float $ahi = getAhi();
        result = result * 59 + ($ahi == null ? 0 : $ahi.hashCode());
        Float $leak70 = getLeak70();
        result = result * 59 + ($leak70 == null ? 0 : $leak70.hashCode());

        result = result * 59 + Arrays.deepHashCode(getCsr());

        result = result * 59 + Arrays.deepHashCode(getArousal());
        return result;
    }

    public void setAhi(Float ahi) {
        this.ahi = ahi;
    }

    public void setArousal(Arousal[] arousal) {
        this.arousal = arousal;
    }

    public void setCsr(CSR[] csr) {
        this.csr = csr;
    }

    public void setDurationMinutes(Integer durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setLeak70(Float leak70) {
        this.leak70 = leak70;
    }

    public void setStartDateTime(TapDate startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setTherapySessionCount(Integer therapySessionCount) {
        this.therapySessionCount = therapySessionCount;
    }

    /**
     * deepToString prints the array elements, or null for a missing array, instead of the array's
     * type and identity hash.
     */
    public String toString() {
        return "TherapySummary(startDateTime=" + getStartDateTime() + ", durationMinutes="
                + getDurationMinutes() + ", therapySessionCount=" + getTherapySessionCount()
                + ", ahi=" + getAhi() + ", leak70=" + getLeak70() + ", csr=" + Arrays.deepToString(getCsr())
                + ", arousal=" + Arrays.deepToString(getArousal()) + ")";
    }

    public TapDate getStartDateTime() {
        return this.startDateTime;
    }

    public Integer getDurationMinutes() {
        return this.durationMinutes;
    }

    public Integer getTherapySessionCount() {
        return this.therapySessionCount;
    }

    public Float getAhi() {
        return this.ahi;
    }

    public Float getLeak70() {
        return this.leak70;
    }

    /**
     * Returns the stored array itself. Writing into it changes this summary's equals and hashCode
     * results, which matters if the summary is held in a hash-based collection.
     */
    public CSR[] getCsr() {
        return this.csr;
    }

    public Arousal[] getArousal() {
        return this.arousal;
    }

}
