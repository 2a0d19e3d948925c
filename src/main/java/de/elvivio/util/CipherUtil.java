/*
 * Stores objects encrypted in application preferences. Each value is written to JSON, then UTF-8
 * bytes, then encrypted with AES/CBC/PKCS7 under an Android Keystore key named after the entry,
 * then Base64-encoded under that name. The IV goes under a derived name. Writing needs
 * getOrCreateEncryptCipher(name) first: it creates the key if absent and keeps the fresh IV in
 * memory, and storeData(name, ...) then persists the ciphertext and that IV. Reading pairs
 * getDecryptCipher, which rebuilds the cipher from the stored IV, with loadData. Keys are
 * generated with user authentication required, and crypto failures are printed and turned into
 * null results or no-ops.
 */
package de.elvivio.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.json.JsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CipherUtil {
    private static String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    private static String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    /**
     * With the standard KeyProperties values this yields "AES/CBC/PKCS7Padding".
     */
    private static String CYPHER_TRANSFORMATION =
        KEY_ALGORITHM + "/" + BLOCK_MODE + "/" + ENCRYPTION_PADDING;
    private static String KEY_STORE_TYPE = "AndroidKeyStore";

    /**
     * IV of the most recent encrypt cipher per entry name; it lives only in memory, so storeData
     * must run in the same process after getOrCreateEncryptCipher for that name.
     */
    private static final Map<String, byte[]> ivs = new HashMap<>();

    public static boolean hasData(
        final String keyStoreName) {
        // Data counts as present only when both the Base64 ciphertext and its IV entry are
        // non-empty.
        return !TextUtils.isEmpty(ApplicationPreferencesStore.getInstance().loadValue(keyStoreName, null))
            && !TextUtils.isEmpty(ApplicationPreferencesStore.getInstance().loadValue(getIvKeyName(keyStoreName), null));
    }

    public static void deleteData(
        final String keyStoreName) {
        // Clears both preference entries; the keystore key for the name is left in place.
        ApplicationPreferencesStore.getInstance().storeValue(keyStoreName, null);
        ApplicationPreferencesStore.getInstance().storeValue(getIvKeyName(keyStoreName), null);
    }

    public static <T> void storeData(
        final String keyStoreName,
        final T dataToStore,
        @NonNull final Cipher cipher) {
        // A null value clears the ciphertext entry but leaves the stored IV untouched.
        if (dataToStore == null) {
            ApplicationPreferencesStore.getInstance().storeValue(keyStoreName, null);
        } else {
            try {
                // The given cipher must already be in encrypt mode; its IV is taken from the map,
                // not from this cipher.
                byte[] encoded = cipher.doFinal(JsonUtils.createFrom(dataToStore).getBytes("UTF-8"));
                String base64encoded = Base64.encodeToString(encoded, Base64.DEFAULT);
                ApplicationPreferencesStore.getInstance().storeValue(keyStoreName, base64encoded);
                storeIv(keyStoreName, ivs.get(keyStoreName));
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T loadData(
        final String keyStoreName,
        @NonNull final Cipher cipher,
        final Class<T> result) {
        String base64encoded = ApplicationPreferencesStore.getInstance().loadValue(keyStoreName, null);
        // A missing entry, or any decrypt or parse failure caught below, gives null.
        if (base64encoded != null) {
            try {
                // Reverses storeData: Base64 decode, decrypt, read as UTF-8 JSON, then parse into
                // the requested class.
                byte[] encoded = cipher.doFinal(Base64.decode(base64encoded, Base64.DEFAULT));
                String jsonContent = new String(encoded, "UTF-8");
                return JsonUtils.readFromContent(jsonContent, result);
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Cipher getOrCreateEncryptCipher(
        final String keyStoreName) {
        try {
            // A new Cipher is built on every call; instances are not reused.
            Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
            SecretKey secretKey = getSecretKey(keyStoreName);
            if (secretKey == null) {
                secretKey = createSecretKey(keyStoreName);
            }
            // No IV is passed, so the provider generates a new random IV on each init, read back
            // with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Overwrites any earlier IV for this name, so only the cipher from the latest call
            // matches what storeData will persist.
            ivs.put(keyStoreName, cipher.getIV());
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | CertificateException
            | NoSuchProviderException | UnrecoverableKeyException | InvalidKeyException | KeyStoreException
            | IOException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns a Cipher used for decryption, or null if no key or no stored IV exists for the given name.
    public static Cipher getDecryptCipher(
        final String keyStoreName) {
        try {
            Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
            SecretKey secretKey = getSecretKey(keyStoreName);
            // Unlike the encrypt side, a missing key is not created here; the result is simply
            // null.
            if (secretKey == null) {
                return null;
            }
            byte[] initializationVector = loadIv(keyStoreName);
            if (initializationVector == null) {
                return null;
            }
            // CBC decryption must use the exact IV from encryption; a different IV corrupts the
            // first block or causes a padding failure.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(initializationVector));
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | CertificateException
            | UnrecoverableKeyException | InvalidKeyException | KeyStoreException | IOException
            | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns the SecretKey stored in the AndroidKeyStore under the given alias, or null if none exists
    private static SecretKey getSecretKey(
        final String keyName)
        throws KeyStoreException,
        CertificateException,
        NoSuchAlgorithmException,
        IOException,
        UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);

        // Before the keystore can be accessed, it must be loaded.
        keyStore.load(null);
        // The keystore must be loaded with a null parameter before use; getKey yields null when no
        // entry has this alias.
        return (SecretKey) keyStore.getKey(keyName, null);
    }

    // Creates a symmetric key in the Android Key Store which can only be used after the user has
    // authenticated.
    private static SecretKey createSecretKey(
        final String keyName)
        throws NoSuchProviderException,
        NoSuchAlgorithmException,
        InvalidAlgorithmParameterException {

        // Generating through the AndroidKeyStore provider puts the key straight into the keystore
        // under the alias, so getSecretKey finds it later.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM, KEY_STORE_TYPE);

        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(BLOCK_MODE)
            .setUserAuthenticationRequired(true)
            .setEncryptionPaddings(ENCRYPTION_PADDING)
            .build());
        return keyGenerator.generateKey();
    }

    private static void storeIv(
        final String keyStoreName,
        final byte[] iv) {
        // Encoded with the same Base64.DEFAULT flag that loadIv decodes with.
        String base64encoded = Base64.encodeToString(iv, Base64.DEFAULT);
        ApplicationPreferencesStore.getInstance().storeValue(getIvKeyName(keyStoreName), base64encoded);
    }

    private static byte[] loadIv(
        final String keyStoreName) {
        String base64encoded =
            ApplicationPreferencesStore.getInstance().loadValue(getIvKeyName(keyStoreName), null);
        // A missing or empty IV entry gives null rather than an empty array.
        return !TextUtils.isEmpty(base64encoded) ? Base64.decode(base64encoded, Base64.DEFAULT)
            : null;
    }

    private static String getIvKeyName(
        final String keyStoreName) {
        // For the name "pin" the IV entry is "FingerPrint_IV@pin".
        return "FingerPrint_IV@" + keyStoreName;
    }
}
