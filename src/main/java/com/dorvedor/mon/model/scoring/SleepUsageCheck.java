package com.dorvedor.mon.model.scoring;

import com.dorvedor.mon.model.local.SleepRecord;

public final class SleepUsageCheck {
    // True when there is no record or less than one minute of use
    static boolean hasNoUsage(SleepRecord sleepRecord) {
        if (sleepRecord == null) {
            return true;
        }
        // 0.016666668 is 1/60 of an hour, so 59 seconds (about 0.0164 h) counts as no use.
        if (sleepRecord.hours() < 0.016666668f) {
            return true;
        }
        return false;
    }
}
