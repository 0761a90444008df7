/*
 * Holds one logged sample, a float pressure at an int sampleTime, that belongs to a TherapySession
 * as either a leak value or an ipap value. TherapySession.addValues calls attachToLeakSession or
 * attachToIpapSession to copy the session's sessionId into the matching key fields before the
 * points are inserted. TherapySession.delete then calls delete on each point. equals and hashCode
 * cover the id, sample and key fields, but not the held TherapySession references.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.DaoException;

public class DataPoint {
    public float pressure;
    public int sampleTime;
    /**
     * attachToLeakSession sets leakSessionKey and leakSessionId to the same value, and
     * attachToIpapSession does the same for the ipap pair. The five-argument constructor sets only
     * the keys, so a point built that way differs in equals from an attached copy.
     */
    Long leakSessionKey;
    Long pointId;
    Long ipapSessionKey;
    private Long leakSessionId;
    private TherapySession leakSession;
    private Long ipapSessionId;
    private TherapySession ipapSession;
    /**
     * Both are transient and neither constructor sets them; delete needs pointDao.
     */
    transient MonDaoSession daoSession;
    transient RMON_ValueItemDao pointDao;

    public DataPoint() {
    }

    public DataPoint(Long pointId, float pressure, int sampleTime, Long leakSessionKey, Long ipapSessionKey) {
        this.pointId = pointId;
        this.pressure = pressure;
        this.sampleTime = sampleTime;
        this.leakSessionKey = leakSessionKey;
        this.ipapSessionKey = ipapSessionKey;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DataPoint)) {
            return false;
        }
        DataPoint other = (DataPoint) object;
        // Every field must match, so two points with the same pointId but a different pressure are
        // unequal.
        Long pointId = this.pointId;
        Long otherPointId = other.pointId;
        if (pointId == null ? otherPointId != null : !pointId.equals(otherPointId)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f. This matches the
        // bit comparison that hashCode makes through Float.floatToIntBits.
        if (Float.compare(this.pressure, other.pressure) != 0) {
            return false;
        }
        if (this.sampleTime != other.sampleTime) {
            return false;
        }
        Long leakSessionKey = this.leakSessionKey;
        Long otherLeakSessionKey = other.leakSessionKey;
        if (leakSessionKey == null ? otherLeakSessionKey != null : !leakSessionKey.equals(otherLeakSessionKey)) {
            return false;
        }
        Long ipapSessionKey = this.ipapSessionKey;
        Long otherIpapSessionKey = other.ipapSessionKey;
        if (ipapSessionKey == null ? otherIpapSessionKey != null : !ipapSessionKey.equals(otherIpapSessionKey)) {
            return false;
        }
        Long leakSessionId = this.leakSessionId;
        Long otherLeakSessionId = other.leakSessionId;
        if (leakSessionId == null ? otherLeakSessionId != null : !leakSessionId.equals(otherLeakSessionId)) {
            return false;
        }
        Long ipapSessionId = this.ipapSessionId;
        Long otherIpapSessionId = other.ipapSessionId;
        return !(ipapSessionId == null ? otherIpapSessionId != null : !ipapSessionId.equals(otherIpapSessionId));
    }

    @Override
    public int hashCode() {
        Long pointId = this.pointId;
        // The hash starts at 59 and folds in each field by multiplying by 59, with null adding 0.
        // For pointId 3L (Long hash 3) the first step gives 62.
        int result = 59 + (pointId == null ? 0 : pointId.hashCode());
        result = (result * 59 + Float.floatToIntBits(this.pressure)) * 59 + this.sampleTime;
        Long leakSessionKey = this.leakSessionKey;
        result = result * 59 + (leakSessionKey == null ? 0 : leakSessionKey.hashCode());
        Long ipapSessionKey = this.ipapSessionKey;
        result = result * 59 + (ipapSessionKey == null ? 0 : ipapSessionKey.hashCode());
        Long leakSessionId = this.leakSessionId;
        result = result * 59 + (leakSessionId == null ? 0 : leakSessionId.hashCode());
        Long ipapSessionId = this.ipapSessionId;
        return result * 59 + (ipapSessionId != null ? ipapSessionId.hashCode() : 0);
    }

    public final void attachToLeakSession(TherapySession therapySession) {
        // therapySession must be non-null, since its sessionId is read. The lock makes the
        // reference and both key copies change together for code that also synchronizes on this
        // point.
        synchronized (this) {
            this.leakSession = therapySession;
            this.leakSessionKey = therapySession.sessionId;
            this.leakSessionId = this.leakSessionKey;
        }
    }

    public final void attachToIpapSession(TherapySession therapySession) {
        synchronized (this) {
            this.ipapSession = therapySession;
            this.ipapSessionKey = therapySession.sessionId;
            this.ipapSessionId = this.ipapSessionKey;
        }
    }

    /**
     * Throws DaoException when pointDao is unset. A daoSession alone does not allow deleting.
     */
    public final void delete() {
        if (this.pointDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.pointDao.delete(this);
    }
}
