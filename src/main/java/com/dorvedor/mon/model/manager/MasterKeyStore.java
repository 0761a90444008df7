/*
 * Keeps short secret strings in files in the app's files directory, encrypted with an RSA key pair
 * that lives in the Android Keystore under one fixed alias. getInstance loads the keystore into
 * the shared static field, and the static storeKey and readKey both depend on that field, so
 * getInstance has to run first, as DatabaseManager does before reading its database key. storeKey
 * creates the key pair the first time it is needed, encrypts with the public key and writes the
 * result to a file named from a base name plus an optional MAC suffix. readKey decrypts that file
 * with the private key. The master pair key helpers and forgetKeys use the same two methods with
 * the fixed master key file name.
 */
package com.dorvedor.mon.model.manager;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * <b>Description</b>
 * <p>
 * Store key in AndroidKeyStore
 */
public class MasterKeyStore {
    private static final String TAG = "d";
    private static MasterKeyStore instance;
    /**
     * Set only inside getInstance; until then storeKey and readKey have no keystore to query, and
     * readMasterPairKey catches the NullPointerException that results.
     */
    private static KeyStore keyStore;
    private String masterKeyFileName = "masterKeyFile";

    /**
     * Singleton constructor
     *
     * @return the shared instance
     */
    public static synchronized MasterKeyStore getInstance() {
        // The instance is created before the keystore is loaded, so if loading fails the instance
        // still exists and later calls do not try loading again.
        if (instance == null) {
            instance = new MasterKeyStore();
            try {
                if (null == keyStore) {

                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                }
            } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
                // Keystore unavailable
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Exception accessing Android Keystore: " + e.getClass() + " message:" + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Generate key pair
     *
     * @return key pair
     */
    private static KeyPair generateKeyPair() {
        KeyPair key = null;

        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid for five years from the moment of generation,
            // for example from a date in year Y to the same date in year Y+5.
            end.add(Calendar.YEAR, 5);
            Context context = RMONApplication.getInstance();
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                    context)
                    .setAlias("DorveDorAlias")
                    .setSubject(new X500Principal("CN=Master, O=ExampleCo"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            // With the AndroidKeyStore provider, the generated pair is saved in the keystore under
            // the alias set in the spec, so later getEntry calls for that alias find it.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    "RSA", "AndroidKeyStore");

            generator.initialize(spec);

            key = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Exception generating the key for Keystore. Exception: " + e.getClass() + " message:" + e.getMessage());
        }

        // Stays null if generation failed, and storeKey then returns false without writing
        // anything.
        return key;
    }

    public static boolean storeKey(String key, String file, String macAddress) {
        boolean result = true;

        try {
            // Returns null until a key pair has been generated, which is how the first store call
            // knows to create one.
            KeyStore.Entry entry = keyStore.getEntry("DorveDorAlias", null);

            RSAPublicKey rsaPublicKey = null;

            // Generate the RSA key pairs
            if (entry == null) {
                KeyPair keyPair = generateKeyPair();
                if (keyPair == null) {
                    return false;
                }
                rsaPublicKey = (RSAPublicKey) keyPair.getPublic();
            } else {
                // Get the public key
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                Certificate certificate = privateKeyEntry.getCertificate();
                rsaPublicKey = (RSAPublicKey) certificate.getPublicKey();
            }

            CipherOutputStream outputStream = null;

            String macSuffix = macAddress;
            // The colons are removed and an underscore is added in front: base name
            // "masterKeyFile" with MAC "AA:BB:CC" gives "masterKeyFile_AABBCC", while a null or
            // empty MAC leaves just the base name, such as "dbKeyFile".
            if (macSuffix != null && macSuffix.length() > 0) {
                macSuffix = "_" + macAddress.replace(":", "");
            } else {
                macSuffix = "";
            }

            String writeFile = RMONTools.getAppFilesDirectory()
                    + File.separator + file + macSuffix;
            RMONTools.ensureDirectory(writeFile);

            // encrypt the key using the RSA public key
            Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // With PKCS1 padding the whole string is encrypted as one RSA block, so it must fit
            // within the size limit of a single block.
            encryptCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            outputStream = new CipherOutputStream(new FileOutputStream(
                    writeFile), encryptCipher);
            try {
                // Uses the platform default charset, and readKey decodes with new String in the
                // same way, so the two match when both run on the same device.
                outputStream.write(key.getBytes());
            } finally {
                // Closing the stream finishes the cipher and writes the encrypted block. Without
                // the close, the file could end up empty or incomplete.
                outputStream.close();
            }
        } catch (NoSuchAlgorithmException | IOException | UnrecoverableEntryException | NoSuchPaddingException | InvalidKeyException | KeyStoreException e) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Exception storing the MasterPairKey: " + e.getClass() + " message:" + e.getMessage());
            result = false;
        }

        return result;
    }

    public static String readKey(String file, String macAddress) {

        // Stays empty when there is no keystore entry, no private key or no file, and also on any
        // caught error. DatabaseManager reads an empty result as "no key yet" and then creates and
        // stores a new one.
        String key = "";
        CipherInputStream cipherInputStream;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore
                    .getEntry("DorveDorAlias", null);

            if (privateKeyEntry != null) {
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                if (privateKey != null) {

                    Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    decryptCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

                    String macSuffix = macAddress;
                    if (macSuffix != null && macSuffix.length() > 0) {
                        macSuffix = "_" + macAddress.replace(":", "");
                    } else {
                        macSuffix = "";
                    }

                    String readFile = RMONTools.getAppFilesDirectory()
                            + File.separator + file + macSuffix;
                    cipherInputStream = new CipherInputStream(new FileInputStream(
                            readFile), decryptCipher);
                    StringBuilder value = new StringBuilder();
                    byte[] temp = new byte[1024];
                    int readBytes;

                    try {
                        // Reads in 1024-byte chunks until the stream returns -1 at its end, adding
                        // each decrypted chunk to the result.
                        while ((readBytes = cipherInputStream.read(temp)) != -1) {
                            value.append(new String(temp, 0, readBytes));
                        }

                        key = value.toString();
                    } finally {
                        cipherInputStream.close();
                    }
                }
            }
        } catch (FileNotFoundException f) {
            // no masterKey file, nothing to read, do nothing
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | UnrecoverableEntryException | NoSuchPaddingException | KeyStoreException e) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Exception getting the MasterPairKey: " + e);
        }

