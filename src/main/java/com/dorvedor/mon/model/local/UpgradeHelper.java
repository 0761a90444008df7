/*
 * Opens the database like DaoMaster.OpenHelper and, on a version upgrade, rebuilds the schema by
 * dropping every table.
 */
package com.dorvedor.mon.model.local;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

public final class UpgradeHelper extends DaoMaster.OpenHelper {

    public UpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public final void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public final void onUpgrade(Database db, int oldVersion, int newVersion) {
        new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion);
        if (newVersion <= 100) {
            // Dropping first lets super.onCreate recreate the tables without IF NOT EXISTS; stored
            // data is lost, not migrated.
            DaoMaster.dropAllTables(db);
            super.onCreate(db);
        }
    }
}
