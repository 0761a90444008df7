/*
 * Writes a value into a device row's bluetoothAddress field, resolving the row through
 * getOrCreateFgDevice, saves it with insertOrReplace and returns Bundle.EMPTY.
 * FirmwareUpgradeConditionQuery later parses that same field as VersionRpc JSON.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

public class SetRecordAttributeRequest extends QueryResult {

    private String recordId;
    private String attributeValue;

    public SetRecordAttributeRequest(String recordId, String attributeValue) {
        this.recordId = recordId;
        this.attributeValue = attributeValue;
    }

    public SetRecordAttributeRequest(String parameters) {
        // Gson fills a temporary instance of this class from JSON with the keys recordId and
        // attributeValue, and its fields are then copied.
        SetRecordAttributeRequest request = GsonFactory.createGson().fromJson(parameters, SetRecordAttributeRequest.class);
        this.recordId = request.recordId;
        this.attributeValue = request.attributeValue;
    }

    @Override
    public final Bundle getBundle() {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        FgDevice fgDevice = dbManager.getOrCreateFgDevice(recordId);
        fgDevice.bluetoothAddress = attributeValue;
        dbManager.daoSession.fgDeviceDao.insertOrReplace(fgDevice);

        return Bundle.EMPTY;
    }
}
