/*
 * Returns a device's stored version: the hardware text of the row found for the identifier, parsed
 * as VersionRpc, under queryResultKey; VersionUpdateRequest writes that field. A null identifier
 * returns Bundle.EMPTY, while an unknown device or a null field gives a bundle holding null.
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

public class VersionQuery extends QueryResult {

    private static final String TAG = "h";
    private final String universalId;

    public VersionQuery(String parameters) {
    universalId = parameters; }

    @Override
    public final Bundle getBundle() {
        StringBuilder builder = new StringBuilder();
        builder.append("Fg Universal Identifier:").append(universalId);
        if (universalId == null) {
            return Bundle.EMPTY;
        }

        AccountManager.getInstance();

        DatabaseManager db = DatabaseManager.getInstance();
        FgDevice fgDevice = db.findFgDevice(universalId);

        // Gson returns null for null input, so the missing-device case needs no separate branch as
        // in FirmwareUpgradeConditionQuery.
        VersionRpc versionRpc = GsonFactory.createGson().fromJson(fgDevice == null ? null : fgDevice.hardware, VersionRpc.class);

        AppLogger.logEvent(AppLogger.LogCategory.DBS, "Result from getVersionRpc query : " + versionRpc);

        Bundle bundle = new Bundle();
        bundle.putSerializable(queryResultKey, versionRpc);
        return bundle;
    }
}
