/*
 * Holds a login account with a username, password, display name and email, linked to one
 * UserProfile. setProfile links a profile by copying its profileKey into accountId. getProfile
 * loads the profile whose key equals accountId through daoSession and caches it, with profileId
 * recording the key it was loaded for. equals and hashCode also include the cached profile.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.DaoException;

public class UserAccount {
    String username;
    public String displayName;
    public String email;
    /**
     * profileId records which accountId the cached profile was loaded for; a mismatch with
     * accountId triggers a reload.
     */
    private Long profileId;
    String password;
    private UserProfile profile;
    Long accountId;
    /**
     * These fields are transient and no constructor sets them. getProfile needs daoSession
     * whenever a load is due.
     */
    transient MonDaoSession daoSession;
    transient RMON_UserDao userDao;

    public UserAccount() {
    }

    /**
     * Only the username is set here; accountId stays null, so getProfile would load with a null
     * key.
     */
    public UserAccount(String username) {
        this.username = username;
    }

    public UserAccount(String username, String displayName, String email, String password, Long accountId) {
        this.username = username;
        this.displayName = displayName;
        this.email = email;
        this.password = password;
        this.accountId = accountId;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof UserAccount)) {
            return false;
        }
        UserAccount other = (UserAccount) object;
        String username = this.username;
        String otherUsername = other.username;
        if (username == null ? otherUsername != null : !username.equals(otherUsername)) {
            return false;
        }
        String displayName = this.displayName;
        String otherDisplayName = other.displayName;
        if (displayName == null ? otherDisplayName != null : !displayName.equals(otherDisplayName)) {
            return false;
        }
        String email = this.email;
        String otherEmail = other.email;
        if (email == null ? otherEmail != null : !email.equals(otherEmail)) {
            return false;
        }
        String password = this.password;
        String otherPassword = other.password;
        if (password == null ? otherPassword != null : !password.equals(otherPassword)) {
            return false;
        }
        Long accountId = this.accountId;
        Long otherAccountId = other.accountId;
        if (accountId == null ? otherAccountId != null : !accountId.equals(otherAccountId)) {
            return false;
        }
        UserProfile userProfile = this.profile;
        UserProfile otherUserProfile = other.profile;
        // The cached profile is compared with UserProfile.equals. Two accounts for the same row
        // therefore differ if only one has loaded its profile, and the comparison also reaches the
        // profile's own cached settings and masks.
        if (userProfile == null ? otherUserProfile != null : !userProfile.equals(otherUserProfile)) {
            return false;
        }
        Long profileId = this.profileId;
        Long otherProfileId = other.profileId;
        return !(profileId == null ? otherProfileId != null : !profileId.equals(otherProfileId));
    }

    @Override
    public int hashCode() {
        String username = this.username;
        int result = 59 + (username == null ? 0 : username.hashCode());
        String displayName = this.displayName;
        result = result * 59 + (displayName == null ? 0 : displayName.hashCode());
        String email = this.email;
        result = result * 59 + (email == null ? 0 : email.hashCode());
        String password = this.password;
        result = result * 59 + (password == null ? 0 : password.hashCode());
        Long accountId = this.accountId;
        result = result * 59 + (accountId == null ? 0 : accountId.hashCode());
        UserProfile userProfile = this.profile;
        result = result * 59 + (userProfile == null ? 0 : userProfile.hashCode());
        Long profileId = this.profileId;
        return result * 59 + (profileId != null ? profileId.hashCode() : 0);
    }

    private UserProfile getProfile() {
        Long key = this.accountId;
        // Reloads when nothing has been loaded or accountId has changed since the last load. With
        // profileId 4 and accountId 7, the profile keyed 7 is fetched and profileId becomes 7. A
        // matching pair returns the cache without touching daoSession.
        if (this.profileId == null || !this.profileId.equals(key)) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserProfile userProfile = monDaoSession.userProfileDao.load(key);
            // The load result replaces the cache under the lock without a recheck, and profileId
            // takes the key that was read before the load.
            synchronized (this) {
                this.profile = userProfile;
                this.profileId = key;
            }
        }
        return this.profile;
    }

    public final void setProfile(UserProfile userProfile) {
        synchronized (this) {
            this.profile = userProfile;
            // The account takes the profile's key as its own accountId. A null profile throws
            // NullPointerException here, after profile has already been set to null.
            this.accountId = userProfile.profileKey;
            this.profileId = this.accountId;
        }
    }
}
