package com.dorvedor.mon.fig;

import android.util.Log;

import com.dorvedor.mon.crypto.AesCipher;
import com.dorvedor.mon.crypto.TextCodec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains helper methods to interact with the native fig library.
 */
public class FigWrapper
{
    /**
     * Transport type that both the encrypted and the unencrypted instance pass to the native
     * initialise.
     */
    private static final int NCP_OVER_SERIAL = 0;

    private static final LogLevel FIG_LOG_LEVEL_DEFAULT = LogLevel.OFF;

    /**
     * There is one instance per encryption mode, and each is initialised natively only once, when
     * it is first created.
     */
    private static FigWrapper encryptedInstance;
    private static FigWrapper unencryptedInstance;

    private LogListener logListener = null;

    private long nativeHandle;
    private DecodeCallback decodeCallback;
    private AesCipher encrypter;
    private SecureRandom random = new SecureRandom();

    /**
     * Defines the Callback required after a fig decode.
     */
    public interface DecodeCallback
    {
        /**
         * Implement this to provide a way for users of FigWrapper to retrieve the
         * message once it has been decoded.
         * @param message decoded message
         */
        void onDecoded(String message);
    }

    public interface LogListener
    {
        /**
         * Get log callbacks from the fig.
         */
        void onLog(String message);
    }

    public enum LogLevel
    {
        /**
         * The native code receives these explicit values, not Enum.ordinal(). OFF is -1, so it
         * sits below DEBUG.
         */
        OFF(-1),
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        MAX(4);

        int level;

        private LogLevel(final int level)
        {
            this.level = level;
        }

        public final int getFigLogLevelOrdinal()
        {
            return this.level;
        }
    }

    static
    {
        // Loaded when the class is initialised. If the library is missing, UnsatisfiedLinkError is
        // thrown and no native method can be called.
        System.loadLibrary("figlib");
    }

    private FigWrapper()
    {
    }

    public void setLogListener(LogListener listener)
    {
        logListener = listener;
    }

    /**
     * Unencrypted Fig instance. Defaults to a Log level of OFF.
     *
     * @return FigWrapper object.
     */
    public static synchronized FigWrapper getInstance()
    {
        return getUnencryptedInstance(FIG_LOG_LEVEL_DEFAULT);
    }

    /**
     * Unencrypted Fig instance with specified Log level.
     *
     * @return FigWrapper object.
     */
    public static synchronized FigWrapper getUnencryptedInstance(LogLevel logLevel)
    {
        // The log level is applied only when the instance is created. Later calls return the
        // existing instance and ignore logLevel.
        if (unencryptedInstance == null)
        {
            unencryptedInstance = new FigWrapper();
            unencryptedInstance.initialise(NCP_OVER_SERIAL, false, logLevel.getFigLogLevelOrdinal());
        }
        return unencryptedInstance;
    }

    /**
     * Encrypted Fig instance. Defaults to a Log level of OFF.
     * Key will be converted to byte[] and passed through to getEncryptedInstance(byte[], LogLevel)
     *
     * @param key key as text
     * @return FigWrapper object.
     */
    public static synchronized FigWrapper getEncryptedInstance(String key)
    {
        return getEncryptedInstance(key, FIG_LOG_LEVEL_DEFAULT);
    }

    /**
     * Encrypted Fig instance with specified Log level.
     * Key will be converted to byte[] and passed through to getEncryptedInstance(byte[], LogLevel)
     *
     * @param key key as text
     * @return FigWrapper object.
     */
    public static synchronized FigWrapper getEncryptedInstance(String key, LogLevel logLevel)
    {
        return getEncryptedInstance(TextCodec.toBytes(key), logLevel);
    }

    /**
     * Encrypted Fig instance. Defaults to a Log level of OFF.
     *
     * @param key key bytes
     * @return FigWrapper object
     */
    public static synchronized FigWrapper getEncryptedInstance(byte[] key)
    {
        return getEncryptedInstance(key, FIG_LOG_LEVEL_DEFAULT);
    }

