// Stand-in for Android's key store provider ("AndroidKeyStore"), which the host lacks: a plain java.security.Provider
// with only what the app's FASDataSecurity calls (the key store's load, containsAlias, getKey and getCertificate, and
// the RSA key-pair generator that keeps the pair under the alias of its KeyGenParameterSpec). The keys are held in
// memory for the process, not in secure hardware. Robolectric installs it before it creates the application
// (registered in src/test/resources/META-INF/services), for the tests and the start command alike.
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn implements TestEnvironmentLifecyclePlugin {
    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    /** Each sandbox installs its own, so the generator knows the spec class of the application's Android. */
    @Override
    public void onSetupApplicationState() {
        Security.removeProvider(NAME);
        Provider provider = new Provider(NAME, "1.0", "stand-in of Android's key store") {};
        provider.put("KeyStore." + NAME, Store.class.getName());
        provider.put("KeyPairGenerator.RSA", Generator.class.getName());
        Security.addProvider(provider);
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String mAlias;
        private int mSize;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the key store's generator needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias and size are taken: the spec's purposes, digests, paddings and
            // exponent are not enforced, and an unset size (-1) goes to the JDK generator, where
            // Android picks a default size. Any other spec type fails the cast, where Android
            // throws InvalidAlgorithmParameterException.
            mAlias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            mSize = ((KeyGenParameterSpec) params).getKeySize();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(mSize);
                KeyPair pair = rsa.generateKeyPair();
                KEYS.put(mAlias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * Any stream and password are accepted and ignored; Android's store accepts only null for
         * both.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public Key engineGetKey(String alias, char[] password) {
            // The private key is the JDK's own and gives its encoded bytes; a private key from
            // Android's store never exposes them.
            return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivate() : null;
        }
        @Override public Certificate engineGetCertificate(String alias) {
            return KEYS.containsKey(alias) ? new PublicKeyCertificate(KEYS.get(alias).getPublic()) : null;
        }
        /**
         * These throw here, though Android's store supports them.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { throw new UnsupportedOperationException(); }
        @Override public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        @Override public int engineSize() { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public String engineGetCertificateAlias(Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    /** The key store's certificate of a pair, of which the app reads only the public key. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey mKey;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            mKey = key;
        }

        @Override public PublicKey getPublicKey() { return mKey; }
        @Override public byte[] getEncoded() { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
        @Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
        @Override public String toString() { return "certificate of " + mKey; }
    }
}
