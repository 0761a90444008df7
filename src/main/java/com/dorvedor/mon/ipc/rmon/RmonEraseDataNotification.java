/*
 * Wraps the result of an erase-data request for IPC: a kind flag, the requested erase data type
 * and the response serialized to JSON, all stored in a Bundle. The public constructors either read
 * a received Bundle or build one from an EraseDataNotification through buildBundle. Both paths
 * then go through the private constructor, which restores the fields from the same keys.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.EraseDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.EraseDataRpcRequest;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Map;

public final class RmonEraseDataNotification extends RmonNotification {

    public EraseDataType type2;
    private EraseDataRpcRequest.DataType eraseDataType;
    public String json;

    public RmonEraseDataNotification(final Bundle extras) {
        this(IpcNotification.ERASE_DATA, extras);
    }

    /**
     * Reads json, the kind and the erase type back from the bundle; any key that is absent leaves
     * its field null.
     */
    private RmonEraseDataNotification(final IpcNotification type, final Bundle extras) {
        super(type, extras);
        json = extras.getString("json");
        type2 = (EraseDataType) extras.getSerializable("DATA_NOTIFICATION_TYPE");
        eraseDataType = (EraseDataRpcRequest.DataType) extras.getSerializable("ERASE_DATA_TYPE");
    }

    /**
     * Serializes the device response with the shared Gson setup and marks it as DATA, with no
     * erase type.
     */
    public RmonEraseDataNotification(final EraseDataNotification response) {
        this(buildBundle(EraseDataType.DATA, GsonFactory.createGson().toJson(response), null));
    }

    /**
     * The erase type is stored even when null, but json is only stored when non-null.
     */
    public static Bundle buildBundle(final EraseDataType dataType, final String json, final EraseDataRpcRequest.DataType eraseDataType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_NOTIFICATION_TYPE", dataType);
        bundle.putSerializable("ERASE_DATA_TYPE", eraseDataType);
        if (null != json) bundle.putString("json", json);
        return bundle;
    }

    /**
     * Plain substring test on the serialized JSON text, not a parse of its structure.
     */
    public boolean hasSleepData() {
        return json.contains("SleepData");
    }

    @Override
    public String toString() {
        return "RMONEraseDataNotification(type=" + type2 + ", eraseDataType=" + eraseDataType + ", json=" + json + ")";
    }

    public enum EraseDataType {
        TIMEOUT(-1), DATA(0);

        /**
         * Lookup from numeric id to constant, built from getId.
         */
        private static final Map<Integer,EraseDataType> byId = EnumUtil.mapByValueMethod(EraseDataType.class, "getId");

        private int value;

        EraseDataType(int value) {
            this.value = value;
        }

        public int getId() {
            return value;
        }
    }

}
