/*
 * Models a device-information reply: a device name plus five separate check results. Each result
 * carries a status, reason, response code and description, and an optional entity that holds a
 * validity flag and an int message. Values arrive through the all-argument constructors or from
 * JSON under the annotated keys. Equality and hashing nest: the reply compares its six members,
 * each result compares its entity, and the entity compares its two primitives, so two replies are
 * equal only when every level matches.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class DeviceInformationResponse {
    @SerializedName("DeviceName")
    final String deviceName;

    @SerializedName("DeviceModelResult")
    DeviceInformationResult deviceModelResult;

    @SerializedName("DeviceNumberResult")
    DeviceInformationResult deviceNumberResult;

    @SerializedName("DeviceCamSupportResult")
    DeviceInformationResult deviceCamSupportResult;

    @SerializedName("MustExistInAirViewResult")
    DeviceInformationResult mustExistInAirViewResult;

    @SerializedName("HmeFilterResult")
    DeviceInformationResult hmeFilterResult;

    /**
     * Assigns all six values as given. Any of them may be null, and equals and hashCode treat a
     * null member as matching only another null.
     */
    public DeviceInformationResponse(String deviceName, DeviceInformationResult deviceModelResult, DeviceInformationResult deviceNumberResult, DeviceInformationResult deviceCamSupportResult, DeviceInformationResult mustExistInAirViewResult, DeviceInformationResult hmeFilterResult) {
        this.deviceName = deviceName;
        this.deviceModelResult = deviceModelResult;
        this.deviceNumberResult = deviceNumberResult;
        this.deviceCamSupportResult = deviceCamSupportResult;
        this.mustExistInAirViewResult = mustExistInAirViewResult;
        this.hmeFilterResult = hmeFilterResult;
    }

    /**
     * Innermost level of a result: a validity flag and a numeric message code, with no getters.
     */
    public static class DeviceInformationEntity {
        @SerializedName("isvalid")
        private boolean isvalid;

        @SerializedName("message")
        private int message;

        public DeviceInformationEntity(boolean isvalid, int message) {
            this.isvalid = isvalid;
            this.message = message;
        }

        /**
         * Lets equals reject a match when a subclass narrows which types it accepts, which keeps
         * equality symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof DeviceInformationEntity;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof DeviceInformationEntity))
                return false;
            final DeviceInformationEntity other = (DeviceInformationEntity) o;
            if (!other.canEqual(this))
                return false;
            // Both fields are primitives, so they are compared with plain != and need no null
            // handling.
            if (this.isvalid != other.isvalid)
                return false;
            if (this.message != other.message)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Example: isvalid true and message 3 give 1*59+79 = 138, then 138*59+3 = 8145. With
            // isvalid false the first step is 1*59+97 = 156.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isvalid ? 79 : 97);
            result = result * PRIME + this.message;
            return result;
        }
    }

    /**
     * One check outcome: numeric status, reason and response code, a text description and the
     * optional entity. Like the entity it has no getters, and its own methods read the fields
     * directly.
     */
    public static class DeviceInformationResult {
        @SerializedName("Entity")
        DeviceInformationEntity deviceInformationEntity;

        @SerializedName("Status")
        private int status;

        @SerializedName("Reason")
        private int reason;

        @SerializedName("ResponseCode")
        private int responseCode;

        @SerializedName("ResponseDesc")
        private String responseDesc;

        public DeviceInformationResult(DeviceInformationEntity deviceInformationEntity, int status, int reason, int responseCode, String responseDesc) {
            this.deviceInformationEntity = deviceInformationEntity;
            this.status = status;
            this.reason = reason;
            this.responseCode = responseCode;
            this.responseDesc = responseDesc;
        }

        /**
         * The same symmetric-equality hook as on the entity.
         */
        protected boolean canEqual(Object other) {
            return other instanceof DeviceInformationResult;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof DeviceInformationResult))
                return false;
            final DeviceInformationResult other = (DeviceInformationResult) o;
            if (!other.canEqual(this))
                return false;
            // Compares fields directly instead of through getters. The entity check is handed to
            // DeviceInformationEntity.equals, and two nulls count as equal.
            final Object this$deviceInformationEntity = this.deviceInformationEntity;
            final Object other$deviceInformationEntity = other.deviceInformationEntity;
            if (this$deviceInformationEntity == null ? other$deviceInformationEntity != null : !this$deviceInformationEntity.equals(other$deviceInformationEntity))
                return false;
            if (this.status != other.status)
                return false;
            if (this.reason != other.reason)
                return false;
            if (this.responseCode != other.responseCode)
                return false;
            // The description is compared null-safely and case-sensitively through String.equals.
            final Object this$responseDesc = this.responseDesc;
            final Object other$responseDesc = other.responseDesc;
            if (this$responseDesc == null ? other$responseDesc != null : !this$responseDesc.equals(other$responseDesc))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes the entity first, then status, reason and response code, then the
            // description. Example: a null entity, all three codes 0 and a null description give
            // 59, 3481, 205379, 12117361, then 714924299.
            final int PRIME = 59;
            int result = 1;
            final Object $deviceInformationEntity = this.deviceInformationEntity;
            result = result * PRIME + ($deviceInformationEntity == null ? 0 : $deviceInformationEntity.hashCode());
            result = result * PRIME + this.status;
            result = result * PRIME + this.reason;
            result = result * PRIME + this.responseCode;
            final Object $responseDesc = this.responseDesc;
            result = result * PRIME + ($responseDesc == null ? 0 : $responseDesc.hashCode());
            return result;
        }
    }


    protected boolean canEqual(Object other) {
        return other instanceof DeviceInformationResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof DeviceInformationResponse))
            return false;
        final DeviceInformationResponse other = (DeviceInformationResponse) o;
        if (!other.canEqual(this))
            return false;
        // Checks the name and then each result in declaration order, and returns false at the
        // first mismatch; each result check calls DeviceInformationResult.equals.
        final Object this$deviceName = this.getDeviceName();
        final Object other$deviceName = other.getDeviceName();
        if (this$deviceName == null ? other$deviceName != null : !this$deviceName.equals(other$deviceName))
            return false;
        final Object this$deviceModelResult = this.getDeviceModelResult();
        final Object other$deviceModelResult = other.getDeviceModelResult();
        if (this$deviceModelResult == null ? other$deviceModelResult != null : !this$deviceModelResult.equals(other$deviceModelResult))
            return false;
        final Object this$deviceNumberResult = this.getDeviceNumberResult();
        final Object other$deviceNumberResult = other.getDeviceNumberResult();
        if (this$deviceNumberResult == null ? other$deviceNumberResult != null : !this$deviceNumberResult.equals(other$deviceNumberResult))
            return false;
        final Object this$deviceCamSupportResult = this.getDeviceCamSupportResult();
        final Object other$deviceCamSupportResult = other.getDeviceCamSupportResult();
        if (this$deviceCamSupportResult == null ? other$deviceCamSupportResult != null : !this$deviceCamSupportResult.equals(other$deviceCamSupportResult))
            return false;
        final Object this$mustExistInAirViewResult = this.getMustExistInAirViewResult();
        final Object other$mustExistInAirViewResult = other.getMustExistInAirViewResult();
        if (this$mustExistInAirViewResult == null ? other$mustExistInAirViewResult != null : !this$mustExistInAirViewResult.equals(other$mustExistInAirViewResult))
            return false;
        final Object this$hmeFilterResult = this.getHmeFilterResult();
        final Object other$hmeFilterResult = other.getHmeFilterResult();
        if (this$hmeFilterResult == null ? other$hmeFilterResult != null : !this$hmeFilterResult.equals(other$hmeFilterResult))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same six members in the same order as equals, so equal replies always hash
        // alike. A reply with every member null reaches 59 after the first step and 714924299
        // after the fifth.
        final int PRIME = 59;
        int result = 1;
        final Object $deviceName = this.getDeviceName();
        result = result * PRIME + ($deviceName == null ? 0 : $deviceName.hashCode());
        final Object $deviceModelResult = this.getDeviceModelResult();
        result = result * PRIME + ($deviceModelResult == null ? 0 : $deviceModelResult.hashCode());
        final Object $deviceNumberResult = this.getDeviceNumberResult();
        result = result * PRIME + ($deviceNumberResult == null ? 0 : $deviceNumberResult.hashCode());
        final Object $deviceCamSupportResult = this.getDeviceCamSupportResult();
        result = result * PRIME + ($deviceCamSupportResult == null ? 0 : $deviceCamSupportResult.hashCode());
        final Object $mustExistInAirViewResult = this.getMustExistInAirViewResult();
        result = result * PRIME + ($mustExistInAirViewResult == null ? 0 : $mustExistInAirViewResult.hashCode());
        final Object $hmeFilterResult = this.getHmeFilterResult();
        result = result * PRIME + ($hmeFilterResult == null ? 0 : $hmeFilterResult.hashCode());
        return result;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public DeviceInformationResult getDeviceModelResult() {
        return this.deviceModelResult;
    }

    public DeviceInformationResult getDeviceNumberResult() {
        return this.deviceNumberResult;
    }

    public DeviceInformationResult getDeviceCamSupportResult() {
        return this.deviceCamSupportResult;
    }

    public DeviceInformationResult getMustExistInAirViewResult() {
        return this.mustExistInAirViewResult;
    }

    public DeviceInformationResult getHmeFilterResult() {
        return this.hmeFilterResult;
    }
}
