/*
 * Keeps one AES key for encrypting and decrypting app strings, and protects it in layers. An RSA
 * key pair in the Android keystore, created on first use, encrypts a random five-digit password
 * that is kept in shared preferences. That password unlocks a keystore file holding the AES key,
 * which is generated and saved when the file is absent. The constructor has to set up the RSA pair
 * before looking up the AES key, because getPassword needs that pair. encryptString and
 * decryptString return Base64 text or an empty string on failure, and resetIfCantRecover wipes the
 * stored state when this chain cannot be rebuilt.
 */
package com.adobe.fas.Util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class FASDataSecurity {

    private static final String AES_ENCRYPTION_ALGORITHM_WITH_MODE_AND_PADDING = "AES/CBC/PKCS5Padding";
    private static final String AES_ENCRYPTION_ALGORITHM = "AES";
    /**
     * IV bytes used for every CBC encrypt and decrypt, by every instance; getIvSpec wraps them
     * once into ivSpec.
     */
    static byte[] staticIV = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};
    static IvParameterSpec ivSpec = null;
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "AdobeFillAndSign";
    private Context mContext;
    private KeyStore mLocalKeyStore;
    private KeyStore mAndroidKeyStore;
    /**
     * Set by getKeySpec; stays null if the AES key could not be loaded or created, which
     * resetIfCantRecover checks.
     */
    private SecretKeySpec mSecretKeySpec = null;

    public FASDataSecurity(Context context) {
        mContext = context;
        // Order matters: getKeySpec calls getPassword, which encrypts or decrypts with the RSA
        // pair that this call makes sure exists.
        loadRSAKeyStore();
        getKeySpec();
    }

    private void getKeySpec() {
        try {
            // The same password protects both the keystore file and the key entry inside it.
            char[] password = getPassword().toCharArray();
            if (mContext.getFileStreamPath("keyStoreName").exists()) {
                mLocalKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                FileInputStream fis = null;
                try {
                    // If opening fails, fis stays null, so load below initializes an empty store.
                    // getKey then returns null, key.getEncoded throws, and the outer catch leaves
                    // mSecretKeySpec null.
                    fis = mContext.openFileInput("keyStoreName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLocalKeyStore.load(fis, password);
                SecretKey key = (SecretKey) mLocalKeyStore.getKey(KEY_ALIAS, password);
                mSecretKeySpec = new SecretKeySpec(key.getEncoded(), AES_ENCRYPTION_ALGORITHM);
            } else {
                // First run: build an empty keystore, generate a 256-bit AES key, store it under
                // KEY_ALIAS with the password, and save the store to a private app file.
                mLocalKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                mLocalKeyStore.load(null);
                SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");

                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256, rng);

                Key key = generator.generateKey();
                mLocalKeyStore.setKeyEntry(KEY_ALIAS, key, password, null);
                mSecretKeySpec = new SecretKeySpec(key.getEncoded(), AES_ENCRYPTION_ALGORITHM);
                // mSecretKeySpec is already set here, so a failure while writing the file still
                // leaves this instance with a usable key.
                FileOutputStream fos = mContext.openFileOutput("keyStoreName", Context.MODE_PRIVATE);
                mLocalKeyStore.store(fos, password);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encryptString(String clearText) {
        // Empty input returns "" without encrypting, and null input throws. getBytes uses the
        // platform default charset, which decryptString's new String also uses.
        if (clearText.equals(""))
            return "";

        Cipher cipher = null;
        byte[] cipherText;
        try {
            cipher = Cipher.getInstance(AES_ENCRYPTION_ALGORITHM_WITH_MODE_AND_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, getIvSpec());
            cipherText = cipher.doFinal(clearText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Base64.DEFAULT wraps lines, and decryptString decodes with the same flag, which accepts
        // them.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    public String decryptString(String encryptedString) {
        if (encryptedString.equals(""))
            return "";

        byte[] decryptedData = null;
        // Records whether the CBC attempt threw, so that the fallback below runs only in that
        // case.
        boolean decryptWithCBCFailed = false;
        Cipher cipher = null;
        byte[] encodedData = Base64.decode(encryptedString, Base64.DEFAULT);

        try {
            cipher = Cipher.getInstance(AES_ENCRYPTION_ALGORITHM_WITH_MODE_AND_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, getIvSpec());
            decryptedData = cipher.doFinal(encodedData);
        } catch (Exception e) {
            e.printStackTrace();
            decryptWithCBCFailed = true;
        }


        // Fallback: retry with plain "AES", which leaves mode and padding to the provider's
        // default and uses no IV. This reads data stored in that form.
        if (decryptWithCBCFailed) {
            try {
                cipher = Cipher.getInstance(AES_ENCRYPTION_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec);
                decryptedData = cipher.doFinal(encodedData);
            } catch (Exception e) {
                e.printStackTrace();
                // Both attempts failed, so the caller gets "" rather than an exception.
                return "";
            }
        }

        return new String(decryptedData);
    }

    /**
     * Returns the keystore password, creating and storing one on first use; every later call
     * decrypts the stored copy with the RSA private key.
     */
    private String getPassword() {
        SharedPreferences preferences = mContext.getSharedPreferences(ANDROID_KEYSTORE, Context.MODE_PRIVATE);
        String decryptedPassword = null;
        if (!preferences.contains(KEY_ALIAS)) {
            SecureRandom random = new SecureRandom();
            // nextInt(90000) yields 0..89999, and adding 10000 gives 10000..99999; for example 0
            // becomes 10000 and 89999 becomes 99999.
            int pass = random.nextInt(90000) + 10000;
            decryptedPassword = String.valueOf(pass);
            String encryptedCBCPassword = encryptPasswordString(String.valueOf(pass));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ALIAS, encryptedCBCPassword);
            // commit writes synchronously, so the encrypted password is saved before getKeySpec
            // uses it to save the keystore file.
            editor.commit();
        } else {
            // Any failure while decrypting yields "", which resetIfCantRecover treats as
            // unrecoverable.
            decryptedPassword = decryptPasswordString(preferences.getString(KEY_ALIAS, ""));
        }

        return decryptedPassword;
    }

    private void loadRSAKeyStore() {
        try {
            mAndroidKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            mAndroidKeyStore.load(null);

            // generateNewKeyPair creates a pair only when the alias is absent, so constructing
            // this class again reuses the existing pair.
            generateNewKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-M parameters: a 1024-bit RSA pair under KEY_ALIAS with a self-signed certificate valid
     * from start to end.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private AlgorithmParameterSpec getKeySpecPreM(Calendar start, Calendar end) {
        AlgorithmParameterSpec spec = null;
        spec = new KeyPairGeneratorSpec.Builder(mContext)
                .setAlias(KEY_ALIAS)
                .setKeySize(1024)
                .setSubject(new X500Principal(String.format("CN=%s, OU=%s", KEY_ALIAS, mContext.getPackageName())))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        return spec;
    }

    /**
     * M and later parameters: allow encrypt and decrypt with PKCS#1 padding in ECB mode, matching
     * the transformation getCipher asks for.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private AlgorithmParameterSpec getKeySpecM(Calendar start, Calendar end) {
        AlgorithmParameterSpec spec;
        spec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setKeySize(1024)
                .setCertificateSubject(new X500Principal(String.format("CN=%s, OU=%s", KEY_ALIAS, mContext.getPackageName())))
                .setCertificateSerialNumber(BigInteger.ONE)
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .build();
        return spec;
    }

    public void generateNewKeyPair() {
        try {
            if (!mAndroidKeyStore.containsAlias(KEY_ALIAS)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate stays valid for 20 years from the moment the pair is created.
                end.add(Calendar.YEAR, 20);

                AlgorithmParameterSpec spec = null;
                // The two API levels need different spec classes, so the builder is chosen by SDK
                // version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    spec = getKeySpecPreM(start, end);
                } else {
                    spec = getKeySpecM(start, end);
                }

                // Generating through the ANDROID_KEYSTORE provider stores the pair under
                // KEY_ALIAS. The returned pair is not kept, because loadPrivateKey and
                // loadPublicKey fetch it again by alias.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the pair is missing; no password is needed for keystore-backed keys.
     */
    private Key loadPrivateKey()     // loads private key from AndroidKeyStore
            throws Exception {
        if (!mAndroidKeyStore.containsAlias(KEY_ALIAS))
            return null;

        return mAndroidKeyStore.getKey(KEY_ALIAS, null);
    }

    private Key loadPublicKey() throws Exception {
        if (!mAndroidKeyStore.containsAlias(KEY_ALIAS))
            return null;

        // The public key is read from the certificate stored with the pair.
        return mAndroidKeyStore.getCertificate(KEY_ALIAS).getPublicKey();
    }

    private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        Cipher cipher = null;
        // Below M the cipher is requested from the "AndroidOpenSSL" provider by name; on M and
        // later the default provider lookup is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        } else {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }

        return cipher;
    }

    private String encryptPasswordString(String clearText) {
        try {
            // Any exception from loading the public key becomes "", which getPassword stores as
            // the password value.
            return encryptPasswordString(clearText, loadPublicKey());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * RSA with PKCS#1 padding and a 1024-bit key takes at most 128 - 11 = 117 bytes of plaintext,
     * and the five-character password fits easily.
     */
    private String encryptPasswordString(String clearText, Key key) {
        Cipher cipher;
        byte[] cipherText;
        try {
            cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherText = cipher.doFinal(clearText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    private String decryptPasswordString(String encryptedString) {
        try {
            // Any exception from loading the private key becomes "".
            return decryptPasswordString(encryptedString, loadPrivateKey());
        } catch (Exception e) {
            return "";
        }
    }

    private String decryptPasswordString(String encryptedString, Key key) {
        Cipher cipher = null;
        byte[] encodedData = Base64.decode(encryptedString, Base64.DEFAULT);
        byte[] decryptedData = null;

        try {
            cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedData = cipher.doFinal(encodedData);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return new String(decryptedData);
    }

    /**
     * Creates the static IvParameterSpec lazily and shares it across all instances.
     */
    private IvParameterSpec getIvSpec() {
        if (ivSpec == null) {
            ivSpec = new IvParameterSpec(staticIV);
        }
        return ivSpec;
    }

    public static void resetIfCantRecover(Context context) {
        // Try to decrypt the password and to load the key with it
        FASDataSecurity encrypter = new FASDataSecurity(context);
        // Constructing the instance already created any missing keys; reading the password again
        // shows whether the stored copy can still be decrypted.
        String password = encrypter.getPassword();

        // An empty password or a missing AES key means the stored state cannot be used. The
        // keystore file and both preference sets are removed, so the next instance starts over
        // with a new password and AES key. Strings encrypted with the old key can then no longer
        // be decrypted.
        if (password.isEmpty() || encrypter.mSecretKeySpec == null) {
            SharedPreferences preferences = context.getSharedPreferences(ANDROID_KEYSTORE, Context.MODE_PRIVATE);
            context.getFileStreamPath("keyStoreName").delete();
            preferences.edit().clear().commit();
            // Also clears the app's default shared preferences, not only the file this class
            // writes.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        }
    }
}