        return key;
    }

    public final boolean storeMasterPairKey(String key, String macAddress) {
        return storeKey(key, masterKeyFileName, macAddress);
    }

    public final String readMasterPairKey(String macAddress) {
        // Stays null when a NullPointerException is caught, so callers can get null here as well
        // as the empty string that readKey returns.
        String result = null;
        try {

            // Calling getInstance first makes sure the keystore has been loaded before the static
            // readKey uses it.
            MasterKeyStore readStorage = MasterKeyStore.getInstance();
            result = readStorage.readKey(masterKeyFileName, macAddress);
        } catch (NullPointerException e) {
            StringBuilder message = new StringBuilder();
            message.append(e.getMessage());
            message.append(" ,this is expected only before initialization is complete");
        }
        return result;
    }

    /**
     * Clears the stored master pair key and the session key for the given fg.
     *
     * @param macAddress - of fg whose keys are forgotten
     */
    public final void forgetKeys(String macAddress) {
        AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "Forgetting masterPairKey and sessionKey for " + macAddress);
        // Overwrites the master key file for this MAC with an encrypted empty string, so the old
        // key can no longer be read back.
        storeMasterPairKey("", macAddress);
        // Also drops the session key held by the shared ModelHolder, so neither key for the device
        // is kept.
        ModelHolder.getInstance().sessionKey = null;
    }

}
