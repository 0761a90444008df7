/*
 * Applies a JSON payload to a device row and marks that device as both last authenticated and last
 * connected. The row for therapyId is resolved with getOrCreateFgDevice, its address, name and
 * installedDate are overwritten, and the row is saved before the AccountManager updates. Returns
 * Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Date;

public class UpdateTherapyRequest extends QueryResult {

    private String therapyId;
    private String statusValue;
    private String noteValue;
    private Date therapyDate;

    public UpdateTherapyRequest(String payload) {
        // The JSON keys therapyId, statusValue, noteValue and therapyDate are read into a
        // temporary instance and copied.
        UpdateTherapyRequest request = GsonFactory.createGson().fromJson(payload, UpdateTherapyRequest.class);

        this.therapyId    = request.therapyId;
        this.statusValue  = request.statusValue;
        this.noteValue    = request.noteValue;
        this.therapyDate  = request.therapyDate;
    }

    @Override
    public final Bundle getBundle() {

        DatabaseManager dbManager = DatabaseManager.getInstance();

        FgDevice fgDevice = dbManager.getOrCreateFgDevice(therapyId);
        // All three fields are assigned unconditionally, so a key missing from the JSON clears the
        // stored value.
        fgDevice.address = statusValue;
        fgDevice.name = noteValue;
        fgDevice.installedDate = therapyDate;
        dbManager.daoSession.fgDeviceDao.insertOrReplace(fgDevice);

        AccountManager.getInstance();
        AccountManager.setLastAuthenticatedFgId(therapyId);

        AccountManager.getInstance();
        AccountManager.setLastConnectedFgId(therapyId);

        return Bundle.EMPTY;
    }

}
