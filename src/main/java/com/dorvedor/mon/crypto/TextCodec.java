package com.dorvedor.mon.crypto;

/**
 * Turns key text from the device into key bytes. The device sends binary values as hexadecimal
 * text (see the firmware authorization, converted to hex before it is sent), so two hex digits
 * give one byte: "00ff10" gives {0x00, (byte) 0xff, 0x10}.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /**
     * A null text gives null. Text of odd length or with a non-hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Key text must have an even number of hex digits");
        }
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int high = Character.digit(text.charAt(i), 16);
            int low = Character.digit(text.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Key text is not hexadecimal");
            }
            bytes[i / 2] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
