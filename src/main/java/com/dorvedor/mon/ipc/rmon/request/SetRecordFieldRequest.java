/*
 * Sets a device row's firmware field from the request, resolving the row through
 * getOrCreateFgDevice, saves it with insertOrReplace and returns Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

public class SetRecordFieldRequest extends QueryResult {

    private String recordId;
    private String fieldValue;

    public SetRecordFieldRequest(String recordId, String fieldValue) {
        this.recordId = recordId;
        this.fieldValue = fieldValue;
    }

    public SetRecordFieldRequest(String parameters) {
        // Parses JSON with the keys recordId and fieldValue into a temporary instance whose fields
        // are copied.
        SetRecordFieldRequest request = GsonFactory.createGson().fromJson(parameters, SetRecordFieldRequest.class);
        this.recordId = request.recordId;
        this.fieldValue = request.fieldValue;
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        FgDevice fgDevice = dbManager.getOrCreateFgDevice(recordId);
        // A null value keeps the stored firmware, but the row is still written with
        // insertOrReplace.
        if (fieldValue != null) {
            fgDevice.firmware = fieldValue;
        }
        dbManager.daoSession.fgDeviceDao.insertOrReplace(fgDevice);

        return Bundle.EMPTY;
    }
}
