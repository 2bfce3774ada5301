package com.galsario.remote.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStringCipherTest {

    private SecureStringCipher cipher() {
        Context context = RuntimeEnvironment.getApplication();
        return SecureStringCipher.getInstance(context);
    }

    @Test
    public void encryptThenDecryptGivesTheText() throws Exception {
        SecureStringCipher cipher = cipher();
        for (String plain : new String[] {"", "p", "pass word 123", "\u30d1\u30b9\u30ef\u30fc\u30c9"}) {
            String encrypted = cipher.encrypt(plain);
            assertFalse(encrypted.equals(plain));
            assertEquals(plain, cipher.decrypt(encrypted));
        }
    }

    @Test
    public void badInputThrows() {
        SecureStringCipher cipher = cipher();
        // "AAAA" is shorter than an IV; the 28-character one is an IV plus 5 bytes, not a whole block.
        String[] bad = {null, "", "not base64 !!", "AAAA", "AAAAAAAAAAAAAAAAAAAAAAAAAAAA"};
        for (String input : bad) {
            try {
                cipher.decrypt(input);
                fail("decrypt accepted: " + input);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void encryptedPrefsStoreTheCipherTextOfEachValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EncryptedSharedPreferences prefs = EncryptedSharedPreferences.getInstance(context);
        prefs.createEditor().putEncryptedString("s", "text").commit();

        SharedPreferences stored = context.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE);
        assertFalse("text".equals(stored.getString("s", null)));
        assertEquals("text", cipher().decrypt(stored.getString("s", null)));
    }
}
