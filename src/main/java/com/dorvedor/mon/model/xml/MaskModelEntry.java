/*
 * Holds one mask model record of seven string fields. The record can be filled by Gson through the
 * SerializedName keys, by the all-argument constructor and setters, or by key–value pairs passed
 * to setEntry, which finds the field by reflection using those same keys. equals, hashCode and
 * toString all read through the getters and cover all seven fields in the same order, so two
 * records with the same strings compare equal however they were built. Nulls are allowed
 * everywhere.
 */
package com.dorvedor.mon.model.xml;

import java.lang.reflect.Field;

public class MaskModelEntry {

    /**
     * The SerializedName values, spaces and capitals included, are the exact keys Gson reads and
     * writes and the only keys setEntry accepts, so renaming one changes both.
     */
    @com.google.gson.annotations.SerializedName("Manufacturer Name")
    private String manufacturer;

    @com.google.gson.annotations.SerializedName("Mask Image Name")
    private String maskImageName;

    @com.google.gson.annotations.SerializedName("Mask Model Name")
    private String maskModelName;

    @com.google.gson.annotations.SerializedName("Mask Type")
    private String maskType;

    @com.google.gson.annotations.SerializedName("manufacturerId")
    private String manufacturerId;

    @com.google.gson.annotations.SerializedName("maskModelTypeId")
    private String maskModelTypeId;

    @com.google.gson.annotations.SerializedName("maskTypeId")
    private String maskTypeId;

