package com.dorvedor.mon.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a raw AES key and builds CBC ciphers with no padding, so every input length must be a
 * multiple of 16 bytes.
 */
public final class AesCipher {

    public byte[] key;

    public AesCipher(byte[] bArr) {
        this.key = bArr;
    }

    /**
     * bArr is the IV; CBC needs it to be exactly 16 bytes or init throws.
     */
    public final Cipher createCipher(byte[] bArr, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        String str = "AES/CBC/NoPadding";
        Cipher cipher = Cipher.getInstance(str);
        String str2 = "AES";
        cipher.init(mode, new SecretKeySpec(this.key, str2), new IvParameterSpec(bArr));
        return cipher;
    }
}