    /**
     * Encrypted Fig instance with specified Log level.
     * An existing instance only gets the new key.
     *
     * @param key key bytes
     * @return FigWrapper object
     */
    public static synchronized FigWrapper getEncryptedInstance(byte[] key, LogLevel logLevel)
    {
        // On later calls only the cipher key is replaced. The native side is not re-initialised,
        // and logLevel is ignored.
        if (encryptedInstance == null)
        {
            encryptedInstance = new FigWrapper();
            encryptedInstance.encrypter = new AesCipher(key);
            encryptedInstance.initialise(NCP_OVER_SERIAL, true, logLevel.getFigLogLevelOrdinal());
        }
        else
            encryptedInstance.encrypter.key = key;
        return encryptedInstance;
    }

    /**
     * Drops both references only. Nothing native is called, and the next getter creates and
     * initialises a fresh instance.
     */
    public static synchronized void reset()
    {
        unencryptedInstance = null;
        encryptedInstance = null;
    }

    /**
     * Encodes the given data through the native fig.
     */
    public byte[] encode(String dataToEncode)
    {
        return nativeEncode(dataToEncode);
    }

    /**
     * Passes data to the native fig for decoding.
     * Decoded messages are delivered to the callback through callBack(String).
     */
    public void decode(byte[] dataToDecode, DecodeCallback callback)
    {
        // A single callback field is shared across calls. A later decode replaces it, so messages
        // delivered afterwards go to the newest callback.
        decodeCallback = callback;
        // The return value is ignored; decoded messages arrive through callBack instead.
        nativeDecode(dataToDecode);
    }

    /**
     * Called from the native library with a decoded message.
     */
    public void callBack(String message)
    {
        // Messages that arrive before any decode call are dropped.
        if(decodeCallback != null) {
            decodeCallback.onDecoded(message);
        }
    }

    /**
     * Unmanaged way to access the fig and ncp properties.
     */
    public native void initialise(int transportType, boolean encryption, int logLevel);

    /**
     * Unmanaged way to access the fig and ncp properties.
     */
    public native byte[] nativeEncode(String dataToEncode);

    /**
     * Unmanaged way to access the fig and ncp properties.
     */
    public native byte[] nativeDecode(byte[] dataToDecode);

    /**
     * Unmanaged way to access the fig and ncp properties.
     */
    public native byte[] pullTxData();

    /**
     * Output is the 16-byte random IV followed by the ciphertext. For example, 32 bytes of
     * ciphertext give 48 bytes in total. This needs an encrypter, which only the encrypted
     * instance has.
     */
    public byte[] encrypt(byte[] message) throws Exception
    {
        byte[] iv = new byte[16];
        random.nextBytes(iv);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(iv);
        outputStream.write(encrypter.createCipher(iv, Cipher.ENCRYPT_MODE).doFinal(message));

        return outputStream.toByteArray();
    }

    /**
     * The IV is passed separately, so callers split off the first 16 bytes of encrypt's output
     * before calling this.
     */
    public byte[] decrypt(byte[] encryptedMessage, byte[] initialisationVector) throws Exception
    {
        return this.encrypter.createCipher(initialisationVector, Cipher.DECRYPT_MODE).doFinal(encryptedMessage);
    }

    /**
     * A negative length throws NegativeArraySizeException, and zero returns an empty array.
     */
    public byte[] generateRandomData(int length)
    {
        byte[] buffer = new byte[length];
        random.nextBytes(buffer);
        return buffer;
    }

    /**
     * Returns the 32-byte SHA-256 digest, or null if the algorithm is unavailable.
     */
    public byte[] hash(byte[] data)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(data);
        }
        catch (NoSuchAlgorithmException e) {
            Log.e(this.getClass().getSimpleName(), "SHA-256 algorithm not found.");
            return null;
        }
    }

    /**
     * Returns null on a JCA failure. A null or empty key makes SecretKeySpec throw
     * IllegalArgumentException, which this method does not catch.
     */
    public byte[] hmac(byte[] key, byte[] data) {
        SecretKeySpec ks = new SecretKeySpec(key, "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(ks);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e(this.getClass().getSimpleName(), "Hmac256 error.", e);
        }
        return  null;
    }

    /**
     * Called with native log output. Messages are dropped while no listener is set.
     */
    public void figLogCallback(String msg)
    {
        if (logListener != null)
        {
            logListener.onLog(msg);
        }
    }
}
