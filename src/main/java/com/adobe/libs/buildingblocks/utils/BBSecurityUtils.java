package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

/**
 * Utility for Security. Currently provide methods for
 * key generation, encryption & decryption using AES
 * or RSA Algorithm.
 */
public final class BBSecurityUtils {

    /**
     * CBC needs an IV from the caller, 16 bytes for AES. The same IV must be given to decrypt.
     */
    private static final String ENCRYPTION_MODE_WITH_PADDING_AES = "AES/CBC/PKCS5Padding";

    /**
     * With a 2048-bit key, PKCS#1 padding limits one doFinal to 245 bytes of plaintext (256 - 11).
     * Output is always 256 bytes.
     */
    private static final String ENCRYPTION_MODE_WITH_PADDING_RSA = "RSA/ECB/PKCS1Padding";

    /**
     * Chunk size for file streaming only, not the cipher block size. CipherOutputStream and
     * CipherInputStream handle 16-byte AES alignment.
     */
    private static final int ENCRYPTION_BLOCK_SIZE = 2048;
    private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";


    private BBSecurityUtils() {}

    /**
     * For API >= 19 generates an RSA key pair in the Android key store using KeyPairGeneratorSpec
     * and returns its public key, else returns null.
     */
    public static PublicKey generateKeyForApi19AndAbove(Context context, String
            keyAlias) throws Exception{
        PublicKey publicKey = null;
        // Below API 19 nothing is generated and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Calendar start = Calendar.getInstance();
            Date startDate = start.getTime();
            // The self-signed certificate is valid from now until 25 years from now.
            start.add(Calendar.YEAR, 25);
            Date endDate = start.getTime();
            KeyPairGenerator gen =
                    KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE_PROVIDER);
            gen.initialize(new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setStartDate(startDate)
                    .setEndDate(endDate)
                    .setKeySize(2048)
                    .setSerialNumber(BigInteger.valueOf(1))
                    .setSubject(new X500Principal(String.format("CN=%s, OU=%s", keyAlias,
                            context.getPackageName())))
                    .build());
            // The returned pair is discarded. The public key is read back from the store by alias
            // instead.
            gen.generateKeyPair();

