/*
 * Wraps a BLE subscription notification so it can travel over IPC inside a Bundle. The public
 * constructor classifies the notification by its data id, serializes state and error kinds to
 * JSON, and packs the subscription id, type and JSON into a Bundle. It then runs the same private
 * Bundle constructor that fromBundle uses on the receiving side, so both sides decode identically.
 * Query helpers read the decoded notification's data id and first event.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.SubscriptionNotification;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 Represents BLE subscription notification that was received by RMON service but needs to be delivered over IPC (so app can see it).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RmonSubscriptionNotification extends RmonNotification {
    /**
     * Rebuilt from the bundle's JSON in the private constructor, not kept from the object passed
     * to the public constructor.
     */
    public SubscriptionNotification subscriptionNotification;
    /**
     * No getter is generated for type, so it shows only in toString and the Lombok
     * equals/hashCode.
     */
    @Getter(AccessLevel.NONE)
    private NotificationType type;
    private int subscriptionId;
    private String json;

    public RmonSubscriptionNotification(int subscriptionId, SubscriptionNotification subscriptionNotification) {
        this(RmonSubscriptionNotification.buildBundle(subscriptionId, subscriptionNotification));
    }

    private RmonSubscriptionNotification(Bundle data) {
        super(IpcNotification.SUBSCRIPTION_NOTIFICATION, data);
        // These keys must match the ones written in buildBundle; when buildBundle skipped the
        // "json" key, getString yields null here.
        this.subscriptionId = data.getInt("SUBSCRIPTION_ID");
        this.json = data.getString("json");
        this.subscriptionNotification = GsonFactory.createGson().fromJson(this.json, SubscriptionNotification.class);
        this.type = (NotificationType) data.getSerializable("SUBSCRIBED_NOTIFICATION_TYPE");
    }

    private static Bundle buildBundle(int subscriptionId, SubscriptionNotification subscriptionNotification) {
        NotificationType type;
        // Example: a STATE data id gives STATE_NOTIFICATION, and any data id other than the three
        // listed falls to RESPIRATORY_NOTIFICATION.
        switch (subscriptionNotification.getDataId()) {
            case STATE:
                type = NotificationType.STATE_NOTIFICATION;
                break;
            case SYSTEM_ERROR:
                type = NotificationType.SYSTEM_ERROR;
                break;
            case RECOVERABLE_ERROR:
                type = NotificationType.RECOVERABLE_ERROR;
                break;
            default:
                type = NotificationType.RESPIRATORY_NOTIFICATION;
        }

        // Only state and error notifications are serialized; other kinds carry no json payload
        String json;
        switch (subscriptionNotification.getDataId()) {
            case STATE:
            case SYSTEM_ERROR:
            case RECOVERABLE_ERROR:
                json = GsonFactory.createGson().toJson(subscriptionNotification);
                break;

            default:
                RmonSubscriptionNotification.class.getSimpleName();
                json = null;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("SUBSCRIPTION_ID", subscriptionId);
        bundle.putSerializable("SUBSCRIBED_NOTIFICATION_TYPE", type);
        // Leaving the key out, rather than storing null, is how a non-serialized kind is marked in
        // the bundle.
        if (json != null) {
            bundle.putString("json", json);
        }

        return bundle;
    }

    @Override
    public String toString() {
        return "RMONSubscriptionNotification(subscriptionNotification=" + this.subscriptionNotification + ", type=" + this.type
                + ", subscriptionId=" + this.subscriptionId + ", json=" + this.json + ")";
    }

    /**
     * Returns null when the events array is null or empty, so callers must check before reading a
     * value.
     */
    public SubscriptionNotification.Event getFirstEvent() {
        SubscriptionNotification.Event[] events = this.subscriptionNotification.getEvents();
        if (events != null && events.length > 0) {
            return events[0];
        } else {
            return null;
        }
    }

    /**
     * Converts the first event's value to a FlowGenState through its serialized name; null when
     * there is no first event or it has no value.
     */
    public FlowGenState getFlowGenState() {
        SubscriptionNotification.Event firstEvent = this.getFirstEvent();
        if (firstEvent != null && firstEvent.getValue() != null) {
            return FlowGenState.fromString(firstEvent.getValue().getSerializedName());
        }

        return null;
    }

    /**
     * True only for the two error data ids; STATE and every other data id give false.
     */
    public boolean isError() {
        SubscriptionNotification.DataType dataId = this.subscriptionNotification.getDataId();
        return dataId == SubscriptionNotification.DataType.SYSTEM_ERROR || dataId == SubscriptionNotification.DataType.RECOVERABLE_ERROR;
    }

    /**
     * True only for an error data id whose first event value is NO_ERROR, so a RECOVERABLE_ERROR
     * carrying NO_ERROR makes both isError and hasNoError true, while any STATE notification gives
     * false.
     */
    public boolean hasNoError() {
        SubscriptionNotification.DataType dataId = this.subscriptionNotification.getDataId();
        SubscriptionNotification.Event firstEvent = this.getFirstEvent();
        return firstEvent != null && ((dataId == SubscriptionNotification.DataType.RECOVERABLE_ERROR &&
                firstEvent.getValue() == SubscriptionNotification.ValueType.NO_ERROR) ||
                (dataId == SubscriptionNotification.DataType.SYSTEM_ERROR &&
                        firstEvent.getValue() == SubscriptionNotification.ValueType.NO_ERROR));
    }

    /**
     * Expects the extras of a notification whose Bundle was built by buildBundle, since the
     * constructor reads exactly those keys.
     */
    public static RmonSubscriptionNotification fromBundle(RmonNotification serviceNotification) {
        return new RmonSubscriptionNotification(serviceNotification.getExtras());
    }

    public enum NotificationType {
        /**
         * buildBundle never assigns TIMEOUT or SUBSCRIPTION_ID; only the other four constants come
         * from data ids.
         */
        TIMEOUT(-1),
        STATE_NOTIFICATION(0),
        RESPIRATORY_NOTIFICATION(1),
        RECOVERABLE_ERROR(2),
        SYSTEM_ERROR(3),
        SUBSCRIPTION_ID(4);

        private static final Map<Integer,NotificationType> byId = EnumUtil.mapByValueMethod(NotificationType.class, "getId");
        private int id;

        NotificationType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }
}
