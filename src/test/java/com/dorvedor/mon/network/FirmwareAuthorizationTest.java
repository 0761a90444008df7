package com.dorvedor.mon.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorvedor.host.ServerStandIn;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.model.json.AuthorizationResponse;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.utils.tools.RMONTools;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud's firmware authorization as the upgrade asks for it (AccountManager.authorize, the cloud client). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAuthorizationTest {
    private static final String PACKAGE = "fg_upgrade_SW1.1.0.0.0.1.bin"; // the package the app carries, with its spec's hash
    private static final String HASH = "920898e244aa0fc9bab274b40f17d4717bbd6b4b3d05901e611364f1577932d3";

    @Test
    public void aKnownDeviceGetsTheKeyedHashOfItsIdAndThePackage() throws Exception {
        byte[] secret = "device-secret-1".getBytes(StandardCharsets.UTF_8);
        ServerStandIn.addDevice("FG-0001", secret);
        RmonResponse<AuthorizationResponse> answer = AccountManager.getInstance().authorize("FG-0001", PACKAGE);
        assertEquals(PACKAGE, answer.content.getFirmware().getPackageIdentifier());
        assertEquals("FG-0001", answer.content.getFlowGenerator().getIdentificationProfiles().getProduct().getUniversalIdentifier());
        String hex = RMONTools.decodeBase64ToHex(answer.content.getFirmware().getAuthorization()); // as the upgrade sends it
        assertEquals(hex(ServerStandIn.authorization(secret, "FG-0001", HASH)), hex);
    }

    @Test
    public void anUnknownDeviceOrPackageIsAnError() throws Exception {
        ServerStandIn.addDevice("FG-0002", new byte[] {1, 2, 3});
        for (String[] ask : new String[][] {{"FG-9999", PACKAGE}, {"FG-0002", "other.bin"}}) {
            RmonResponse<AuthorizationResponse> answer = AccountManager.getInstance().authorize(ask[0], ask[1]);
            assertFalse(answer.successful);
            assertNull(answer.content);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
