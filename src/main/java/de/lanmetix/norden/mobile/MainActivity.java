/*
 * Keeps values encrypted with an AES-GCM key held in the Android keystore, and also offers device
 * details, storage-key validation and a lock-screen authentication prompt. onCreate registers a
 * PlatformChannelHandler under platformId in the inherited channels map. encrypt and decrypt both
 * get their key through getOrCreateKey, which reads the alias from aliasProvider and creates the
 * key on first use. The alias must therefore resolve the same way on every call for earlier
 * payloads to stay readable. The storage key is bound into each payload as additional
 * authenticated data, so decrypt must get the same key string that encrypt did.
 */
package de.lanmetix.norden.mobile;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.activity.BaseActivity;
import app.collections.Maps;
import app.core.LazyValue;
import app.core.ValuePair;
import app.platform.BiometricAuthCallback;
import app.platform.PlatformChannelHandler;
import app.platform.SuppliedValue;
import app.platform.UiThreadExecutor;
import app.text.TextEncoding;
import app.util.Failures;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import results.CallResult;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public final String platformId = "de.lanmetix.norden.mobile/platform";
    public final String storeName = "ffn_protected_store_v1";
    /**
     * getOrCreateKey casts this value to String and uses it as the keystore alias for both lookup
     * and key generation.
     */
    public final LazyValue aliasProvider;

    public MainActivity() {
        aliasProvider = new LazyValue(new SuppliedValue(0, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channels.put(platformId, new PlatformChannelHandler(0, this));
    }

    // Payload layout: [IV length (1 byte)][IV][ciphertext + GCM tag], Base64 without line wraps
    public final String encrypt(String key, String value)
    throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
    KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
    UnrecoverableKeyException, java.security.cert.CertificateException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed because the key requires randomized encryption, so the cipher picks a
        // fresh IV that is read back below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        // The storage key is bound as AAD, so a payload moved to another key fails the tag check
        // in decrypt.
        cipher.updateAAD(key.getBytes(TextEncoding.UTF_8));
        byte[] ciphertext = cipher.doFinal(value.getBytes(TextEncoding.UTF_8));

        // With a 12-byte IV and a 5-byte value, the ciphertext with its 16-byte tag is 21 bytes,
        // giving 1 + 12 + 21 = 34 bytes before Base64.
        ByteBuffer payload = ByteBuffer.allocate(
            1 + cipher.getIV().length + ciphertext.length
        );
        payload.put((byte) cipher.getIV().length);
        payload.put(cipher.getIV());
        payload.put(ciphertext);
        return Base64.encodeToString(payload.array(), Base64.NO_WRAP);
    }

    public final String decrypt(String key, String encoded)
    throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
    KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
    UnrecoverableKeyException, java.security.cert.CertificateException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteBuffer payload = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP));
        // The mask reads the length byte as unsigned (0 to 255). An empty decoded array makes this
        // get throw BufferUnderflowException.
        int ivLength = payload.get() & 0xff;
        // Accepts IV lengths of 12 to 32 bytes and requires at least one byte after the IV;
        // anything else falls through to the failure below.
        if (ivLength >= 12 && ivLength < 33 && payload.remaining() > ivLength) {
            byte[] iv = new byte[ivLength];
            payload.get(iv);
            byte[] ciphertext = new byte[payload.remaining()];
            payload.get(ciphertext);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length matches the 16-byte tag appended by encrypt. A wrong key,
            // changed AAD or altered bytes make doFinal throw a BadPaddingException subtype.
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateKey(),
                new GCMParameterSpec(128, iv)
            );
            cipher.updateAAD(key.getBytes(TextEncoding.UTF_8));
            return new String(cipher.doFinal(ciphertext), TextEncoding.UTF_8);
        }
        Failures.fail("Ungültige geschützte Daten");
        return null;
    }

    public final SecretKey getOrCreateKey()
    throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
    NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
    java.security.cert.CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with null parameters, before getKey can be used.
        keyStore.load(null);
        Key key = keyStore.getKey((String) aliasProvider.getValue(), null);
        // A missing alias, or an entry that is not a SecretKey, falls through to generating a new
        // key under the same alias. Payloads made with any earlier key then no longer decrypt.
        if (key instanceof SecretKey) return (SecretKey) key;

        KeyGenerator generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        );
        generator.init(
            new KeyGenParameterSpec.Builder(
                (String) aliasProvider.getValue(),
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(true)
            .build()
        );
        return generator.generateKey();
    }

    public static Map<String, String> deviceInfo() {
        // The char ' ' is appended as a space, so an empty manufacturer still yields a leading
        // space for the trim below.
        String text = Build.MANUFACTURER + ' ' + Build.MODEL;
        // Strips leading and trailing whitespace and space characters
        int start = 0;
        int end = text.length() - 1;
        // If both parts are empty, text is " ": start moves to 1, the second loop stops at once,
        // and substring(1, 1) gives an empty name.
        while (start <= end && (Character.isWhitespace(text.charAt(start))
        || Character.isSpaceChar(text.charAt(start)))) start++;
        while (end >= start && (Character.isWhitespace(text.charAt(end))
        || Character.isSpaceChar(text.charAt(end)))) end--;
        String name = text.substring(start, end + 1);
        return Maps.of(
            new ValuePair("name", name),
            new ValuePair("android_version", Build.VERSION.RELEASE),
            new ValuePair("model", Build.MODEL)
        );
    }

    public static void requireValidKey(String key) {
        // Accepts 1 to 100 characters from letters, digits, underscore, dot and hyphen; null is
        // rejected before matching.
        boolean valid = key != null && Pattern.compile("^[A-Za-z0-9_.-]{1,100}$")
            .matcher(key).matches();
        if (!valid) Failures.fail("Ungültiger Speicherschlüssel");
    }

    public final void authenticate(String subtitle, CallResult callback) {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
            KEYGUARD_SERVICE
        );
        // Without a secure lock screen, the callback gets false at once and no prompt is shown.
        if (!keyguardManager.isDeviceSecure()) {
            callback.success(Boolean.FALSE);
            return;
        }

        UiThreadExecutor executor = new UiThreadExecutor(this);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
            .setTitle("Lanmetix Norden")
            .setSubtitle(subtitle)
            .setDeviceCredentialAllowed(true)
            .build();
        // The outcome reaches the caller only through BiometricAuthCallback, which wraps the given
        // callback.
        prompt.authenticate(
            new CancellationSignal(),
            executor,
            new BiometricAuthCallback(callback)
        );
    }
}
