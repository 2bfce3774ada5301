/*
 * Stand-in for the remote side's profile-sync plug-in (on the streamer), which can't be had here.
 * It keeps the profile files sent to it ("put NAME" with the file), answers "list" with the names
 * of its profiles (command 0) and "get NAME" with that file (command 1), and drops files on
 * "delete NAME". Answers go out on the session data channel as the engine delivers them: a header
 * bean (plug-in 0x11, message 1, data = the file name, size = the packet's length) read by
 * nativeSessionDataRead, then the packet read by nativeGetDataChannel: command at offset 76,
 * payload length at 80, payload from 84.
 */
package stubs.engine;

import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.utils.TypeConversion;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.util.ReflectionHelpers;

public final class ProfileStore {
    public static final int PLUGIN = 0x11;
    public static final int MESSAGE = 1;
    /** The remote side's files, by name (x.xml and its thumbnail x.png). */
    public static final Map<String, byte[]> files = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    private static final Deque<Object[]> answers = new ArrayDeque<Object[]>();
    private static byte[] reading;

    private ProfileStore() {
    }

    static synchronized void reset() {
        files.clear();
        answers.clear();
        reading = null;
    }

    /** One profile-data call of the app. */
    static synchronized void send(String cmd, int compress, byte[] data) {
        if (cmd.equals("list")) {
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            for (String name : files.keySet()) {
                if (!name.endsWith(".xml")) continue;
                byte[] b = name.getBytes(StandardCharsets.UTF_8);
                names.write(b, 0, b.length);
                names.write(0);
            }
            answer("list", 0, names.toByteArray());
        } else if (cmd.startsWith("put ")) {
            files.put(cmd.substring(4), data == null ? new byte[0] : data.clone());
        } else if (cmd.startsWith("get ")) {
            String name = cmd.substring(4);
            byte[] content = files.get(name);
            answer(name, 1, content == null ? new byte[0] : content);
        } else if (cmd.startsWith("delete ")) {
            files.remove(cmd.substring(7));
        }
    }

    private static void answer(String name, int cmd, byte[] payload) {
        byte[] packet = new byte[84 + payload.length];
        System.arraycopy(TypeConversion.intToBytes(cmd), 0, packet, 76, 4);
        System.arraycopy(TypeConversion.intToBytes(payload.length), 0, packet, 80, 4);
        System.arraycopy(payload, 0, packet, 84, payload.length);
        answers.add(new Object[] {name.getBytes(StandardCharsets.UTF_8), packet});
    }

    /** The next answer's header, if one is waiting. */
    static synchronized boolean dataRead(SessionDataBean out) {
        Object[] next = answers.poll();
        if (next == null) return false;
        reading = (byte[]) next[1];
        out.setPluginId(PLUGIN);
        out.setMsgType(MESSAGE);
        out.setData((byte[]) next[0]);
        ReflectionHelpers.setField(out, "datasize", reading.length);
        return true;
    }

    /** The packet of the answer whose header was read last. */
    static synchronized int getDataChannel(byte[] out, long len) {
        if (reading == null) return 0;
        int n = (int) Math.min(out.length, Math.min(len, reading.length));
        System.arraycopy(reading, 0, out, 0, n);
        reading = null;
        return n;
    }
}
