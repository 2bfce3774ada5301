/*
 * Stand-in for the native engine's discovery, handshake, wake-on-LAN and connect: plays the
 * streamers on the local network, read from a data file whose path is in the system property
 * "stubs.network" (none: an empty network). One streamer a line, '#' starts a comment, fields as
 * key=value separated by blanks:
 *
 *   uid=PC-1 name=Office ip=127.0.0.1 port=6783 mac=00:11:22:33:44:55 os=win state=awake
 *   password=secret size=1280x800 [osuser=bob ospwd=pw] [personal=1234] [busy=true] [old=true]
 *   [relay=true] [routed=true] [boot=1500] [version=2.7.0]
 *
 * os: win (5), mac (3), linux (4). state: awake or asleep. password: the streamer's connection
 * password (the streamer then asks for one: force-auth SECURITY); osuser/ospwd: the streamer asks
 * for the OS account (force-auth OSC); personal: the streamer asks for a personal code; busy:
 * another client holds it; old: its version is too old for this client; relay: reached through
 * the relay only (not on the LAN); routed: on another subnet, so discovery does not reach it but a
 * handshake to its address does; boot: ms an asleep streamer takes to wake after a magic packet;
 * version: the streamer's version, major.minor.patch (absent: 2.7.0, a current one), which connect
 * writes into ServerInfoBean's version field as major << 24 | minor << 16 | patch << 8.
 *
 * While discovery is open, the awake LAN streamers announce themselves every
 * "stubs.network.announceMs" ms (default 100); a probe or a queued handshake is answered by the
 * streamers it reaches, and answers also go to the queue nativeGetServerItem reads. A magic packet
 * (6 x 0xFF then the MAC 16 times) to a streamer's MAC wakes it after its boot time. Connect checks
 * what the streamer asks for and answers the result codes the callers know.
 */
package stubs.engine;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.util.ReflectionHelpers;

public final class Network {
    private static final ServerBean CLOSED = new ServerBean();
    private static LinkedBlockingQueue<ServerBean> found = new LinkedBlockingQueue<ServerBean>();
    private static List<Streamer> streamers;
    private static String loadedFrom;
    private static Thread announcer;
    /** Magic packets seen on the network, in order (hex of the MAC they carry). */
    public static final List<String> magicPackets = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** uid of the streamer a session is connected to, or null. */
    static volatile String connectedUid;

    /** One streamer on the network. */
    public static final class Streamer {
        public final Map<String, String> fields = new HashMap<String, String>();
        public volatile boolean awake;

        String get(String key, String def) {
            String v = fields.get(key);
            return v == null ? def : v;
        }

        boolean flag(String key) {
            return "true".equalsIgnoreCase(fields.get(key));
        }

        String uid() {
            return fields.get("uid");
        }

        int port() {
            return Integer.parseInt(get("port", "6783"));
        }

        int osType() {
            String os = get("os", "win");
            return "mac".equals(os) ? 3 : "linux".equals(os) ? 4 : 5;
        }

        byte[] mac() {
            String m = fields.get("mac");
            if (m == null) {
                return null;
            }
            String[] parts = m.split("[:-]");
            byte[] out = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                out[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            return out;
        }

        int forceAuth() {
            int auth = 0;
            if (fields.containsKey("password")) {
                auth |= ServerBean.FORCE_AUTH_MASK_SECURITY;
            }
            if (fields.containsKey("osuser")) {
                auth |= ServerBean.FORCE_AUTH_MASK_SYSTEM_OSC;
            }
            return auth;
        }

        /** What this streamer answers on discovery and handshake. */
        ServerBean describe() {
            ServerBean bean = new ServerBean();
            bean.setMacUid(uid());
            bean.setMacName(get("name", uid()));
            bean.setMacAddr(get("ip", "127.0.0.1"));
            bean.setMacIP(get("ip", "127.0.0.1"));
            bean.setMacPort(port());
            if (mac() != null) {
                bean.setMacHWAddr(mac());
            }
            bean.setMacNetDevType(ServerBean.NETDEV_TYPE_LAN);
            bean.setMacOnline(true);
            bean.setMacServerType(osType());
            bean.setMacWorkType(flag("relay") ? ServerBean.WORK_TYPE_RELAY : ServerBean.WORK_TYPE_DIRECT);
            bean.setMacForceAuth(forceAuth());
            return bean;
        }
    }

    private Network() {
    }

