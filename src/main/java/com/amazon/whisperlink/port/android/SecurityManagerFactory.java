/*
 * Keeps one shared instance that turns the app's stored keystore and truststore into the key
 * managers and trust manager used for TLS connections. init loads the truststore into the nested
 * trust manager first, then loads the keystore and builds key managers from it. If either store
 * cannot be opened with the derived password, it is recreated once. A static flag limits this work
 * to one successful run; if an exception stops it, the flag stays unset and a later call tries
 * again. getKeyManagers returns null until init has succeeded.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecurityManagerFactory {

    public static final String TAG = "SecurityManagerFactory";

    public static final String BKS_KEYSTORE = "BKS";
    public static final String KEY_STORE_TYPE = "BKS";
    public static final String KEY_MANAGER_TYPE = KeyManagerFactory.getDefaultAlgorithm();
    public static final String TRUST_STORE_TYPE = "BKS";
    public static final String TRUST_MANAGER_TYPE = TrustManagerFactory.getDefaultAlgorithm();

    /**
     * Filled only by a successful init; null before that.
     */
    public KeyManager keyManagers[];
    public SecureX509TrustManager trustManager = new SecureX509TrustManager();

    public static SecurityManagerFactory trustManagerFactory = new SecurityManagerFactory();
    
    /**
     * Static, so it guards the shared instance; it is set only after the key managers are built.
     */
    public static boolean isInitialized = false;

    public static synchronized SecurityManagerFactory getInstance() {
        return trustManagerFactory;
    }

    public KeyManager[] getKeyManagers() {
        return keyManagers;
    }

    public TrustManager[] getTrustManagers() {
        // Builds a new one-element array on each call, and every array wraps the same trust
        // manager instance.
        return new X509TrustManager[]{trustManager};
    }

    public synchronized void init(Context context) {
        if (isInitialized) {
            return;
        }

        // Runs again on every call until init succeeds, because the flag is checked only at the
        // top.
        trustManager.init(context);

        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance(KEY_MANAGER_TYPE);

            KeyStore keyStore = loadKeyStore(context);
            // A null result means the keystore could not be read or opened with the password.
            // Clearing deletes the file and resets the cached path, so the second load regenerates
            // a new key pair and certificate.
            if (keyStore == null) {
                Log.warning(TAG, "Recreating keystore");
                KeyStoreGenerator.clearKeyStore(context);
                keyStore = loadKeyStore(context);
            }
            // One derived password opens both the store and the key entry, matching how the
            // generator saved them.
            keyManagerFactory.init(keyStore, KeyStoreGenerator.getPassword(context).toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
            isInitialized = true;
            Log.info(TAG, "Finished initializing SecurityManagerFactory");
        } catch (Exception e) {
            Log.error(TAG, "Failed to initialize SecurityManagerFactory ", e);
        }
    }

    /**
     * The caller owns the returned stream and must close it; the keystore file is generated first
     * if it does not exist.
     */
    public static InputStream getKeyStore(Context context) throws FileNotFoundException {
        File file = KeyStoreGenerator.getKeyStorePath(context);
        return new FileInputStream(file);
    }

    public static InputStream getTrustStore(Context context) throws FileNotFoundException {
        File file = KeyStoreGenerator.getTrustStorePath(context);
        return new FileInputStream(file);
    }
    
    /**
     * Returns null instead of throwing on any failure, such as a missing, damaged or differently
     * protected file, which is how init detects that the store needs recreating; the stream is
     * closed whenever it was opened.
     */
    private KeyStore loadKeyStore(Context context) {
        KeyStore ret = null;
        InputStream keyStoreStream = null;
        try {
            
            KeyStore tentativeKeyStore = KeyStore.getInstance(KEY_STORE_TYPE);
            keyStoreStream = getKeyStore(context);
            tentativeKeyStore.load(keyStoreStream, KeyStoreGenerator.getPassword(context).toCharArray());
            ret = tentativeKeyStore;
        } catch (Exception e) {
          Log.error(TAG, "Failed to load keystore", e);
        } finally {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {
                    Log.error(TAG,
                            "Failed to close keystore file while initializing TrustManagerFactory ", e);
                }
            }
        }
        return ret;
    }
    
    /**
     * Delegates every check to the X509TrustManager that init builds from the app truststore.
     */
    public static class SecureX509TrustManager implements X509TrustManager {
        
        public X509TrustManager localTrustManager = null;
        public X509TrustManager simpleTrustManager = new SimpleX509TrustManager();

        private SecureX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Only the first certificate of the chain is passed on, in a one-element array, so the
            // outcome depends on that certificate alone; an empty chain throws
            // ArrayIndexOutOfBoundsException.
            localTrustManager.checkClientTrusted(new X509Certificate[] {chain[0]}, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            localTrustManager.checkServerTrusted(new X509Certificate[] {chain[0]}, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return localTrustManager.getAcceptedIssuers();
        }
       
        /**
         * Loads the truststore, recreating it once as an empty store if it cannot be opened, and
         * keeps the first X509TrustManager the factory returns. Failures are logged and leave the
         * previous delegate in place.
         */
        public void init(Context context) {
            try {
                TrustManagerFactory localTrustManagerFactory = TrustManagerFactory
                        .getInstance(TRUST_MANAGER_TYPE);
                KeyStore tentativeTrustStore = loadTrustStore(context);
                if (tentativeTrustStore == null) {
                    Log.warning(TAG, "Recreating truststore");
                    KeyStoreGenerator.clearTrustStore(context);
                    tentativeTrustStore = loadTrustStore(context);
                }
                localTrustManagerFactory.init(tentativeTrustStore);

                TrustManager tms[] = localTrustManagerFactory.getTrustManagers();
                if (tms != null) {
                    for (TrustManager tm : tms) {
                        if (tm instanceof X509TrustManager) {
                            localTrustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "Failed to initialize TrustManagerFactory ", e);
            }
        }
        
        /**
         * Mirrors loadKeyStore for the truststore file, returning null on any failure.
         */
        private KeyStore loadTrustStore(Context context) {
            KeyStore ret = null;
            InputStream trustStoreStream = null;
            try {

                KeyStore tentativeTrustStore = KeyStore.getInstance(KEY_STORE_TYPE);
                trustStoreStream = getTrustStore(context);
                tentativeTrustStore.load(trustStoreStream, KeyStoreGenerator.getPassword(context)
                        .toCharArray());
                ret = tentativeTrustStore;
            } catch (Exception e) {
                Log.error(TAG, "Failed to load truststore", e);
            } finally {
                if (trustStoreStream != null) {
                    try {
                        trustStoreStream.close();
                    } catch (IOException e) {
                        Log.error(
                                TAG,
                                "Failed to close truststore file while initializing TrustManagerFactory ",
                                e);
                    }
                }
            }
            return ret;
        }
    }
    
    public static class SimpleX509TrustManager implements X509TrustManager {

        private SimpleX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            Log.info(TAG, "SimpleX509TrustManager.checkClientTrusted");
            /* do nothing */
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            /* do nothing */
            Log.info(TAG, "SimpleX509TrustManager.checkServerTrusted");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            Log.info(TAG, "SimpleX509TrustManager.getAcceptedIssuers");
            return null;
        }
        
    }
}
