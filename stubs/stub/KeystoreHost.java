/*
 * Stand-in for the device's Android Keystore, the host behind the "AndroidKeyStore" provider
 * (Robolectric has none; AppRunner's host: it installs this provider). It offers the two services
 * the app calls: the KeyStore "AndroidKeyStore" (loaded without a stream, it holds the keys made
 * here by alias) and the KeyGenerator "AES", which takes a KeyGenParameterSpec and keeps the AES key
 * of its size (the keystore's 128 bits when unset) under its alias. A device's keys never leave its
 * secure hardware; these are plain AES keys, which the JVM's own cipher takes. The keys outlive a
 * test (they are static): uninstall() forgets them. The app calls nothing else: the rest is refused.
 */
package stub;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeystoreHost extends Provider {

    private static final String NAME = "AndroidKeyStore";
    /** The keys the keystore holds, by alias. */
    private static final Map<String, SecretKey> keys = new LinkedHashMap<>();

    private KeystoreHost() {
        super(NAME, "1.0", "Android Keystore (stand-in)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Makes the keystore available to the app, holding no key. */
    public static void install() {
        keys.clear();
        Security.addProvider(new KeystoreHost());
    }

    /** Takes the keystore away again, with its keys. */
    public static void uninstall() {
        Security.removeProvider(NAME);
        keys.clear();
    }

    public static class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // A stream is refused here with UnsupportedOperationException and a password is
            // ignored; the platform's AndroidKeyStore refuses both, with IllegalArgumentException.
            if (stream != null) {
                throw new UnsupportedOperationException("the keystore is loaded without a stream");
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("not called by the app");
        }
    }

    public static class Generator extends KeyGeneratorSpi {

        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("the keystore's keys are made from a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("the keystore's keys are made from a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the keystore's keys are made from a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("not initialised");
            }
            byte[] bytes = new byte[(spec.getKeySize() < 0 ? 128 : spec.getKeySize()) / 8];
            new SecureRandom().nextBytes(bytes);
            // The key's getEncoded() gives the raw bytes here, while a key from the platform's
            // AndroidKeyStore gives null because its material cannot be read out.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
