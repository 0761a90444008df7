/*
 * Immutable holder of the four sub-scores for a sleep record, with value equality over all of
 * them.
 */
package com.dorvedor.mon.model.scoring;

public final class SleepScore {
    /**
     * Fixed at 0, so it never adds to a total or tells two scores apart.
     */
    final int eventScore = 0;
    final int leakScore;
    final int pressureScore;
    final int usageScore;

    public SleepScore(int usageScore, int leakScore, int pressureScore) {
        this.usageScore = usageScore;
        this.leakScore = leakScore;
        this.pressureScore = pressureScore;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SleepScore)) {
            return false;
        }
        SleepScore sleepScore = (SleepScore) obj;
        if (this.usageScore != sleepScore.usageScore) {
            return false;
        }
        if (this.leakScore != sleepScore.leakScore) {
            return false;
        }
        if (this.eventScore != sleepScore.eventScore) {
            return false;
        }
        return this.pressureScore == sleepScore.pressureScore;
    }

    @Override
    public final int hashCode() {
        // Folds usage, leak, event and pressure in equals order with multiplier 59, so equal
        // scores hash alike; overflow just wraps.
        return ((((((this.usageScore + 59) * 59) + this.leakScore) * 59) + this.eventScore) * 59) + this.pressureScore;
    }
}
