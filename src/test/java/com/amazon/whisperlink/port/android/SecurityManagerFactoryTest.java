/*
 * Runs SecurityManagerFactory.init under Robolectric against the app's files directory and
 * inspects the result. It expects a BKS key store holding a self-signed certificate under "wpmain"
 * that the key manager serves, and a trust store file. The trust manager must accept no issuers
 * and reject that certificate in both server and client checks. It then corrupts the key store
 * file and initializes again, expecting a new certificate to be generated and written.
 */
package com.amazon.whisperlink.port.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class SecurityManagerFactoryTest {

    /**
     * Init state lives in static fields, so the initialized flag and both cached store files are
     * reset, making each call run init from scratch instead of reusing the previous run's state.
     */
    private static SecurityManagerFactory freshInit(Context context) {
        SecurityManagerFactory.isInitialized = false;
        KeyStoreGenerator.keystoreFile = null;
        KeyStoreGenerator.truststoreFile = null;
        SecurityManagerFactory factory = SecurityManagerFactory.getInstance();
        factory.init(context);
        return factory;
    }

    @Test
    public void initCreatesKeyAndTrustStoresAndRecreatesABrokenKeyStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurityManagerFactory factory = freshInit(context);
        File root = new File(context.getFilesDir(), "keystores");
        File keyStoreFile = new File(root, "KeyStore.ks");
        assertTrue(SecurityManagerFactory.isInitialized);
        assertTrue(new File(root, "TrustStore.ks").isFile());

        KeyStore keyStore = KeyStore.getInstance("BKS");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            // The store opens with the password KeyStoreGenerator derives from the context.
            keyStore.load(in, KeyStoreGenerator.getPassword(context).toCharArray());
        }
        X509Certificate cert = (X509Certificate) keyStore.getCertificate("wpmain");
        // Verifying with its own public key, and matching issuer to subject, shows the certificate
        // is self-signed.
        cert.verify(cert.getPublicKey());
        assertEquals(cert.getIssuerX500Principal(), cert.getSubjectX500Principal());
        X509KeyManager keyManager = (X509KeyManager) factory.getKeyManagers()[0];
        assertArrayEquals(new X509Certificate[] {cert}, keyManager.getCertificateChain("wpmain"));
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        // No issuers are accepted, so even the key store's own certificate fails both trust
        // checks.
        assertEquals(0, trustManager.getAcceptedIssuers().length);
        X509Certificate[] untrusted = {cert};
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(untrusted, "RSA"));
        assertThrows(CertificateException.class, () -> trustManager.checkClientTrusted(untrusted, "RSA"));

        // Three bytes are no loadable key store; the next init must replace the file with a larger
        // one holding a different certificate.
        Files.write(keyStoreFile.toPath(), new byte[] {1, 2, 3});
        factory = freshInit(context);
        assertTrue(SecurityManagerFactory.isInitialized);
        X509Certificate recreated = (X509Certificate) ((X509KeyManager) factory.getKeyManagers()[0]).getCertificateChain("wpmain")[0];
        assertNotEquals(cert, recreated);
        assertTrue(keyStoreFile.length() > 3);
    }
}
