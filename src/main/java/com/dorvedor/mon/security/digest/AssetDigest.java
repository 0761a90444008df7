/*
 * Computes the SHA-256 digest of a packaged asset and returns it as a hex string from RMONTools.
 * The stream is read in 16 KB chunks, so the asset is never held whole in memory.
 */
package com.dorvedor.mon.security.digest;

import android.content.Context;

import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AssetDigest {
    public static String computeAssetDigest(Context context, String assetFileName) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[16384];
        InputStream inputStream = context.getResources().getAssets().open(assetFileName);
        while (true) {
            String bytesToHexString;
            try {
                // Each read feeds only the bytes actually read, and -1 ends the loop. An empty
                // asset yields the digest of no input.
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read != -1) {
                    digest.update(buffer, 0, read);
                    continue;
                }
                bytesToHexString = RMONTools.bytesToHexString(digest.digest());
            } catch (Throwable th) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            inputStream.close();
            return bytesToHexString;
        }
    }
}
