package com.galsario.remote.codec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App preferences kept in their own private file, every value encrypted with SecureStringCipher.
 * <p>
 * Values are stored as the encrypted text of their string form, whatever type was put, so the
 * typed getters parse that text: "true"/"false" for booleans, decimal text for numbers. That is
 * also the form FirstActivity migrates plain preferences in (toString of each value). A value that
 * is missing, cannot be decrypted, or does not parse as the asked type gives the default. String
 * sets are stored as a set of encrypted elements.
 */
public class EncryptedSharedPreferences implements SharedPreferences {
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

    @Override
    public Editor edit() {
        return createEditor();
    }

    /**
     * The decrypted text of the value, or null when it is missing, not a string, or cannot be
     * decrypted.
     */
    private String readDecrypted(String key) {
        Object value = prefs.getAll().get(key);
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return cipher.decrypt((String) value);
        } catch (Exception e) {
            LOG.warn("decrypt failed, key:" + key + " e:" + e.toString());
            return null;
        }
    }

    /**
     * Every value as its decrypted text (a Set for string sets); values that cannot be decrypted
     * are left out.
     */
    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                all.put(entry.getKey(), getStringSet(entry.getKey(), null));
            } else {
                String value = readDecrypted(entry.getKey());
                if (value != null) {
                    all.put(entry.getKey(), value);
                }
            }
        }
        return all;
    }

    @Override
    public String getString(String key, String defValue) {
        String value = readDecrypted(key);
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = prefs.getAll().get(key);
        if (!(value instanceof Set)) {
            return defValues;
        }
        Set<String> result = new HashSet<String>();
        try {
            for (Object element : (Set<?>) value) {
                result.add(cipher.decrypt((String) element));
            }
        } catch (Exception e) {
            LOG.warn("decrypt failed, key:" + key + " e:" + e.toString());
            return defValues;
        }
        return result;
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = readDecrypted(key);
        try {
            return value == null ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = readDecrypted(key);
        try {
            return value == null ? defValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = readDecrypted(key);
        try {
            return value == null ? defValue : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Only "true" or "false" (any case) count; other text gives the default.
     */
    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = readDecrypted(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Listeners are told of changes to the underlying file, and receive that file as the
     * SharedPreferences argument.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Encrypts on put. If encryption throws, the error is logged and that key is left as it was.
     * A null value removes the key, as with platform preferences.
     */
    public class Editor implements SharedPreferences.Editor {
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

        @Override
        public Editor putString(String key, String value) {
            return putEncryptedString(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            if (values == null) {
                editor.remove(key);
                return this;
            }
            Set<String> encrypted = new HashSet<String>();
            try {
                for (String value : values) {
                    encrypted.add(cipher.encrypt(value));
                }
            } catch (Exception e) {
                LOG.error("encrypt failed, key:" + key + " e:" + e.toString());
                return this;
            }
            editor.putStringSet(key, encrypted);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            return putEncryptedString(key, Integer.toString(value));
        }

        @Override
        public Editor putLong(String key, long value) {
            return putEncryptedString(key, Long.toString(value));
        }

        @Override
        public Editor putFloat(String key, float value) {
            return putEncryptedString(key, Float.toString(value));
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return putEncryptedString(key, Boolean.toString(value));
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
