/*
 * Builds a request body that pairs an IP address with a nested block of device checks: serial
 * number, device number, location id and two boolean flags. Both levels are fixed once constructed
 * and expose only getters. Both define value equality over every field, so two requests holding
 * the same data compare and hash alike. The outer equals hands the nested comparison to
 * ValidationInformation.equals.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class DeviceInformationRequest {
    @SerializedName("IpAddress")
    private String ipAddress;

    @SerializedName("ValidationInformation")
    private ValidationInformation validationInformation;

    public DeviceInformationRequest(String ipAddress, ValidationInformation validationInformation) {
        this.ipAddress = ipAddress;
        this.validationInformation = validationInformation;
    }

    /**
     * Static nested class, so it can be created without an outer request and is serialized as the
     * ValidationInformation object.
     */
    public static class ValidationInformation {
        @SerializedName("SerialNumber")
        private String serialNumber;

        @SerializedName("DeviceNumber")
        private String deviceNumber;

        @SerializedName("LocationId")
        private int locationId;

        @SerializedName("MustExistInAirView")
        private boolean mustExistInAirView;

        @SerializedName("AllowHmeOrgIdFiltering")
        private boolean allowHmeOrgIdFiltering;

        public ValidationInformation(String serialNumber, String deviceNumber, int locationId, boolean mustExistInAirView, boolean allowHmeOrgIdFiltering) {
            this.serialNumber = serialNumber;
            this.deviceNumber = deviceNumber;
            this.locationId = locationId;
            this.mustExistInAirView = mustExistInAirView;
            this.allowHmeOrgIdFiltering = allowHmeOrgIdFiltering;
        }

        /**
         * Hook for equals: an instance equals only objects whose own canEqual accepts it, which
         * keeps equality symmetric if a subclass narrows this check.
         */
        protected boolean canEqual(Object other) {
            return other instanceof ValidationInformation;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof ValidationInformation))
                return false;
            final ValidationInformation other = (ValidationInformation) o;
            if (!other.canEqual(this))
                return false;
            // String fields are compared null-safely: two nulls match, one null against a value
            // does not.
            final Object this$serialNumber = this.getSerialNumber();
            final Object other$serialNumber = other.getSerialNumber();
            if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber))
                return false;
            final Object this$deviceNumber = this.getDeviceNumber();
            final Object other$deviceNumber = other.getDeviceNumber();
            if (this$deviceNumber == null ? other$deviceNumber != null : !this$deviceNumber.equals(other$deviceNumber))
                return false;
            if (this.getLocationId() != other.getLocationId())
                return false;
            if (this.isMustExistInAirView() != other.isMustExistInAirView())
                return false;
            if (this.isAllowHmeOrgIdFiltering() != other.isAllowHmeOrgIdFiltering())
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with multiplier 59; null strings add 0 and
            // booleans add 79 or 97. Example: both strings null, location 0 and both flags false
            // give 59, 3481, 205379, 12117458, then 714930119.
            final int PRIME = 59;
            int result = 1;
            final Object $serialNumber = this.getSerialNumber();
            result = result * PRIME + ($serialNumber == null ? 0 : $serialNumber.hashCode());
            final Object $deviceNumber = this.getDeviceNumber();
            result = result * PRIME + ($deviceNumber == null ? 0 : $deviceNumber.hashCode());
            // locationId is added as a raw int, so negative ids also count, and the running value
            // wraps on overflow under int arithmetic.
            result = result * PRIME + this.getLocationId();
            result = result * PRIME + (this.isMustExistInAirView() ? 79 : 97);
            result = result * PRIME + (this.isAllowHmeOrgIdFiltering() ? 79 : 97);
            return result;
        }

        public String getSerialNumber() {
            return this.serialNumber;
        }

        public String getDeviceNumber() {
            return this.deviceNumber;
        }

        public int getLocationId() {
            return this.locationId;
        }

        public boolean isMustExistInAirView() {
            return this.mustExistInAirView;
        }

        public boolean isAllowHmeOrgIdFiltering() {
            return this.allowHmeOrgIdFiltering;
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof DeviceInformationRequest;
    }

    /**
     * Two requests are equal when their IP strings match null-safely and their nested blocks are
     * equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof DeviceInformationRequest))
            return false;
        final DeviceInformationRequest other = (DeviceInformationRequest) o;
        if (!other.canEqual(this))
            return false;
        final Object this$ipAddress = this.getIpAddress();
        final Object other$ipAddress = other.getIpAddress();
        if (this$ipAddress == null ? other$ipAddress != null : !this$ipAddress.equals(other$ipAddress))
            return false;
        final Object this$validationInformation = this.getValidationInformation();
        final Object other$validationInformation = other.getValidationInformation();
        if (this$validationInformation == null ? other$validationInformation != null : !this$validationInformation.equals(other$validationInformation))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same multiplier 59; with both fields null the steps are 1*59+0 = 59, then
        // 59*59+0 = 3481.
        final int PRIME = 59;
        int result = 1;
        final Object $ipAddress = this.getIpAddress();
        result = result * PRIME + ($ipAddress == null ? 0 : $ipAddress.hashCode());
        final Object $validationInformation = this.getValidationInformation();
        result = result * PRIME + ($validationInformation == null ? 0 : $validationInformation.hashCode());
        return result;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public ValidationInformation getValidationInformation() {
        return this.validationInformation;
    }
}
