/*
 * Builds one DAO per table for a single session. For each table it copies the shared DaoConfig
 * from the map DaoMaster filled, gives the copy its own identity scope of the requested type,
 * constructs the DAO on that copy and registers the DAO under its entity class. Because the
 * configs are cloned, entity caches are not shared between sessions. The map must hold an entry
 * for every DAO class read here, or the constructor fails.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public final class MonDaoSession extends AbstractDaoSession {

	/**
	 * Per-session copies of the shared configs; each owns the identity scope its DAO uses to cache
	 * loaded entities.
	 */
	private final DaoConfig userConfig;
	private final DaoConfig userProfileConfig;
	private final DaoConfig userSettingsConfig;
	private final DaoConfig maskConfig;
	private final DaoConfig fgDeviceConfig;
	private final DaoConfig fgSettingsHistoryConfig;
	private final DaoConfig fgCapabilitiesConfig;
	private final DaoConfig dataSyncDatesConfig;
	private final DaoConfig sleepRecordConfig;
	private final DaoConfig therapySessionConfig;
    private final DaoConfig valueItemConfig;
    private final DaoConfig sleepEventConfig;
    
	/**
	 * DAOs such as RMON_UserProfileDao read these fields when they attach entities, so each field
	 * is assigned in the constructor before any entity can be loaded.
	 */
	public final RMON_UserDao userDao;
	final RMON_UserProfileDao userProfileDao;
	final RMON_UserSettingsDao userSettingsDao;
	final RMON_MaskDao maskDao;
	public final RMON_FGDeviceDao fgDeviceDao;
	public final RMON_FGSettingsHistoryDao fgSettingsHistoryDao;
	public final RMON_FGCapabilitiesDao fgCapabilitiesDao;
	public final RMON_DataSyncDatesDao dataSyncDatesDao;
	public final RMON_SleepRecordDao sleepRecordDao;
	public final RMON_TherapySessionDao therapySessionDao;
    final RMON_ValueItemDao valueItemDao;
    final RMON_SleepEventDao sleepEventDao;

	public MonDaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning gives this session its own config, so initIdentityScope does not change the
		// entry other sessions copy from. If the map has no entry, get returns null and clone
		// throws NullPointerException.
		userConfig = daoConfigMap.get(RMON_UserDao.class).clone();
		userConfig.initIdentityScope(type);
			
		userProfileConfig = daoConfigMap.get(RMON_UserProfileDao.class).clone();
		userProfileConfig.initIdentityScope(type);
		
		userSettingsConfig = daoConfigMap.get(RMON_UserSettingsDao.class).clone();
		userSettingsConfig.initIdentityScope(type);
		
		maskConfig = daoConfigMap.get(RMON_MaskDao.class).clone();
		maskConfig.initIdentityScope(type);
		
		fgDeviceConfig = daoConfigMap.get(RMON_FGDeviceDao.class).clone();
		fgDeviceConfig.initIdentityScope(type);

		fgSettingsHistoryConfig = daoConfigMap.get(RMON_FGSettingsHistoryDao.class).clone();
		fgSettingsHistoryConfig.initIdentityScope(type);

		fgCapabilitiesConfig = daoConfigMap.get(RMON_FGCapabilitiesDao.class).clone();
		fgCapabilitiesConfig.initIdentityScope(type);

		dataSyncDatesConfig = daoConfigMap.get(RMON_DataSyncDatesDao.class).clone();
		dataSyncDatesConfig.initIdentityScope(type);

		sleepRecordConfig = daoConfigMap.get(RMON_SleepRecordDao.class).clone();
		sleepRecordConfig.initIdentityScope(type);

		therapySessionConfig = daoConfigMap.get(RMON_TherapySessionDao.class).clone();
		therapySessionConfig.initIdentityScope(type);

        valueItemConfig = daoConfigMap.get(RMON_ValueItemDao.class).clone();
        valueItemConfig.initIdentityScope(type);
        
        sleepEventConfig = daoConfigMap.get(RMON_SleepEventDao.class).clone();
        sleepEventConfig.initIdentityScope(type);
        
		// DAOs are built only after every config has its scope, since each DAO constructor reads
		// its config.
		userDao = new RMON_UserDao(userConfig, this);
		userProfileDao = new RMON_UserProfileDao(userProfileConfig, this);
		userSettingsDao = new RMON_UserSettingsDao(userSettingsConfig, this);
		maskDao = new RMON_MaskDao(maskConfig, this);
		fgDeviceDao = new RMON_FGDeviceDao(fgDeviceConfig, this);
		fgSettingsHistoryDao = new RMON_FGSettingsHistoryDao(fgSettingsHistoryConfig, this);
		fgCapabilitiesDao = new RMON_FGCapabilitiesDao(fgCapabilitiesConfig, this);
		dataSyncDatesDao = new RMON_DataSyncDatesDao(dataSyncDatesConfig, this);
		sleepRecordDao = new RMON_SleepRecordDao(sleepRecordConfig, this);
		therapySessionDao = new RMON_TherapySessionDao(therapySessionConfig, this);
		valueItemDao = new RMON_ValueItemDao(valueItemConfig, this);
		sleepEventDao = new RMON_SleepEventDao(sleepEventConfig, this);
		
		// Maps each entity class to its DAO so that the generic session methods taking an entity
		// or a class can find the right DAO; registering the same class again would replace the
		// earlier DAO.
		registerDao(UserAccount.class, userDao);
		registerDao(UserProfile.class, userProfileDao);
		registerDao(ProfileSettings.class, userSettingsDao);
		registerDao(Mask.class, maskDao);
		registerDao(FgDevice.class, fgDeviceDao);
		registerDao(SettingsHistory.class, fgSettingsHistoryDao);
		registerDao(FGCapabilities.class, fgCapabilitiesDao);
		registerDao(DataSyncDate.class, dataSyncDatesDao);
		registerDao(SleepRecord.class, sleepRecordDao);
		registerDao(TherapySession.class, therapySessionDao);
		registerDao(DataPoint.class, valueItemDao);
		registerDao(SleepEvent.class, sleepEventDao);
	}

}
