/*
 * Sets a device row's address field from nameValue and saves it with insertOrReplace;
 * UpdateTherapyRequest writes the same field. Returns Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

public class SetRecordNameRequest extends QueryResult {

    private String recordId;
    private String nameValue;

    public SetRecordNameRequest(String recordId, String nameValue) {
        this.recordId = recordId;
        this.nameValue = nameValue;
    }

    public SetRecordNameRequest(String parameters) {
        // The JSON keys recordId and nameValue are read into a temporary instance and copied.
        SetRecordNameRequest request = GsonFactory.createGson().fromJson(parameters, SetRecordNameRequest.class);
        this.recordId = request.recordId;
        this.nameValue = request.nameValue;
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        FgDevice fgDevice = dbManager.getOrCreateFgDevice(recordId);
        // Unlike SetRecordFieldRequest there is no null check, so a null nameValue clears the
        // stored address.
        fgDevice.address = nameValue;
        dbManager.daoSession.fgDeviceDao.insertOrReplace(fgDevice);

        return Bundle.EMPTY;
    }
}
