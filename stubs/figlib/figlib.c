/*
 * Stand-in for the app's native fig library (not in the first commit): this framing is the
 * stand-in's own, not the real device protocol.
 *
 * Frame:   0xA5 | flags (bit 0: encrypted) | payload length (2 bytes, big-endian) | payload
 *          | CRC-16/CCITT-FALSE over flags, length and payload (2 bytes, big-endian)
 * Plain payload:     the message as UTF-8.
 * Encrypted payload: IV (16) | ciphertext | hmac(key, IV | ciphertext) (32), where IV | ciphertext is
 *          FigWrapper.encrypt() of: message length (2 bytes, big-endian) | UTF-8 message | random
 *          padding from generateRandomData() up to a multiple of 16 (AES/CBC/NoPadding).
 * The crypto is FigWrapper's own Java helpers, called through JNI. The native state sits behind
 * FigWrapper.nativeHandle and is never freed (FigWrapper.reset() calls nothing native).
 * Decoding on one instance is not thread-safe; callers decode on a single-thread executor.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIG_START 0xA5
#define FIG_FLAG_ENCRYPTED 0x01
#define FIG_HEADER 4
#define FIG_TRAILER 2
#define FIG_MAX_PAYLOAD 0xFFFF
#define FIG_IV 16
#define FIG_BLOCK 16
#define FIG_DIGEST 32

/* FigWrapper.LogLevel values; OFF (-1) turns logging off. */
enum { FIG_DEBUG = 0, FIG_INFO = 1, FIG_WARNING = 2, FIG_ERROR = 3 };

typedef struct {
    int encryption;
    int logLevel;
    unsigned char *rx;
    size_t rxLen;
    size_t rxCap;
} FigState;

static jfieldID handleField(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "nativeHandle", "J");
}

static void throwNew(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

static FigState *getState(JNIEnv *env, jobject self)
{
    FigState *st = (FigState *)(intptr_t)(*env)->GetLongField(env, self, handleField(env, self));
    if (st == NULL)
        throwNew(env, "java/lang/IllegalStateException", "fig not initialised");
    return st;
}

static void figLog(JNIEnv *env, jobject self, FigState *st, int level, const char *fmt, ...)
{
    char buf[256];
    va_list ap;
    if (st->logLevel < 0 || level < st->logLevel || (*env)->ExceptionCheck(env))
        return;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "figLogCallback", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, buf);
    if (m != NULL && s != NULL)
        (*env)->CallVoidMethod(env, self, m, s);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env); /* a failing log listener must not break the framing */
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static uint16_t crc16(const unsigned char *p, size_t n)
{
    uint16_t crc = 0xFFFF;
    while (n--) {
        crc ^= (uint16_t)(*p++) << 8;
        for (int i = 0; i < 8; i++)
            crc = (crc & 0x8000) ? (uint16_t)((crc << 1) ^ 0x1021) : (uint16_t)(crc << 1);
    }
    return crc;
}

static jbyteArray newBytes(JNIEnv *env, const unsigned char *p, jsize n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL && n > 0)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

/* Calls a FigWrapper helper returning byte[]; NULL with the Java exception left pending. */
static jbyteArray callBytes(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    jbyteArray r = NULL;
    va_list ap;
    if (m == NULL)
        return NULL;
    va_start(ap, sig);
    r = (jbyteArray)(*env)->CallObjectMethodV(env, self, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return r;
}

/* FigWrapper.hmac(encrypter.key, data): keyed, so a peer with another key drops the frame. */
static jbyteArray mac(JNIEnv *env, jobject self, jbyteArray data)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID f = (*env)->GetFieldID(env, cls, "encrypter", "Lcom/dorvedor/mon/crypto/AesCipher;");
    jobject cipher = f != NULL ? (*env)->GetObjectField(env, self, f) : NULL;
    if (cipher == NULL)
        return NULL;
    jfieldID k = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, cipher), "key", "[B");
    jobject key = k != NULL ? (*env)->GetObjectField(env, cipher, k) : NULL;
    if (key == NULL)
        return NULL;
    return callBytes(env, self, "hmac", "([B[B)[B", key, data);
}

