/*
 * Holds an account's equipment registration: a nullable account id, a terms-of-use id, a marketing
 * opt-in flag and an array of patient equipment entries. Each entry names a device by serial and
 * device number, and a mask by type, model type and manufacturer id. Both classes are fixed after
 * construction, expose only getters and define value equality. The outer class compares the array
 * element by element through PatientEquipment.equals and hashes it the same way.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Equipment {
    @SerializedName("AccountId")
    private Integer accountId;
    @SerializedName("TermsofUseId")
    private int termsOfUseId;
    @SerializedName("MarketingOptIn")
    private boolean marketingOptIn;
    @SerializedName("PatientEquipment")
    private PatientEquipment[] patientEquipment;

    public Equipment(Integer accountId, int termsOfUseId, boolean marketingOptIn, PatientEquipment[] patientEquipment) {
        this.accountId = accountId;
        this.termsOfUseId = termsOfUseId;
        this.marketingOptIn = marketingOptIn;
        this.patientEquipment = patientEquipment;
    }


    /**
     * Static nested entry that is serialized inside the PatientEquipment array; its mask fields
     * are plain int codes.
     */
    public static class PatientEquipment {
        @SerializedName("DeviceSerialNumber")
        private String deviceSerialNumber;
        @SerializedName("DeviceNumber")
        private String deviceNumber;
        @SerializedName("MaskType")
        private int maskType;
        @SerializedName("MaskModelType")
        private int maskModelType;
        @SerializedName("ManufacturerId")
        private int manufacturerId;

        public PatientEquipment(String deviceSerialNumber, String deviceNumber, int maskType, int maskModelType, int manufacturerId) {
            this.deviceSerialNumber = deviceSerialNumber;
            this.deviceNumber = deviceNumber;
            this.maskType = maskType;
            this.maskModelType = maskModelType;
            this.manufacturerId = manufacturerId;
        }

        /**
         * Hook that keeps equals symmetric: a subclass that narrows this check will not equal a
         * base instance in either direction.
         */
        protected boolean canEqual(Object other) {
            return other instanceof PatientEquipment;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof PatientEquipment))
                return false;
            final PatientEquipment other = (PatientEquipment) o;
            if (!other.canEqual(this))
                return false;
            // Serial and device numbers are compared null-safely, and the three int codes are
            // compared with !=.
            final Object this$deviceSerialNumber = this.getDeviceSerialNumber();
            final Object other$deviceSerialNumber = other.getDeviceSerialNumber();
            if (this$deviceSerialNumber == null ? other$deviceSerialNumber != null : !this$deviceSerialNumber.equals(other$deviceSerialNumber))
                return false;
            final Object this$deviceNumber = this.getDeviceNumber();
            final Object other$deviceNumber = other.getDeviceNumber();
            if (this$deviceNumber == null ? other$deviceNumber != null : !this$deviceNumber.equals(other$deviceNumber))
                return false;
            if (this.getMaskType() != other.getMaskType())
                return false;
            if (this.getMaskModelType() != other.getMaskModelType())
                return false;
            if (this.getManufacturerId() != other.getManufacturerId())
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Example: null serial and device numbers with mask type 1, model type 2 and
            // manufacturer 3 give 59, 3481, 205380, 12117422, then 714927901.
            final int PRIME = 59;
            int result = 1;
            final Object $deviceSerialNumber = this.getDeviceSerialNumber();
            result = result * PRIME + ($deviceSerialNumber == null ? 0 : $deviceSerialNumber.hashCode());
            final Object $deviceNumber = this.getDeviceNumber();
            result = result * PRIME + ($deviceNumber == null ? 0 : $deviceNumber.hashCode());
            result = result * PRIME + this.getMaskType();
            result = result * PRIME + this.getMaskModelType();
            result = result * PRIME + this.getManufacturerId();
            return result;
        }

        public String getDeviceSerialNumber() {
            return this.deviceSerialNumber;
        }

        public String getDeviceNumber() {
            return this.deviceNumber;
        }

        public int getMaskType() {
            return this.maskType;
        }

        public int getMaskModelType() {
            return this.maskModelType;
        }

        public int getManufacturerId() {
            return this.manufacturerId;
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof Equipment;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Equipment))
            return false;
        final Equipment other = (Equipment) o;
        if (!other.canEqual(this))
            return false;
        // accountId is compared with Integer.equals rather than ==, so equal values held in
        // separate boxes still match.
        final Object this$accountId = this.getAccountId();
        final Object other$accountId = other.getAccountId();
        if (this$accountId == null ? other$accountId != null : !this$accountId.equals(other$accountId))
            return false;
        if (this.getTermsOfUseId() != other.getTermsOfUseId())
            return false;
        if (this.isMarketingOptIn() != other.isMarketingOptIn())
            return false;
        // deepEquals compares the arrays by length and then entry by entry, so two separate arrays
        // with equal entries match, where plain array equals would compare only references. Two
        // null arrays also count as equal.
        if (!Arrays.deepEquals(this.getPatientEquipment(), other.getPatientEquipment()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $accountId = this.getAccountId();
        result = result * PRIME + ($accountId == null ? 0 : $accountId.hashCode());
        result = result * PRIME + this.getTermsOfUseId();
        result = result * PRIME + (this.isMarketingOptIn() ? 79 : 97);
        // deepHashCode agrees with deepEquals above: it hashes each entry through
        // PatientEquipment.hashCode and gives 0 for a null array.
        result = result * PRIME + Arrays.deepHashCode(this.getPatientEquipment());
        return result;
    }

    public Integer getAccountId() {
        return this.accountId;
    }

    public int getTermsOfUseId() {
        return this.termsOfUseId;
    }

    public boolean isMarketingOptIn() {
        return this.marketingOptIn;
    }

    /**
     * Returns the stored array itself, so callers can change this object's contents through it.
     */
    public PatientEquipment[] getPatientEquipment() {
        return this.patientEquipment;
    }
}
