package com.galsario.remote.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.StKeyManager.probeKeyFactory.PROBE_TYPE;

import java.util.Arrays;

import org.junit.Test;

/**
 * The keys go to the native layer, so the same inputs must always give the same 20 bytes.
 */
public class StKeyManagerTest {

    @Test
    public void probeKeyIsStableSha1OfSessionAndUid() {
        byte[] key = StKeyManager.probeKeyFactory.createKey(PROBE_TYPE.PROBE_TYPE_MASK_SC_SRS, null, "session", "uid-1");
        assertEquals(20, key.length);
        assertArrayEquals(key, StKeyManager.probeKeyFactory.createProbeKey(PROBE_TYPE.PROBE_TYPE_MASK_SC_SRS, null, "session", "uid-1"));
        assertFalse(Arrays.equals(key, StKeyManager.probeKeyFactory.createKey(PROBE_TYPE.PROBE_TYPE_MASK_SC_SRS, null, "session", "uid-2")));
    }

    @Test
    public void authKeyDependsOnEveryPart() {
        ServerBean server = new ServerBean();
        server.setMacUid("uid-1");
        byte[] key = StKeyManager.sha1AuthFactory.createAuthKey(server, "user", "pwd", "salt");
        assertEquals(20, key.length);
        assertArrayEquals(key, StKeyManager.sha1AuthFactory.createAuthKey(server, "user", "pwd", "salt"));
        assertFalse(Arrays.equals(key, StKeyManager.sha1AuthFactory.createAuthKey(server, "user", "pwd2", "salt")));
        assertFalse(Arrays.equals(key, StKeyManager.sha1AuthFactory.createAuthKey(server, "user", "pwd", null)));
        server.setMacUid("uid-2");
        assertFalse(Arrays.equals(key, StKeyManager.sha1AuthFactory.createAuthKey(server, "user", "pwd", "salt")));
    }
}
