package com.galsario.remote.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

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
    public void encryptedPrefsParseValuesMigratedAsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        EncryptedSharedPreferences prefs = EncryptedSharedPreferences.getInstance(context);
        prefs.createEditor().putEncryptedString("b", "true").commit();
        prefs.createEditor().putEncryptedString("i", "42").commit();
        prefs.createEditor().putEncryptedString("s", "text").commit();

        assertTrue(prefs.getBoolean("b", false));
        assertEquals(42, prefs.getInt("i", 0));
        assertEquals(42L, prefs.getLong("i", 0L));
        assertEquals("text", prefs.getString("s", null));
        assertEquals(7, prefs.getInt("s", 7));
        assertFalse(prefs.getString("s", null).equals(
                context.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE).getString("s", null)));
    }
}
