package com.dorvedor.mon.model.local;

import a.a.a.c_2;

import java.util.Map;

/**
 * Holds one config and one DAO per table. Entities in this package reach the package-private DAOs
 * through it.
 */
public final class MonDaoSession extends c_2 {

	private final a.a.a.c.a_2 userConfig;
	private final a.a.a.c.a_2 userProfileConfig;
	private final a.a.a.c.a_2 userSettingsConfig;
	private final a.a.a.c.a_2 maskConfig;
	private final a.a.a.c.a_2 fgDeviceConfig;
	private final a.a.a.c.a_2 fgSettingsHistoryConfig;
	private final a.a.a.c.a_2 fgCapabilitiesConfig;
	private final a.a.a.c.a_2 dataSyncDatesConfig;
	private final a.a.a.c.a_2 sleepRecordConfig;
	private final a.a.a.c.a_2 therapySessionConfig;
    private final a.a.a.c.a_2 valueItemConfig;
    private final a.a.a.c.a_2 sleepEventConfig;
    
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

	public MonDaoSession(a.a.a.a.b db, a.a.a.b.d type,
			Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.c.a_2> daoConfigMap) {
		super(db);

		// Map.get returns null for an unregistered DAO class, and the chained call then throws
		// NullPointerException.
		userConfig = daoConfigMap.get(RMON_UserDao.class).a();
		userConfig.a(type);
			
		userProfileConfig = daoConfigMap.get(RMON_UserProfileDao.class).a();
		userProfileConfig.a(type);
		
		userSettingsConfig = daoConfigMap.get(RMON_UserSettingsDao.class).a();
		userSettingsConfig.a(type);
		
		maskConfig = daoConfigMap.get(RMON_MaskDao.class).a();
		maskConfig.a(type);
		
		fgDeviceConfig = daoConfigMap.get(RMON_FGDeviceDao.class).a();
		fgDeviceConfig.a(type);

		fgSettingsHistoryConfig = daoConfigMap.get(RMON_FGSettingsHistoryDao.class).a();
		fgSettingsHistoryConfig.a(type);

		fgCapabilitiesConfig = daoConfigMap.get(RMON_FGCapabilitiesDao.class).a();
		fgCapabilitiesConfig.a(type);

		dataSyncDatesConfig = daoConfigMap.get(RMON_DataSyncDatesDao.class).a();
		dataSyncDatesConfig.a(type);

		sleepRecordConfig = daoConfigMap.get(RMON_SleepRecordDao.class).a();
		sleepRecordConfig.a(type);

		therapySessionConfig = daoConfigMap.get(RMON_TherapySessionDao.class).a();
		therapySessionConfig.a(type);

        valueItemConfig = daoConfigMap.get(RMON_ValueItemDao.class).a();
        valueItemConfig.a(type);
        
        sleepEventConfig = daoConfigMap.get(RMON_SleepEventDao.class).a();
        sleepEventConfig.a(type);
        
		// DAOs are built only after every config has its type applied. Each one receives this
		// session.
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
		
		// Each entity class is paired with the DAO whose generic entity type it is. A wrong
		// pairing sends that entity to another table's mapping.
		a(UserAccount.class, userDao);
		a(UserProfile.class, userProfileDao);
		a(ProfileSettings.class, userSettingsDao);
		a(Mask.class, maskDao);
		a(FgDevice.class, fgDeviceDao);
		a(SettingsHistory.class, fgSettingsHistoryDao);
		a(FGCapabilities.class, fgCapabilitiesDao);
		a(DataSyncDate.class, dataSyncDatesDao);
		a(SleepRecord.class, sleepRecordDao);
		a(TherapySession.class, therapySessionDao);
		a(DataPoint.class, valueItemDao);
		a(SleepEvent.class, sleepEventDao);
	}

}
