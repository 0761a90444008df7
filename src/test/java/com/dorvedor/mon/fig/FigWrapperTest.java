package com.dorvedor.mon.fig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native fig framing as the link uses it, with encryption on: a frame comes back whole under its session key, and
 *  under another key it is dropped. */
@RunWith(RobolectricTestRunner.class)
public class FigWrapperTest {
    private final List<String> decoded = new ArrayList<>();

    @After
    public void reset() {
        FigWrapper.reset();
    }

    @Test
    public void encryptedFrameRoundTripsOnlyUnderItsKey() {
        String message = "{\"jsonrpc\":\"2.0\",\"method\":\"Get\",\"id\":3,\"params\":[\"FGState\",\"SerialNumber\"]}";
        byte[] frame = FigWrapper.getEncryptedInstance("00112233445566778899aabbccddeeff").encode(message);
        assertFalse(new String(frame, StandardCharsets.ISO_8859_1).contains("SerialNumber"));

        FigWrapper fig = FigWrapper.getEncryptedInstance("00112233445566778899aabbccddeeff");
        fig.decode(Arrays.copyOf(frame, 10), decoded::add); // frames arrive in pieces
        fig.decode(Arrays.copyOfRange(frame, 10, frame.length), decoded::add);
        assertEquals(Collections.singletonList(message), decoded);

        FigWrapper.getEncryptedInstance("ffeeddccbbaa99887766554433221100").decode(frame, decoded::add);
        assertEquals(1, decoded.size());
    }
}
