/*
 * Looks up a device by identifier and returns its bluetoothAddress text parsed as VersionRpc under
 * queryResultKey; SetRecordAttributeRequest is the request here that writes that field. A null
 * identifier returns Bundle.EMPTY, while an unknown device returns a bundle holding null.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

public class FirmwareUpgradeConditionQuery extends QueryResult {

    private static final String TAG = "g";
    private final String universalId;

    public FirmwareUpgradeConditionQuery(String parameters) {
        this.universalId = parameters;
    }

    @Override
    public final Bundle getBundle() {
        StringBuilder logDialog = new StringBuilder();
        logDialog.append("Fg Universal Identifier: ").append(universalId);

        if (universalId == null) {
            return Bundle.EMPTY;
        }

        AccountManager.getInstance();

        DatabaseManager db = DatabaseManager.getInstance();
        // May return null for an unknown identifier, which the branch below handles.
        FgDevice fgDevice = db.findFgDevice(universalId);

        VersionRpc versionRpc;
        if (fgDevice == null) {
            versionRpc = null;
        } else {
            // If the stored text is null, Gson returns null here as well, so the bundle then holds
            // null.
            versionRpc = GsonFactory.createGson().fromJson(fgDevice.bluetoothAddress, VersionRpc.class);
        }

        AppLogger.logEvent(AppLogger.LogCategory.DBS, "Result from GET_FIRMWARE_UPGRADE_POST_CONDITION query : " + versionRpc);

        Bundle bundle = new Bundle();
        bundle.putSerializable(queryResultKey, versionRpc);
        return bundle;
    }
}
