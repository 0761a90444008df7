/*
 * Carries the outcome of a logged-data request across IPC, packing the data type, result, log
 * stream id and optional JSON into a Bundle. The static factories build the Bundle with
 * buildBundle and pass it to the Bundle constructor, which reads the same keys back into fields.
 * This makes the factory path and the received-message path produce the same object.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public final class RmonDataNotification extends RmonNotification {

    private int logStreamId;
    private String json;
    public DataType dataType;
    public DataResult result;

    /**
     * Reads back the keys written by buildBundle; a Bundle without "JSON" leaves json null, and
     * the Bundle is also kept as the base extras.
     */
    public RmonDataNotification(Bundle extras) {
        super(IpcNotification.GET_LOGGED_DATA_NOTIFICATION, extras);
        dataType = (DataType) extras.getSerializable("DATA_NOTIFICATION_TYPE");
        result = (DataResult) extras.getSerializable("DATA_NOTIFICATION_RESULT");
        logStreamId = extras.getInt("LOG_STREAM_ID");
        json = extras.getString("JSON");
    }

    /**
     * The success, dbError and timeout factories differ only in the DataResult they store and
     * never attach JSON.
     */
    public static RmonDataNotification success(int logStreamId, DataType type) {
        return new RmonDataNotification(buildBundle(type, DataResult.OK, logStreamId, null));
    }

    public static RmonDataNotification dbError(int logStreamId, DataType type) {
        return new RmonDataNotification(buildBundle(type, DataResult.DB_ERROR, logStreamId, null));
    }

    public static RmonDataNotification timeout(int logStreamId, DataType type) {
        return new RmonDataNotification(buildBundle(type, DataResult.TIMEOUT, logStreamId, null));
    }

    /**
     * The JSON key is written only when json is non-null, so a reader of the bundle gets null back
     * rather than a stored null entry.
     */
    public static Bundle buildBundle(DataType type, DataResult result, int logStreamId, String json) {
        Bundle extras = new Bundle();
        extras.putInt("LOG_STREAM_ID", logStreamId);
        extras.putSerializable("DATA_NOTIFICATION_TYPE", type);
        extras.putSerializable("DATA_NOTIFICATION_RESULT", result);
        if (null != json) extras.putString("JSON", json);
        return extras;
    }

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof RmonDataNotification;
    }

    /**
     * Compares the data type, result, stream id and JSON field by field, with two nulls counting
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RmonDataNotification)) {
            return false;
        }
        RmonDataNotification other = (RmonDataNotification) o;
        if (dataType == null ? other.dataType != null : !dataType.equals(other.dataType)) {
            return false;
        }
        if (result == null ? other.result != null : !result.equals(other.result)) {
            return false;
        }
        if (logStreamId != other.logStreamId) {
            return false;
        }
        if (json == null ? other.json != null : !json.equals(other.json)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with multiplier 59; for example, all fields null and
        // logStreamId 0 gives 59, 3481, 205379 and then 12117361.
        int hash = 59 + (dataType == null ? 0 : dataType.hashCode());
        hash = hash * 59 + (result == null ? 0 : result.hashCode());
        hash = hash * 59 + logStreamId;
        hash = hash * 59 + (json == null ? 0 : json.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "RMONDataNotification(type=" + dataType + ", result=" + result + ", logStreamId=" + logStreamId + ", json=" + json + ")";
    }

    public enum DataType {
        NIGHT_PROFILE(0),
        ERROR_LOGS(1),
        HIGH_RES(2),
        EMPTY_REQUEST(3),
        CUSTOM_NODES(4);

        /**
         * Lookup from numeric id to constant, built from each constant's getId.
         */
        private static final Map<Integer,DataType> byId = EnumUtil.mapByValueMethod(DataType.class, "getId");

        private int value;

        DataType(int value) {
            this.value = value;
        }

        public int getId() {
            return value;
        }
    }

    /**
     * The factories use OK, TIMEOUT and DB_ERROR; DATA is not set by any code in this class.
     */
    public enum DataResult {
        DATA,
        OK,
        TIMEOUT,
        DB_ERROR
    }
}
