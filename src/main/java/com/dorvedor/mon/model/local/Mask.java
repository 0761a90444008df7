/*
 * Stores a named mask belonging to a user profile, with its type, code, dimensions, pattern and
 * colour columns. loadOwner compares ownerKey with cachedOwnerKey and reads
 * daoSession.userProfileDao only on a mismatch, storing the result and its key together. equals
 * and hashCode compare every column plus the owner and cachedOwnerKey fields as they stand. They
 * load nothing, so they never touch the database.
 */
package com.dorvedor.mon.model.local;

public class Mask {

    Long rowKey;

    /**
     * Cached owner; it holds a value only after loadOwner has run.
     */
    private UserProfile owner;
    Long ownerKey;

    String name;
    Integer type;
    String code;
    Integer width;
    Integer height;
    String pattern;
    String colour;

    /** Used to resolve relations */
    transient MonDaoSession daoSession;

    transient RMON_MaskDao maskDao;

    /**
     * Key the cached owner was loaded for; null until the first load.
     */
    private Long cachedOwnerKey;

    /**
     * The no-argument constructor leaves every field null, including rowKey.
     */
    public Mask() {
    }

    /**
     * Sets all persisted columns. The owner cache is left empty, so the first loadOwner call reads
     * from the database.
     */
    public Mask(Long rowKey, Long ownerKey, String name, Integer type, String code,
                Integer width, Integer height, String pattern, String colour) {
        this.rowKey = rowKey;
        this.ownerKey = ownerKey;
        this.name = name;
        this.type = type;
        this.code = code;
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.colour = colour;
    }

    /**
     * Returns the cached owner when cachedOwnerKey equals ownerKey. Otherwise it requires
     * daoSession, throws DaoException if it is unset, and reloads.
     */
    private UserProfile loadOwner() {
        Long key = this.ownerKey;
        // A null cachedOwnerKey always counts as stale, so a fresh instance loads once even when
        // ownerKey is null.
        if (cachedOwnerKey == null || !cachedOwnerKey.equals(key)) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            UserProfile ownerNew = daoSession.userProfileDao.load(key);
            // Owner and key are assigned together under the lock, so readers see a matching pair.
            synchronized (this) {
                owner = ownerNew;
                cachedOwnerKey = key;
            }
        }
        return owner;
    }

    /**
     * Covers every column plus the cached owner. Because rowKey takes part, a mask with a null
     * rowKey never equals one that has a rowKey.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Mask)) {
            return false;
        }
        Mask otherMask = (Mask) other;
        Object thisRowKey = this.rowKey;
        Object otherRowKey = otherMask.rowKey;
        if (thisRowKey == null ? otherRowKey != null : !thisRowKey.equals(otherRowKey)) {
            return false;
        }
        Object thisOwnerKey = this.ownerKey;
        Object otherOwnerKey = otherMask.ownerKey;
        if (thisOwnerKey == null ? otherOwnerKey != null : !thisOwnerKey.equals(otherOwnerKey)) {
            return false;
        }
        Object thisName = this.name;
        Object otherName = otherMask.name;
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        Object thisType = this.type;
        Object otherType = otherMask.type;
        if (thisType == null ? otherType != null : !thisType.equals(otherType)) {
            return false;
        }
        Object thisCode = this.code;
        Object otherCode = otherMask.code;
        if (thisCode == null ? otherCode != null : !thisCode.equals(otherCode)) {
            return false;
        }
        Object thisWidth = this.width;
        Object otherWidth = otherMask.width;
        if (thisWidth == null ? otherWidth != null : !thisWidth.equals(otherWidth)) {
            return false;
        }
        Object thisHeight = this.height;
        Object otherHeight = otherMask.height;
        if (thisHeight == null ? otherHeight != null : !thisHeight.equals(otherHeight)) {
            return false;
        }
        Object thisPattern = this.pattern;
        Object otherPattern = otherMask.pattern;
        if (thisPattern == null ? otherPattern != null : !thisPattern.equals(otherPattern)) {
            return false;
        }
        Object thisColour = this.colour;
        Object otherColour = otherMask.colour;
        if (thisColour == null ? otherColour != null : !thisColour.equals(otherColour)) {
            return false;
        }
        // owner is read as a field, not through loadOwner. Two masks equal in every column
        // therefore differ if only one has loaded its owner.
        Object thisOwner = this.owner;
        Object otherOwner = otherMask.owner;
        if (thisOwner == null ? otherOwner != null : !thisOwner.equals(otherOwner)) {
            return false;
        }
        Object thisCachedOwnerKey = this.cachedOwnerKey;
        Object otherCachedOwnerKey = otherMask.cachedOwnerKey;
        if (thisCachedOwnerKey == null ? otherCachedOwnerKey != null : !thisCachedOwnerKey.equals(otherCachedOwnerKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields of equals in the same order, with multiplier 59 and 0 for nulls, so
        // equal masks hash alike.
        final int prime = 59;
        int result = 1;
        Object $rowKey = this.rowKey;
        result = (result * prime) + ($rowKey == null ? 0 : $rowKey.hashCode());
        Object $ownerKey = this.ownerKey;
        result = (result * prime) + ($ownerKey == null ? 0 : $ownerKey.hashCode());
        Object $name = this.name;
        result = (result * prime) + ($name == null ? 0 : $name.hashCode());
        Object $type = this.type;
        result = (result * prime) + ($type == null ? 0 : $type.hashCode());
        Object $code = this.code;
        result = (result * prime) + ($code == null ? 0 : $code.hashCode());
        Object $width = this.width;
        result = (result * prime) + ($width == null ? 0 : $width.hashCode());
        Object $height = this.height;
        result = (result * prime) + ($height == null ? 0 : $height.hashCode());
        Object $pattern = this.pattern;
        result = (result * prime) + ($pattern == null ? 0 : $pattern.hashCode());
        Object $colour = this.colour;
        result = (result * prime) + ($colour == null ? 0 : $colour.hashCode());
        Object $owner = this.owner;
        result = (result * prime) + ($owner == null ? 0 : $owner.hashCode());
        Object $cachedOwnerKey = this.cachedOwnerKey;
        result = (result * prime) + ($cachedOwnerKey == null ? 0 : $cachedOwnerKey.hashCode());
        return result;
    }
}