/* Real UTF-8 both ways (JNI's own string functions use modified UTF-8). */
static jbyteArray toUtf8(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (m == NULL || cs == NULL)
        return NULL;
    jbyteArray r = (jbyteArray)(*env)->CallObjectMethod(env, s, m, cs);
    return (*env)->ExceptionCheck(env) ? NULL : r;
}

static jstring fromUtf8(JNIEnv *env, const unsigned char *p, jsize n)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray a = newBytes(env, p, n);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (m == NULL || a == NULL || cs == NULL)
        return NULL;
    return (jstring)(*env)->NewObject(env, cls, m, a, cs);
}

/* IV | ciphertext | digest for the message bytes utf[0..n). */
static jbyteArray seal(JNIEnv *env, jobject self, jbyteArray utf, jsize n)
{
    jsize plainLen = (2 + (n & 0xFFFF) + FIG_BLOCK - 1) / FIG_BLOCK * FIG_BLOCK;
    if (n > 0xFFFF || FIG_IV + plainLen + FIG_DIGEST > FIG_MAX_PAYLOAD) {
        throwNew(env, "java/lang/IllegalArgumentException", "message too long for one fig frame");
        return NULL;
    }
    jbyteArray pad = callBytes(env, self, "generateRandomData", "(I)[B", (jint)(plainLen - 2 - n));
    if (pad == NULL)
        return NULL;
    unsigned char *plain = malloc((size_t)plainLen);
    if (plain == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "fig");
        return NULL;
    }
    plain[0] = (unsigned char)(n >> 8);
    plain[1] = (unsigned char)n;
    (*env)->GetByteArrayRegion(env, utf, 0, n, (jbyte *)plain + 2);
    (*env)->GetByteArrayRegion(env, pad, 0, plainLen - 2 - n, (jbyte *)plain + 2 + n);
    jbyteArray plainArr = newBytes(env, plain, plainLen);
    free(plain);
    if (plainArr == NULL)
        return NULL;
    jbyteArray enc = callBytes(env, self, "encrypt", "([B)[B", plainArr);
    if (enc == NULL)
        return NULL;
    jbyteArray digest = mac(env, self, enc);
    if (digest == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throwNew(env, "java/lang/IllegalStateException", "fig hmac unavailable");
        return NULL;
    }
    jsize encLen = (*env)->GetArrayLength(env, enc);
    jbyteArray out = (*env)->NewByteArray(env, encLen + FIG_DIGEST);
    if (out == NULL)
        return NULL;
    jbyte *e = (*env)->GetByteArrayElements(env, enc, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, digest, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, encLen, e);
    (*env)->SetByteArrayRegion(env, out, encLen, FIG_DIGEST, d);
    (*env)->ReleaseByteArrayElements(env, enc, e, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, digest, d, JNI_ABORT);
    return out;
}