    /**
     * Arguments follow field declaration order, and all are Strings, so swapping two of them still
     * compiles.
     */
    public MaskModelEntry(String manufacturer, String maskImageName, String maskModelName, String maskType, String manufacturerId, String maskModelTypeId, String maskTypeId) {
        this.manufacturer = manufacturer;
        this.maskImageName = maskImageName;
        this.maskModelName = maskModelName;
        this.maskType = maskType;
        this.manufacturerId = manufacturerId;
        this.maskModelTypeId = maskModelTypeId;
        this.maskTypeId = maskTypeId;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse equality
     * with a plain entry and keep equals symmetric.
     */
    protected boolean canEqual(Object o) {
        return o instanceof MaskModelEntry;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MaskModelEntry)) {
            return false;
        }
        MaskModelEntry entry = (MaskModelEntry) o;
        if (!entry.canEqual(this)) {
            return false;
        }
        String manufacturer2 = getManufacturer();
        String manufacturer3 = entry.getManufacturer();
        // Two nulls match and a null against a non-null does not; otherwise String.equals decides.
        // The same pattern repeats for each field.
        if (manufacturer2 != null ? !manufacturer2.equals(manufacturer3) : manufacturer3 != null) {
            return false;
        }
        String maskImageName2 = getMaskImageName();
        String maskImageName3 = entry.getMaskImageName();
        if (maskImageName2 != null ? !maskImageName2.equals(maskImageName3) : maskImageName3 != null) {
            return false;
        }
        String maskModelName2 = getMaskModelName();
        String maskModelName3 = entry.getMaskModelName();
        if (maskModelName2 != null ? !maskModelName2.equals(maskModelName3) : maskModelName3 != null) {
            return false;
        }
        String maskType2 = getMaskType();
        String maskType3 = entry.getMaskType();
        if (maskType2 != null ? !maskType2.equals(maskType3) : maskType3 != null) {
            return false;
        }
        String manufacturerId2 = getManufacturerId();
        String manufacturerId3 = entry.getManufacturerId();
        if (manufacturerId2 != null ? !manufacturerId2.equals(manufacturerId3) : manufacturerId3 != null) {
            return false;
        }
        String maskModelTypeId2 = getMaskModelTypeId();
        String maskModelTypeId3 = entry.getMaskModelTypeId();
        if (maskModelTypeId2 != null ? !maskModelTypeId2.equals(maskModelTypeId3) : maskModelTypeId3 != null) {
            return false;
        }
        String maskTypeId2 = getMaskTypeId();
        String maskTypeId3 = entry.getMaskTypeId();
        if (maskTypeId2 != null ? !maskTypeId2.equals(maskTypeId3) : maskTypeId3 != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds the seven field hashes as result = result * 59 + h, starting from 1, with a null field
     * giving h = 0, and uses the same fields as equals. With the first three fields null the
     * running value goes 59, 3481, 205379, and int overflow simply wraps.
     */
    public int hashCode() {
        int i = 0;
        String manufacturer2 = getManufacturer();
        int i2 = (manufacturer2 == null ? 0 : manufacturer2.hashCode()) + 59;
        String maskImageName2 = getMaskImageName();
        int hashCode = maskImageName2 == null ? 0 : maskImageName2.hashCode();
        String maskModelName2 = getMaskModelName();
        int hashCode2 = (maskModelName2 == null ? 0 : maskModelName2.hashCode()) + ((hashCode + (i2 * 59)) * 59);
        String maskType2 = getMaskType();
        int hashCode3 = maskType2 == null ? 0 : maskType2.hashCode();
        String manufacturerId2 = getManufacturerId();
        int hashCode4 = (manufacturerId2 == null ? 0 : manufacturerId2.hashCode()) + ((hashCode3 + (hashCode2 * 59)) * 59);
        String maskModelTypeId2 = getMaskModelTypeId();
        int hashCode5 = maskModelTypeId2 == null ? 0 : maskModelTypeId2.hashCode();
        String maskTypeId2 = getMaskTypeId();
        // Here i is still 0, so a null maskTypeId adds nothing, like the other null cases.
        return ((hashCode5 + (hashCode4 * 59)) * 59) + (maskTypeId2 != null ? maskTypeId2.hashCode() : i);
    }

    public void setManufacturer(String str) {
        this.manufacturer = str;
    }

    public void setManufacturerId(String str) {
        this.manufacturerId = str;
    }

    public void setMaskImageName(String str) {
        this.maskImageName = str;
    }

    public void setMaskModelName(String str) {
        this.maskModelName = str;
    }

    public void setMaskModelTypeId(String str) {
        this.maskModelTypeId = str;
    }

    public void setMaskType(String str) {
        this.maskType = str;
    }

    public void setMaskTypeId(String str) {
        this.maskTypeId = str;
    }

    /**
     * Prints the Java field names, not the SerializedName keys, so these names cannot be passed
     * back to setEntry.
     */
    public String toString() {
        return "MaskModelEntry(manufacturer=" + getManufacturer() + ", maskImageName=" + getMaskImageName() + ", maskModelName=" + getMaskModelName() + ", maskType=" + getMaskType() + ", manufacturerId=" + getManufacturerId() + ", maskModelTypeId=" + getMaskModelTypeId() + ", maskTypeId=" + getMaskTypeId() + ")";
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getMaskImageName() {
        return this.maskImageName;
    }

    public String getMaskModelName() {
        return this.maskModelName;
    }

    public String getMaskType() {
        return this.maskType;
    }

    public String getManufacturerId() {
        return this.manufacturerId;
    }

    public String getMaskModelTypeId() {
        return this.maskModelTypeId;
    }

    public String getMaskTypeId() {
        return this.maskTypeId;
    }

    /**
     * Leaves every field null; setEntry or the setters fill it in afterwards.
     */
    public MaskModelEntry() {
    }

    // Sets the field whose annotation name matches the given key
    public void setEntry(String key, String value) {
        // Any reflection failure is caught below and only printed, so the caller is not told and
        // the entry stays unchanged.
        try {
            // Scans every declared field on each call and passes over fields without
            // SerializedName.
            for (Field field : MaskModelEntry.class.getDeclaredFields()) {
                if (field.getAnnotation(com.google.gson.annotations.SerializedName.class) != null) {
                    // The match is exact and case-sensitive, so an unknown or null key sets
                    // nothing and raises no error.
                    if (field.getAnnotation(com.google.gson.annotations.SerializedName.class).value().equals(key)) {
                        // The value is stored as given, null included, and overwrites whatever the
                        // setters or Gson put there.
                        field.set(this, value);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