    /** The streamers of the data file, loaded on first use (and again when the file named changes). */
    public static synchronized List<Streamer> streamers() {
        String path = System.getProperty("stubs.network");
        if (streamers == null || (path != null && !path.equals(loadedFrom))) {
            streamers = new ArrayList<Streamer>();
            loadedFrom = path;
            if (path != null) {
                try (BufferedReader r = new BufferedReader(new FileReader(path))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        int hash = line.indexOf('#');
                        if (hash >= 0) {
                            line = line.substring(0, hash);
                        }
                        line = line.trim();
                        if (line.isEmpty()) {
                            continue;
                        }
                        Streamer s = new Streamer();
                        for (String pair : line.split("\\s+")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0) {
                                s.fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                            }
                        }
                        s.awake = !"asleep".equals(s.get("state", "awake"));
                        if (s.uid() != null) {
                            streamers.add(s);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("network file " + path + ": " + e);
                }
            }
        }
        return streamers;
    }

    public static Streamer find(String uid) {
        for (Streamer s : streamers()) {
            if (s.uid().equalsIgnoreCase(uid)) {
                return s;
            }
        }
        return null;
    }

    static synchronized void reset() {
        stopAnnouncer();
        found = new LinkedBlockingQueue<ServerBean>();
        streamers = null;
        loadedFrom = null;
        connectedUid = null;
        magicPackets.clear();
    }

    static synchronized void discoveryInit() {
        stopAnnouncer();
        found = new LinkedBlockingQueue<ServerBean>();
        final LinkedBlockingQueue<ServerBean> queue = found;
        final long period = Long.getLong("stubs.network.announceMs", 100L);
        announcer = new Thread("stand-in streamer announcements") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    for (Streamer s : streamers()) {
                        if (s.awake && !s.flag("relay") && !s.flag("routed")) {
                            announce(queue, s);
                        }
                    }
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        announcer.setDaemon(true);
        announcer.start();
    }

    private static void stopAnnouncer() {
        if (announcer != null) {
            announcer.interrupt();
            announcer = null;
        }
    }

    /** Queues the streamer's answer unless one from it is still waiting to be read. */
    private static void announce(LinkedBlockingQueue<ServerBean> queue, Streamer s) {
        synchronized (queue) {
            for (ServerBean waiting : queue) {
                if (s.uid().equals(waiting.getMacUid())) {
                    return;
                }
            }
            queue.offer(s.describe());
        }
    }

    static synchronized void discoveryClose() {
        stopAnnouncer();
        found.offer(CLOSED);
    }