/* The message in one frame's payload, or NULL if the frame is dropped. */
static jstring openPayload(JNIEnv *env, jobject self, FigState *st, int flags, const unsigned char *p, jsize len)
{
    if (((flags & FIG_FLAG_ENCRYPTED) != 0) != (st->encryption != 0)) {
        figLog(env, self, st, FIG_WARNING, "frame encryption flag %d does not match instance, dropped", flags);
        return NULL;
    }
    if (!st->encryption)
        return fromUtf8(env, p, len);
    jsize ctLen = len - FIG_IV - FIG_DIGEST;
    if (ctLen < FIG_BLOCK || ctLen % FIG_BLOCK != 0) {
        figLog(env, self, st, FIG_WARNING, "bad encrypted payload length %d, dropped", (int)len);
        return NULL;
    }
    jbyteArray digest = mac(env, self, newBytes(env, p, len - FIG_DIGEST));
    if (digest == NULL || (*env)->GetArrayLength(env, digest) != FIG_DIGEST)
        return NULL;
    unsigned char d[FIG_DIGEST];
    (*env)->GetByteArrayRegion(env, digest, 0, FIG_DIGEST, (jbyte *)d);
    if (memcmp(d, p + len - FIG_DIGEST, FIG_DIGEST) != 0) {
        figLog(env, self, st, FIG_WARNING, "hmac mismatch (wrong key?), dropped");
        return NULL;
    }
    jbyteArray plainArr = callBytes(env, self, "decrypt", "([B[B)[B",
                                    newBytes(env, p + FIG_IV, ctLen), newBytes(env, p, FIG_IV));
    if (plainArr == NULL) {
        (*env)->ExceptionClear(env);
        figLog(env, self, st, FIG_ERROR, "decrypt failed, dropped");
        return NULL;
    }
    jsize plainLen = (*env)->GetArrayLength(env, plainArr);
    jbyte *plain = (*env)->GetByteArrayElements(env, plainArr, NULL);
    jsize n = ((unsigned char)plain[0] << 8) | (unsigned char)plain[1];
    jstring msg = NULL;
    if (n + 2 <= plainLen)
        msg = fromUtf8(env, (unsigned char *)plain + 2, n);
    (*env)->ReleaseByteArrayElements(env, plainArr, plain, JNI_ABORT);
    if (msg == NULL && !(*env)->ExceptionCheck(env))
        figLog(env, self, st, FIG_WARNING, "bad message length after decrypt, dropped");
    return msg;
}

static void consume(FigState *st, size_t n)
{
    memmove(st->rx, st->rx + n, st->rxLen - n);
    st->rxLen -= n;
}

JNIEXPORT void JNICALL Java_com_dorvedor_mon_fig_FigWrapper_initialise(JNIEnv *env, jobject self,
        jint transportType, jboolean encryption, jint logLevel)
{
    jfieldID f = handleField(env, self);
    FigState *st = (FigState *)(intptr_t)(*env)->GetLongField(env, self, f);
    if (st == NULL) {
        st = calloc(1, sizeof *st);
        if (st == NULL) {
            throwNew(env, "java/lang/OutOfMemoryError", "fig");
            return;
        }
        (*env)->SetLongField(env, self, f, (jlong)(intptr_t)st);
    }
    st->encryption = encryption == JNI_TRUE;
    st->logLevel = logLevel;
    st->rxLen = 0;
    figLog(env, self, st, FIG_INFO, "initialise transport %d encryption %d log level %d",
           (int)transportType, st->encryption, (int)logLevel);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvedor_mon_fig_FigWrapper_nativeEncode(JNIEnv *env, jobject self,
        jstring dataToEncode)
{
    FigState *st = getState(env, self);
    if (st == NULL)
        return NULL;
    if (dataToEncode == NULL) {
        throwNew(env, "java/lang/NullPointerException", "dataToEncode");
        return NULL;
    }
    jbyteArray payload = toUtf8(env, dataToEncode);
    if (payload == NULL)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, payload);
    if (st->encryption) {
        payload = seal(env, self, payload, n);
        if (payload == NULL)
            return NULL;
        n = (*env)->GetArrayLength(env, payload);
    } else if (n > FIG_MAX_PAYLOAD) {
        throwNew(env, "java/lang/IllegalArgumentException", "message too long for one fig frame");
        return NULL;
    }
    size_t total = FIG_HEADER + (size_t)n + FIG_TRAILER;
    unsigned char *buf = malloc(total);
    if (buf == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "fig");
        return NULL;
    }
    buf[0] = FIG_START;
    buf[1] = st->encryption ? FIG_FLAG_ENCRYPTED : 0;
    buf[2] = (unsigned char)(n >> 8);
    buf[3] = (unsigned char)n;
    (*env)->GetByteArrayRegion(env, payload, 0, n, (jbyte *)buf + FIG_HEADER);
    uint16_t crc = crc16(buf + 1, FIG_HEADER - 1 + (size_t)n);
    buf[total - 2] = (unsigned char)(crc >> 8);
    buf[total - 1] = (unsigned char)crc;
    jbyteArray out = newBytes(env, buf, (jsize)total);
    free(buf);
    figLog(env, self, st, FIG_DEBUG, "encoded frame of %d bytes", (int)total);
    return out;
}

