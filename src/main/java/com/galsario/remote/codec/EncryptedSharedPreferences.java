package com.galsario.remote.codec;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App preferences kept in their own private file, every value encrypted with SecureStringCipher.
 * <p>
 * Values are stored as the encrypted text of their string form: the form FirstActivity migrates
 * plain preferences in (toString of each value).
 */
public class EncryptedSharedPreferences {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private static final String PREFS_NAME = "encrypted_preferences";

    private static EncryptedSharedPreferences instance;

    private final SharedPreferences prefs;
    private final SecureStringCipher cipher;

    private EncryptedSharedPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cipher = SecureStringCipher.getInstance(context);
    }

    public static synchronized EncryptedSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedSharedPreferences(context);
        }
        return instance;
    }

    public Editor createEditor() {
        return new Editor(prefs.edit());
    }

    /**
     * Encrypts on put. If encryption throws, the error is logged and that key is left as it was.
     * A null value removes the key, as with platform preferences.
     */
    public class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putEncryptedString(String key, String value) {
            if (value == null) {
                editor.remove(key);
                return this;
            }
            try {
                editor.putString(key, cipher.encrypt(value));
            } catch (Exception e) {
                LOG.error("encrypt failed, key:" + key + " e:" + e.toString());
            }
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
