/*
 * Sleep events, each with a fixed numeric index and a flag marking the apnea and hypopnea kinds. A
 * constant can be found by index through a map built once by EnumUtil from getIndex, or from a
 * logged-data notification's EventType by matching constant names.
 */
package com.dorvedor.mon.model.json;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public enum SleepEventType {

    APNEA(1, true),
    HYPOPNEA(2, true),
    CENTRAL_APNEA(3, true),
    AROUSAL(4, false),
    OBSTRUCTIVE_APNEA(5, true),
    CSR_START(6, false),
    CSR_END(7, false),
    OTHER(8, false);

    // Constants keyed by the value their getIndex() returns
    private static final Map<Integer, SleepEventType> byIndex = EnumUtil
            .mapByValueMethod(SleepEventType.class, "getIndex");

    private final int index;
    private final boolean isApneaOrHypopnea;

    SleepEventType(int index, boolean isApneaOrHypopnea) {
        this.index = index;
        this.isApneaOrHypopnea = isApneaOrHypopnea;
    }

    public final int getIndex() {
        return index;
    }

    public final boolean isApneaOrHypopnea() {
        return isApneaOrHypopnea;
    }

    /**
     * True only for CSR_START and CSR_END.
     */
    public final boolean isCsr() {
        return (this == SleepEventType.CSR_START || this == SleepEventType.CSR_END);
    }

    /**
     * Returns null for an index with no constant, such as 0 or 9.
     */
    public static SleepEventType fromIndex(int index) {
        return byIndex.get(index);
    }

    /**
     * Matches by name only, so any EventType whose name has no same-named constant here becomes
     * OTHER instead of throwing.
     */
    public static SleepEventType fromEventType(GetLoggedDataNotification.EventType eventType) {
        try {
            return SleepEventType.valueOf(eventType.name());
        }
        catch (IllegalArgumentException e) {
            return SleepEventType.OTHER;
        }
    }

}
