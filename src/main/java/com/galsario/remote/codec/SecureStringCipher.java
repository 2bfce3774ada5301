package com.galsario.remote.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of short strings (stored passwords) for the app's own storage.
 * <p>
 * Scheme: AES-128 in CBC mode with PKCS#5 padding. The key is 16 random bytes made on first use
 * and kept in a private preferences file, so it lives as long as the install. Each encrypt picks a
 * fresh 16-byte IV; the output is Base64 (no line breaks) of IV followed by the ciphertext.
 * Plain text is UTF-8.
 */
public class SecureStringCipher {
    private static final String KEY_FILE = "string_cipher";
    private static final String KEY_NAME = "key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_SIZE = 16;
    private static final int IV_SIZE = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecureStringCipher instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private SecureStringCipher(Context context) {
        SharedPreferences store = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = store.getString(KEY_NAME, null);
        byte[] raw;
        if (stored == null) {
            raw = new byte[KEY_SIZE];
            random.nextBytes(raw);
            store.edit().putString(KEY_NAME, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(raw, "AES");
    }

    /**
     * The first call reads (or creates) the key; later calls return the same instance whatever
     * Context they pass. The Context is not kept.
     */
    public static synchronized SecureStringCipher getInstance(Context context) {
        if (instance == null) {
            instance = new SecureStringCipher(context);
        }
        return instance;
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));

        byte[] out = new byte[IV_SIZE + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws for null, "" or anything shorter than an IV (IllegalArgumentException or
     * NullPointerException), for text that is not Base64 (IllegalArgumentException), and for a
     * ciphertext that is not whole blocks (IllegalBlockSizeException). A wrong key or damaged data
     * almost always fails the padding check (BadPaddingException).
     */
    public String decrypt(String encoded) throws GeneralSecurityException {
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_SIZE));
        byte[] plain = cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE);
        return new String(plain, UTF8);
    }
}
