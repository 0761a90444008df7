/*
 * Builds a fresh AES/CBC cipher without padding on each call, from the key held in the public key
 * field and a caller-supplied IV and mode.
 */
package com.dorvedor.mon.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    public byte[] key;

    public AesCipher(byte[] key) {
        this.key = key;
    }

    /**
     * iv is the IV; CBC needs it to be exactly 16 bytes or init throws.
     */
    public final Cipher createCipher(byte[] iv, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // NoPadding means data fed to the returned cipher must be a multiple of 16 bytes; a key
        // that is not 16, 24 or 32 bytes makes init throw.
        cipher.init(mode, new SecretKeySpec(this.key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
