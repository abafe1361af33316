/*
 * Creates and finds the BKS keystore and truststore files kept in a keystores folder under the
 * app's files directory. getKeyStorePath and getTrustStorePath cache the file in static fields and
 * generate it on first use. The keystore gets a fresh 2048-bit RSA key pair with a self-signed
 * certificate, and the truststore starts empty. Both stores are protected by the per-package
 * password from getPassword, so anything that reads them must use that same method. The clear
 * methods delete a file and reset its cache so the next lookup generates it again.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.util.EncryptionUtil;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStoreGenerator {

    public static final String TAG = "KeyStoreGenerator";
    
    public static final String KEY_GEN_ALG = "RSA";
    public static final String KEYSTORE_TYPE = "BKS";
    public static final String KEYSTORE_NAME = "KeyStore.ks";
    public static final String TRUSTSTORE_NAME = "TrustStore.ks";

    public static final String KEYSTORE_ROOT = "keystores";
    public static final String WP_KEY_ENTRY_ALIAS = "wpmain";
    public static final String SIGNATURE_ALG = "MD5WithRSA";

    public static final String COUNTRY_CODE = "USA";
    public static final String STATE = "CA";
    public static final String LOCALITY = "Sunnyvale";
    public static final String ORG = "Amazon";
    public static final String ORG_UNIT = "Lab126";
    public static final String COMMON_NAME = "WP";

    public static File keystoreFile = null;
    public static File truststoreFile = null;

    /**
     * Caches the derived password by package name; ConcurrentHashMap lets threads read and insert
     * without outside locking.
     */
    public static Map<String, String> pwdMap = new ConcurrentHashMap<String,String>();

    /**
     * Takes the hash code of the device serial joined with the package name, writes it as four
     * big-endian bytes and Base64-encodes them; a hash of 0x01020304 gives the bytes 01 02 03 04.
     * The result stays the same for a given device and package, so a stored file can be reopened
     * later, and it is cached after the first call.
     */
    public static String getPassword(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        String pwd = pwdMap.get(packageName);
        if (pwd == null) {
            int hPwd = (Build.SERIAL + packageName).hashCode();
            pwd = EncryptionUtil.base64Encode(ByteBuffer.allocate(4).putInt(hPwd)
                    .array());
            pwdMap.put(packageName, pwd);
        }
        return pwd;
    }
    
    /**
     * getKeyStorePath generates the file when it is absent, and resetting the cached field
     * afterwards makes the next lookup regenerate the keystore instead of returning the deleted
     * file.
     */
    public static void clearKeyStore(Context context) throws FileNotFoundException {
        File file = getKeyStorePath(context);
        file.delete();
        keystoreFile = null;
    }
    
    public static void clearTrustStore(Context ctx) throws FileNotFoundException {
        File file = getTrustStorePath(ctx);
        file.delete();
        truststoreFile = null;
    }

    /**
     * Returns the cached file when it is set; otherwise it reuses an existing file on disk or
     * generates a new keystore. After caching, the disk is not checked again, so only
     * clearKeyStore forces a new lookup.
     */
    public static File getKeyStorePath(Context context)
            throws FileNotFoundException {
        if (keystoreFile == null) {
            File keystoreRoot = getKeyStoreRoot(context);
            File keystore = new File(keystoreRoot, KEYSTORE_NAME);
            if (!keystore.exists()) {
                keystoreFile = generateKeyStore(context, getPassword(context),
                        COMMON_NAME, ORG, ORG_UNIT, LOCALITY, STATE,
                        COUNTRY_CODE);
            } else {
                keystoreFile = keystore;
            }
        }

        return keystoreFile;
    }

    public static File getTrustStorePath(Context context)
            throws FileNotFoundException {
        if (truststoreFile == null) {
            File keystoreRoot = getKeyStoreRoot(context);
            File truststore = new File(keystoreRoot, TRUSTSTORE_NAME);
            if (!truststore.exists()) {
                /* this means that by default we trust nobody! */ 
                truststoreFile = generateTrustStore(context, getPassword(context), null);
            } else {
                truststoreFile = truststore;
            }
        }

        return truststoreFile;
    }

    public static File getKeyStoreRoot(Context context)
            throws FileNotFoundException {
        // The result of mkdirs is ignored; the check that follows decides, throwing when the path
        // is still missing or is a regular file.
        File f = new File(context.getFilesDir(), KEYSTORE_ROOT);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (!f.exists() || f.isFile()) {
            throw new FileNotFoundException(f.getAbsolutePath()
                    + "directory not found");
        }
        return f;
    }

    /*
     * Generates the keystore itself with a new key pair and a self-signed
     * certificate. The keystore file is saved to the filesystem and returned.
     */
    public static File generateKeyStore(Context context, String keyStorePwd,
            String commonName, String org, String orgUnit, String locality,
            String state, String country) {
        FileOutputStream out = null;
        File keystorePath = null;
        try {
            // addProvider leaves the list unchanged when a provider of that name is already
            // installed, so repeated calls do not stack copies; BouncyCastle supplies the BKS
            // keystore type.
            Security.addProvider(new BouncyCastleProvider());

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_GEN_ALG);
            kpg.initialize(2048);

            KeyPair kp = kpg.generateKeyPair();
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
            // Loading with a null stream initializes an empty keystore; no entries can be added
            // before load is called.
            ks.load(null);

            // Self-signed certificate for the new key pair
            PublicKey pubKey = kp.getPublic();
            char[] keyStorePassword = keyStorePwd.toCharArray();

            @SuppressWarnings("deprecation")
            X509Certificate[] certChain = new X509Certificate[] { makeCertificate(
                    kp.getPrivate(), pubKey, commonName, org,
                    orgUnit, locality, state, country) };

            // The key entry uses the same password as the store, which the key manager factory
            // relies on when it opens the key with that single password.
            ks.setKeyEntry(WP_KEY_ENTRY_ALIAS, kp.getPrivate(), keyStorePassword,
                    certChain);

            File root = getKeyStoreRoot(context);
            keystorePath = new File(root, KEYSTORE_NAME);

            try {
                // Overwrites any existing keystore file; the finally block closes the stream even
                // when storing fails.
                out = new FileOutputStream(keystorePath);

                ks.store(out, keyStorePassword);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception ex) {
            // Checked exceptions from key generation or file writing leave here unchecked, so
            // callers get them without a throws clause.
            throw sneakyThrow(ex);
        }
        return keystorePath;
    }
    
    public static File generateTrustStore(Context context, String keyStorePwd, Certificate[] certs) {
        FileOutputStream out = null;
        File keystorePath = null;
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
            ks.load(null);
            // A null array gives an empty store. Each certificate is stored under its toString
            // text as alias, so two certificates with equal text share one alias and the later one
            // replaces the earlier.
            if (certs != null) {
                for (Certificate cert : certs) {
                    ks.setCertificateEntry(cert.toString(), cert);
                }
            }

            char[] keyStorePassword = keyStorePwd.toCharArray();

            File root = getKeyStoreRoot(context);
            keystorePath = new File(root, TRUSTSTORE_NAME);

            try {
                out = new FileOutputStream(keystorePath);

                ks.store(out, keyStorePassword);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
        return keystorePath;
    }

    public static X509Certificate makeCertificate(PrivateKey privKey,
            PublicKey pubKey, String commonName, String org, String orgUnit,
            String locality, String state, String country) {
        // Issuer and subject are built from the same parts, which makes the certificate
        // self-signed.
        X509Name issuer = new X509Name("CN=" + commonName + ", OU=" + orgUnit
                + ", O=" + org + ", L=" + locality + ", ST=" + state + ", C="
                + country);
        X509Name owner = new X509Name("CN=" + commonName + ", OU=" + orgUnit
                + ", O=" + org + ", L=" + locality + ", ST=" + state + ", C="
                + country);

        Calendar cal = Calendar.getInstance();
        // Validity runs from the current time to 365 days later.
        cal.add(Calendar.DAY_OF_YEAR, 365);

        X509V3CertificateGenerator certgen = new X509V3CertificateGenerator();

        // The serial number comes from the shared random generator, bounded by Integer.MAX_VALUE.
        certgen.setSerialNumber(BigInteger.valueOf(EncryptionUtil.randomGenerator.nextInt(Integer.MAX_VALUE)));
        certgen.setIssuerDN(issuer);
        certgen.setSubjectDN(owner);
        certgen.setPublicKey(pubKey);
        certgen.setNotBefore(new Date());
        certgen.setNotAfter(cal.getTime());
        certgen.setSignatureAlgorithm(SIGNATURE_ALG);

        try {
            return certgen.generate(privKey);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
