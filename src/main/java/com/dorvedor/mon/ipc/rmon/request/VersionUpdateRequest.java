/*
 * Stores a device's version JSON and values taken from it. The payload's versionJson is parsed as
 * VersionRpc, the row for recordId is resolved with getOrCreateFgDevice and marked last connected,
 * and the raw JSON goes into hardware for VersionQuery to read back. Name and model are
 * overwritten only by non-null version fields before the row is saved. Returns Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

public class VersionUpdateRequest extends QueryResult {

    private String versionJson;
    private String recordId;

    public VersionUpdateRequest(String versionJson, String recordId) {
        this.versionJson = versionJson;
        this.recordId = recordId;
    }

    public VersionUpdateRequest(String parameters) {
        VersionUpdateRequest request = GsonFactory.createGson().fromJson(parameters, VersionUpdateRequest.class);
        this.versionJson = request.versionJson;
        this.recordId = request.recordId;
    }

    @Override
    public final Bundle getBundle() {

        VersionRpc versionRpc = GsonFactory.createGson().fromJson(versionJson,
                VersionRpc.class);

        DatabaseManager dbManager = DatabaseManager.getInstance();
        FgDevice fgDevice = dbManager.getOrCreateFgDevice(recordId);

        AccountManager.getInstance();
        // Runs before the row is saved, so the last-connected id is already set when
        // insertOrReplace is called.
        AccountManager.setLastConnectedFgId(recordId);

        fgDevice.hardware = versionJson;
        if (versionRpc.getFgSoftwareVersion() != null) {
            fgDevice.name = versionRpc.getFgSoftwareVersion();
        }
        if (versionRpc.getFgUniversalIdentifier() != null) {
            fgDevice.model = versionRpc.getFgUniversalIdentifier();
        }
        dbManager.daoSession.fgDeviceDao.insertOrReplace(fgDevice);

        return Bundle.EMPTY;
    }

}
