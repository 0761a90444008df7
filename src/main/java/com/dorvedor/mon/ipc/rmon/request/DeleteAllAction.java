/*
 * Wipes the local database by dropping every greenDAO table and recreating them empty, then
 * returns an empty Bundle, so all stored rows are lost.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import org.greenrobot.greendao.database.Database;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.DaoMaster;
import com.dorvedor.mon.model.manager.DatabaseManager;

public final class DeleteAllAction extends QueryResult {

    @Override
    public Bundle getBundle() {
        Database database = DatabaseManager.getInstance().daoSession.getDatabase();
        DaoMaster.dropAllTables(database);
        DaoMaster.createAllTables(database, true);

        return Bundle.EMPTY;
    }
}
