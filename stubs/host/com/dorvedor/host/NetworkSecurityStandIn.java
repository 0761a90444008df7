/*
 * Stand-in for the pin check of the phone's network security config (the trust manager that a phone's platform
 * installs as the first JCA provider, and Robolectric does not): not the platform's code. It checks the chain with
 * the JDK's own PKIX trust manager (the JVM's trust store), then, for a host given pins here, that the server's
 * key is among them, failing as the platform does with "Pin verification failed". The app's config pins neither
 * stand-in server, so only a test gives pins. The test host installs it.
 */
package com.dorvedor.host;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509ExtendedTrustManager;

public final class NetworkSecurityStandIn extends Provider {
    /** Host name to the pinned keys: each the base64 SHA-256 of a public key's SubjectPublicKeyInfo. */
    public static final Map<String, Set<String>> PINS = new ConcurrentHashMap<>();

    public NetworkSecurityStandIn() {
        super("NetworkSecurityStandIn", "1.0", "Stand-in for the platform's network security config");
        put("TrustManagerFactory.PKIX", Factory.class.getName());
    }

    public static void install() {
        if (!(Security.getProvider("NetworkSecurityStandIn") instanceof NetworkSecurityStandIn)) { // none, or another sandbox's copy
            Security.removeProvider("NetworkSecurityStandIn");
            Security.insertProviderAt(new NetworkSecurityStandIn(), 1);
        }
    }

    public static final class Factory extends TrustManagerFactorySpi {
        private X509ExtendedTrustManager jdk;

        @Override
        protected void engineInit(KeyStore keyStore) throws KeyStoreException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                factory.init(keyStore);
                jdk = (X509ExtendedTrustManager) factory.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        protected void engineInit(ManagerFactoryParameters parameters) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            return new TrustManager[] {new Pinning(jdk)};
        }
    }

    static final class Pinning extends X509ExtendedTrustManager {
        private final X509ExtendedTrustManager jdk;

        Pinning(X509ExtendedTrustManager jdk) {
            this.jdk = jdk;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            jdk.checkServerTrusted(chain, authType, socket);
            Set<String> pins = PINS.get(((SSLSocket) socket).getHandshakeSession().getPeerHost());
            if (pins == null) {
                return;
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(chain[0].getPublicKey().getEncoded());
                if (!pins.contains(Base64.getEncoder().encodeToString(digest))) {
                    throw new CertificateException("Pin verification failed");
                }
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            jdk.checkServerTrusted(chain, authType, engine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            jdk.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            jdk.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            jdk.checkClientTrusted(chain, authType, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            jdk.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return jdk.getAcceptedIssuers();
        }
    }
}
