package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

/*
 * Notifications sent from the service, each with a unique ID.
 */
public enum IpcNotification {
    /**
     * Ids start at MINIMUM_NOTIFICATION_ID and must stay at or above it, or IpcHandler would treat
     * them as command responses.
     */
    DEVICE_DISCOVERED(1000),
    CURRENT_STATUS_NOTIFICATION(1001),
    BLUETOOTH_DISCOVERY_ENDED(1002),
    BLUETOOTH_DISCOVERY_STARTED(1003),
    UPGRADE_STATUS(1004),
    GET_LOGGED_DATA_NOTIFICATION(1005),
    SUBSCRIPTION_NOTIFICATION(1006),
    STREAM_DATA(1007),
    ERASE_DATA(1008),
    NEW_DATA_IN_RECORDS(1009),
    GLD_DATA_REQUIRED(1010),
    SYNCING_GLD(1011),
    FG_RECONNECT(1012)

    ;
    /**
     * Minimum ID that can be assigned to a notification.
     */
    public final static int MINIMUM_NOTIFICATION_ID = 1000;

    private static final Map<Integer, IpcNotification> byId = EnumUtil.mapByValueMethod(IpcNotification.class, "id");
    public final int id;

    IpcNotification(int id) {
        this.id = id;
    }

    /**
     * Returns null for an unknown id.
     */
    public static IpcNotification forId(int id) {
        return byId.get(id);
    }

}
