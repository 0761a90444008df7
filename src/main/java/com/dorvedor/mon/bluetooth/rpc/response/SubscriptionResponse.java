/*
 * Carries a reply for one subscription: its numeric ID plus an array of data IDs, each held as a
 * String with a valid flag; Lombok's @Data adds accessors, equals, hashCode and toString.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubscriptionResponse implements Serializable {
    private GetSubscriptionNotificationResponseIds[] dataIds;
    private int subscriptionId;

    public SubscriptionResponse(GetSubscriptionNotificationResponseIds[] dataIds, int subscriptionId) {
        this.dataIds = dataIds;
        this.subscriptionId = subscriptionId;
    }

    /**
     * Sets the same two fields as the constructor above; only the parameter order differs, so the
     * ID may come first or last.
     */
    public SubscriptionResponse(int subscriptionId, GetSubscriptionNotificationResponseIds[] dataIds) {
        this.subscriptionId = subscriptionId;
        this.dataIds = dataIds;
    }

    /**
     * A data ID from getSubscriptionNotification together with its valid flag.
     */
    @Data
    public static class GetSubscriptionNotificationResponseIds implements Serializable {
        private String dataId;
        private boolean valid;

        public GetSubscriptionNotificationResponseIds(String dataId, boolean valid) {
            this.dataId = dataId;
            this.valid = valid;
        }
    }
}
