package com.dorvedor.mon.model.json;

import com.c.a.a.c;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class PushNotificationData {
    @c(a = "PushToken")
    private String pushToken;
    @c(a = "PushStatus")
    private boolean pushStatus;
    /**
     * Equality covers both fields, so the same token with a different status counts as unequal.
     */
    public PushNotificationData(String pushToken,
                                boolean pushStatus) {
        this.pushToken = pushToken;
        this.pushStatus = pushStatus;
    }
}