            KeyStore mAndroidKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
            // An AndroidKeyStore instance must be loaded, with a null parameter, before entries
            // can be read.
            mAndroidKeyStore.load(null);
            publicKey = ((KeyStore.PrivateKeyEntry) mAndroidKeyStore.getEntry(keyAlias, null)).getCertificate
                    ().getPublicKey();
        }
        return publicKey;
    }

    /**
     * Encrypt a given byte array using provided data using provided key
     * algorithm is either RSA or AES
     *
     * @param dataToEncrypt This data need to be encrypted.
     * @param ivBytes       Initial parameters needed for encryption. This
     *                      value should be either retained or should be saved in keystore along
     *                      with key. Same value will be needed decrypt data.
     * @param key           Encryption Key.
     * @return Encrypted data in byte array format.
     */
    public static byte[] encrypt(Key key, byte[] ivBytes, byte[] dataToEncrypt) throws Exception {
        byte[] result = null;
        // The key type selects the cipher. ivBytes is used only for a SecretKey and is ignored for
        // RSA.
        if (key instanceof SecretKey) { //symmetric keys
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_AES);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            result = cipher.doFinal(dataToEncrypt);
        } else if (key instanceof PublicKey) { // asymmetric key
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_RSA);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = cipher.doFinal(dataToEncrypt);
        } else {
            // A null key fails with NullPointerException here, not with this message.
            throw new Exception("BBSecurityUtils:encrypt - key passed of type " + key.getClass()
                    .getName()
                    + ". Only SecretKey or PublicKey allowed");
        }
        return result;
    }

    /**
     * Decrypt a given byte array using provided iv parameters
     * using provided key (RSA/AES)
     *
     * @param iv         IV parameter used for encryption purpose.
     * @param key        Key using which decryption should happen.
     * @param dataBuffer Encrypted data buffer in bytes
     */
    public static byte[] decrypt(Key key, byte[] iv, byte[] dataBuffer) throws Exception {
        byte[] dataBytes = null;
        // key, iv and padding must match those used by encrypt, or doFinal throws.
        if (key instanceof SecretKey) {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_AES);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            dataBytes = cipher.doFinal(dataBuffer);
        } else if (key instanceof PrivateKey) {
            // For a 2048-bit RSA key this length is expected to be 256 bytes.
            BBLogUtils.logFlow("size of the data is " + dataBuffer.length);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_RSA);
            cipher.init(Cipher.DECRYPT_MODE, key);
            dataBytes = cipher.doFinal(dataBuffer);
        } else {
            throw new Exception("BBSecurityUtils:decrypt - key of type " + key.getClass().getName() +
                    " not supported");
        }
        return dataBytes;
    }

    /**
     * If key is present in KeyStore, fetches and returns it
     * else returns null
     */
    public static KeyStore.PrivateKeyEntry getSecretKeyEntryFromKeyStore(String alias) {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
                androidKeyStore.load(null);
                // A missing alias yields null. A non-private-key entry or any keystore error is
                // caught, logged and also yields null.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) androidKeyStore.getEntry(alias, null);
            } catch (Exception e) {
                BBLogUtils.logException("getSecretKeyEntryFromKeyStore",e);
            }
        }
        return privateKeyEntry;
    }

    /**
     * Checks if the key exists in key store
     */
    public static boolean isSecretKeyPresentInKeyStore(String alias) {
        // false below API 19 and whenever the keystore cannot be read.
        boolean isKeyPresent = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
                androidKeyStore.load(null);
                isKeyPresent = androidKeyStore.containsAlias(alias);
            } catch (Exception e) {
                BBLogUtils.logException("isSecretKeyPresentInKeyStore",e);

            }
        }
        return isKeyPresent;
    }

    /**
     * Delete a key from key store
     */
    public static void removeKeyFromKeyStore(String alias) throws Exception {
        // Unlike the lookups above, there is no API level check here, and every failure propagates
        // to the caller.
        KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
        androidKeyStore.load(null);
        androidKeyStore.deleteEntry(alias);
    }

    //Symmetric key generation
    public static SecretKey generateKey(String algorithm, int size) throws NoSuchAlgorithmException {
        // size is in bits, e.g. 128 or 256 for "AES".
        KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
        keyGen.init(size, new SecureRandom());
        return keyGen.generateKey();
    }

    /**
     * size is in bytes; AES/CBC needs 16.
     */
    public static byte[] generateIVBytes(int size) {
        byte[] initialVectorBytes = new byte[size];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(initialVectorBytes);
        return initialVectorBytes;
    }

    /**
     * Encrypt a provided file with a given key
     *
     * @param fileNameWithAbsPath Path of destination file in absolute format
     * @param sourcePath          Path of source file
     */
    public static boolean encryptFile(final String fileNameWithAbsPath, final String sourcePath, Key cipherKey,
                                      byte[] secretKeyIV) throws Exception {
        // The output is the source length padded up to the next multiple of 16, with a full extra
        // block when the length is already a multiple. For example, 5000 bytes becomes 5008 and
        // 4096 becomes 4112. status is never set to false, so failures show up only as exceptions.
        BBLogUtils.logFlow("Encrypting file: " + sourcePath);
        InputStream in = null;
        FileOutputStream out = null;
        CipherOutputStream cipherOutputStream = null;
        boolean status = true;
        try {
            in = new FileInputStream(sourcePath);
            File destinationFile = new File(fileNameWithAbsPath);
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            out = new FileOutputStream(destinationFile);
            IvParameterSpec ivParams = new IvParameterSpec(secretKeyIV);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_AES);
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey, ivParams);
            cipherOutputStream = new CipherOutputStream(out, cipher);
            byte[] buffer = new byte[ENCRYPTION_BLOCK_SIZE];
            int numRead = 0;
            while ((numRead = in.read(buffer, 0, buffer.length)) != -1){
                cipherOutputStream.write(buffer, 0, numRead);
            }
            // Closing the cipher stream writes the final padded block and closes out. The finally
            // block closes all three streams again.
            cipherOutputStream.close();
            out.close();
            in.close();
        } finally {
            if (cipherOutputStream != null) {
                cipherOutputStream.close();
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return status;
    }


    /**
     * Decrypt a provided file with a given key
     *
     * @param fileNameWithAbsPath filename along with absolute path
     * @param sourcePath          Path of encrypted source file
     */
    public static boolean decryptFile(final String fileNameWithAbsPath, final String sourcePath, Key cipherKey,
                                      byte[] secretKeyIV) throws Exception {

        // Needs the same key and IV that encryptFile used. The output is the ciphertext length
        // minus the padding. Failures show up only as exceptions, since status stays true.
        CipherInputStream cipherInputStream = null;
        FileOutputStream out = null;
        boolean status = true;
        InputStream in = null;
        try {
            BBLogUtils.logFlow("Decrypting file: " + sourcePath);
            in = new FileInputStream(sourcePath);
            File destinationFile = new File(fileNameWithAbsPath);
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            out = new FileOutputStream(destinationFile);
            IvParameterSpec ivParams = new IvParameterSpec(secretKeyIV);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE_WITH_PADDING_AES);
            cipher.init(Cipher.DECRYPT_MODE, cipherKey, ivParams);
            cipherInputStream = new CipherInputStream(in, cipher);
            byte[] buffer = new byte[ENCRYPTION_BLOCK_SIZE];
            int numRead = 0;
            while ((numRead = cipherInputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, numRead);
            }
            cipherInputStream.close();
            out.close();
            in.close();
        } finally {
            if (cipherInputStream != null) {
                cipherInputStream.close();
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return status;
    }
}