/* Buffers partial input; calls callBack(String) once per complete message. Returns null. */
JNIEXPORT jbyteArray JNICALL Java_com_dorvedor_mon_fig_FigWrapper_nativeDecode(JNIEnv *env, jobject self,
        jbyteArray dataToDecode)
{
    FigState *st = getState(env, self);
    if (st == NULL)
        return NULL;
    if (dataToDecode == NULL) {
        throwNew(env, "java/lang/NullPointerException", "dataToDecode");
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, dataToDecode);
    if (st->rxLen + (size_t)n > st->rxCap) {
        size_t cap = st->rxLen + (size_t)n + 256;
        unsigned char *rx = realloc(st->rx, cap);
        if (rx == NULL) {
            throwNew(env, "java/lang/OutOfMemoryError", "fig");
            return NULL;
        }
        st->rx = rx;
        st->rxCap = cap;
    }
    (*env)->GetByteArrayRegion(env, dataToDecode, 0, n, (jbyte *)st->rx + st->rxLen);
    st->rxLen += (size_t)n;

    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "callBack", "(Ljava/lang/String;)V");
    if (cb == NULL)
        return NULL;
    for (;;) {
        size_t skip = 0;
        while (skip < st->rxLen && st->rx[skip] != FIG_START)
            skip++;
        if (skip > 0) {
            figLog(env, self, st, FIG_DEBUG, "skipped %d bytes before frame start", (int)skip);
            consume(st, skip);
        }
        if (st->rxLen < FIG_HEADER)
            break;
        size_t len = ((size_t)st->rx[2] << 8) | st->rx[3];
        size_t total = FIG_HEADER + len + FIG_TRAILER;
        if (st->rxLen < total)
            break;
        uint16_t crc = crc16(st->rx + 1, FIG_HEADER - 1 + len);
        if (st->rx[total - 2] != (unsigned char)(crc >> 8) || st->rx[total - 1] != (unsigned char)crc) {
            figLog(env, self, st, FIG_WARNING, "bad frame checksum, resyncing");
            consume(st, 1);
            continue;
        }
        int flags = st->rx[1];
        unsigned char *payload = malloc(len + 1);
        if (payload == NULL) {
            throwNew(env, "java/lang/OutOfMemoryError", "fig");
            return NULL;
        }
        memcpy(payload, st->rx + FIG_HEADER, len);
        consume(st, total);
        if ((*env)->PushLocalFrame(env, 16) != 0) {
            free(payload);
            return NULL;
        }
        jstring msg = openPayload(env, self, st, flags, payload, (jsize)len);
        free(payload);
        if (msg != NULL) {
            figLog(env, self, st, FIG_DEBUG, "decoded frame of %d bytes", (int)total);
            (*env)->CallVoidMethod(env, self, cb, msg);
        }
        jboolean thrown = (*env)->ExceptionCheck(env);
        (*env)->PopLocalFrame(env, NULL);
        if (thrown)
            return NULL;
    }
    return NULL;
}

/* The stand-in has no link-level output of its own: nothing is ever pending. */
JNIEXPORT jbyteArray JNICALL Java_com_dorvedor_mon_fig_FigWrapper_pullTxData(JNIEnv *env, jobject self)
{
    if (getState(env, self) == NULL)
        return NULL;
    return (*env)->NewByteArray(env, 0);
}
