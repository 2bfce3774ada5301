package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.codec.Digests;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Derives the 20-byte SHA-1 keys handed to the native layer: the host authentication key and the
 * probe key. Text is hashed as UTF-8 with the parts joined by ':' and null parts taken as "".
 * A failing digest is logged and gives null.
 */
public class StKeyManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static byte[] sha1Of(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(parts[i] != null ? parts[i] : "");
        }
        try {
            return Digests.sha1Digest(sb.toString().getBytes(UTF8));
        } catch (Exception e) {
            LOG.error("sha1", e);
            return null;
        }
    }

    public static class sha1AuthFactory {

        /** SHA-1 of the server UID, account name, login password and server password salt. */
        public static byte[] createAuthKey(ServerBean server, String user, String pwd, String salt) {
            return sha1Of(server.getMacUid(), user, pwd, salt);
        }
    }

    public static class probeKeyFactory {

        public enum PROBE_TYPE {
            PROBE_TYPE_MASK_SC_SRS
        }

        /**
         * SHA-1 of the cloud session id and the server UID. server is not part of the SC/SRS key;
         * callers pass null.
         */
        public static byte[] createKey(PROBE_TYPE type, ServerBean server, String sessionId, String uid) {
            return sha1Of(sessionId, uid);
        }

        public static byte[] createProbeKey(PROBE_TYPE type, ServerBean server, String sessionId, String uid) {
            return createKey(type, server, sessionId, uid);
        }
    }
}
