/*
 * Pairs a push token with an on/off status for JSON, with Lombok getters and value equality. The
 * getter for the primitive boolean is named isPushStatus.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class PushNotificationData {
    @SerializedName("PushToken")
    private String pushToken;
    @SerializedName("PushStatus")
    private boolean pushStatus;
    public PushNotificationData(String pushToken,
                                boolean pushStatus) {
        this.pushToken = pushToken;
        this.pushStatus = pushStatus;
    }
}
