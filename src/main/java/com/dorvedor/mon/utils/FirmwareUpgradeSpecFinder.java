/*
 * Picks the firmware upgrade spec that applies to a device's reported version. The spec list is
 * read from an app asset whose name ends with ".spec", parsed as JSON, and scanned in list order.
 * The first spec whose precondition matches the version wins. A read or parse failure gives null,
 * as does a version no spec matches, so callers must handle null.
 */
package com.dorvedor.mon.utils;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.model.json.FirmwareUpgradeInformation;
import com.dorvedor.mon.model.json.FirmwareUpgradeSpec;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.IOException;

public final class FirmwareUpgradeSpecFinder {

    public static FirmwareUpgradeSpec findSpecForVersion(Context context, VersionRpc versionRpc) {
        FirmwareUpgradeInformation upgradeInfo = loadUpgradeInformation(context);

        if (upgradeInfo == null) {
            return null;
        }
        // Order matters here: an earlier spec that matches the same version shadows any later one.
        for (FirmwareUpgradeSpec upgradeSpec : upgradeInfo.getFirmwareUpgradeSpecs()) {
            if (upgradeSpec.compareWithPreCondition(versionRpc)) {
                return upgradeSpec;
            }
        }
        return null;
    }

    private static FirmwareUpgradeInformation loadUpgradeInformation(Context context) {
        String fileName = "";

        try {
            fileName = RMONTools.findAssetEndingWith(context, ".spec");
            String contents = RMONTools.readAssetAsString(context, fileName);
            return GsonFactory.createGson().fromJson(contents, FirmwareUpgradeInformation.class);
        } catch (IOException e) {
            String msg = "Error reading spec file " + fileName;
        } catch (JsonParseException e) {
            String msg = "Error reading spec file " + fileName;
        }
        return null;
    }
}