    /** Blocks until a streamer answers; false once discovery is closed. */
    static boolean getServerItem(ServerBean out) {
        LinkedBlockingQueue<ServerBean> queue;
        synchronized (Network.class) {
            queue = found;
        }
        try {
            ServerBean next = queue.take();
            if (next == CLOSED) {
                return false;
            }
            out.setMacUid(next.getMacUid());
            out.setMacName(next.getMacName());
            out.setMacAddr(next.getMacAddr());
            out.setMacIP(next.getMacIP());
            out.setMacPort(next.getMacPort());
            if (next.getMacHWAddr() != null) {
                out.setMacHWAddr(next.getMacHWAddr());
            }
            out.setMacNetDevType(next.getMacNetDevType());
            out.setMacOnline(true);
            out.setMacServerType(next.getMacServerType());
            out.setMacWorkType(next.getMacWorkType());
            out.setMacForceAuth(next.getMacForceAuth());
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Every awake LAN streamer answers a probe of the local network. */
    static ServerBean[] localProbe(long ip, int timeout, byte[] key) {
        List<ServerBean> answers = new ArrayList<ServerBean>();
        for (Streamer s : streamers()) {
            if (s.awake && !s.flag("relay") && !s.flag("routed")) {
                answers.add(s.describe());
                announce(found, s);
            }
        }
        return answers.isEmpty() ? null : answers.toArray(new ServerBean[0]);
    }

    /** The awake streamers at the addresses asked answer; with queue, their answers are also queued. */
    static ServerBean[] liteHandshake(ServerBean[] servers, int timeout, boolean queue) {
        if (servers == null) {
            return null;
        }
        List<ServerBean> answers = new ArrayList<ServerBean>();
        for (ServerBean asked : servers) {
            for (Streamer s : streamers()) {
                boolean sameAddress = s.get("ip", "127.0.0.1").equals(asked.getMacIP() != null ? asked.getMacIP() : asked.getMacAddr())
                        && s.port() == asked.getMacPort();
                boolean sameUid = asked.getMacUid() != null && s.uid().equalsIgnoreCase(asked.getMacUid());
                if (s.awake && (sameAddress || sameUid) && (!s.flag("relay") || sameUid)) {
                    answers.add(s.describe());
                    if (queue) {
                        announce(found, s);
                    }
                }
            }
        }
        return answers.isEmpty() ? null : answers.toArray(new ServerBean[0]);
    }

    /**
     * Sends a magic packet on the network: the streamer whose MAC it carries wakes up after its
     * boot time. The target address is not contacted.
     */
    static boolean wakeOnLan(String ip, byte[] mac, int port) {
        if (mac == null || mac.length != 6) {
            return false;
        }
        byte[] packet = new byte[6 + 16 * 6];
        Arrays.fill(packet, 0, 6, (byte) 0xFF);
        for (int i = 0; i < 16; i++) {
            System.arraycopy(mac, 0, packet, 6 + i * 6, 6);
        }
        deliver(packet);
        return true;
    }

    /** A streamer's network card: wakes on a packet of 6 x 0xFF followed by its MAC 16 times. */
    private static void deliver(byte[] packet) {
        for (int i = 0; i < 6; i++) {
            if (packet[i] != (byte) 0xFF) {
                return;
            }
        }
        byte[] target = Arrays.copyOfRange(packet, 6, 12);
        for (int i = 1; i < 16; i++) {
            if (!Arrays.equals(target, Arrays.copyOfRange(packet, 6 + i * 6, 12 + i * 6))) {
                return;
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : target) {
            hex.append(String.format("%02x", b & 0xff));
        }
        magicPackets.add(hex.toString());
        for (Streamer s : streamers()) {
            if (Arrays.equals(target, s.mac()) && !s.awake) {
                bootLater(s);
            }
        }
    }

    /** Wakes the streamer with this uid, as the cloud's wake request does. */
    public static boolean wake(String uid) {
        Streamer s = find(uid);
        if (s == null) {
            return false;
        }
        if (!s.awake) {
            bootLater(s);
        }
        return true;
    }

    private static void bootLater(final Streamer s) {
        final long boot = Long.parseLong(s.get("boot", "1500"));
        Thread t = new Thread("stand-in streamer boot " + s.uid()) {
            @Override
            public void run() {
                try {
                    Thread.sleep(boot);
                } catch (InterruptedException e) {
                    return;
                }
                s.awake = true;
                if (!s.flag("relay") && !s.flag("routed")) {
                    announce(found, s);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Connects to the streamer at the bean's address (or with its uid through the relay) and checks
     * what it asks for. 0 OK; 1 wrong password; 2 busy; 10 no answer (asleep); 12 wrong OS
     * credentials; 13 wrong personal code; -98 streamer too old; -1 no streamer there.
     */
    static int connect(ServerBean server, boolean clientNative, ServerInfoBean info) {
        Streamer target = null;
        for (Streamer s : streamers()) {
            boolean sameUid = server.getMacUid() != null && s.uid().equalsIgnoreCase(server.getMacUid());
            boolean sameAddress = s.get("ip", "127.0.0.1").equals(server.getMacIP()) && s.port() == server.getMacPort();
            if (sameUid || (server.getMacUid() == null && sameAddress)) {
                target = s;
                break;
            }
        }
        if (target == null) {
            return -1;
        }
        if (!target.awake) {
            return 10;
        }
        if (target.flag("old")) {
            return -98;
        }
        if (target.flag("busy") || (connectedUid != null && Session.state != -1)) {
            return 2;
        }
        String password = target.fields.get("password");
        if (password != null && !password.equals(server.getMacPwd())) {
            return 1;
        }
        String osUser = target.fields.get("osuser");
        if (osUser != null && !(osUser.equals(server.getMacOsAcct())
                && target.get("ospwd", "").equals(server.getMacOsPwd()))) {
            return 12;
        }
        String personal = target.fields.get("personal");
        if (personal != null && !Arrays.equals(sha1(personal), server.getMacPersonalCode())) {
            return 13;
        }
        String[] size = target.get("size", "1280x800").split("x");
        info.setWidth(Integer.parseInt(size[0]));
        info.setHeight(Integer.parseInt(size[1]));
        info.setType(target.osType());
        String[] version = target.get("version", "2.7.0").split("\\.");
        // the native connect writes the field by name, as here
        ReflectionHelpers.setField(info, "version",
                Integer.parseInt(version[0]) << 24 | Integer.parseInt(version[1]) << 16 | Integer.parseInt(version[2]) << 8);
        Session.setDesktopSize(info.getWidth(), info.getHeight());
        connectedUid = target.uid();
        return 0;
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
