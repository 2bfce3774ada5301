/*
 * Stand-in for the cloud service's data (the accounts, their devices and activation, streamers,
 * groups, features and relays), held in memory. Seeded from a small data file that a run or a
 * test names; changed only by the requests CloudService serves. Data file: one record a line,
 * "#" starts a comment, values are key=value words ("..." for a value with spaces):
 *   account email= password= [passcode=] [activation=DA|OTP|PWD] [code=] [mustsetpassword=1]
 *           [disabled=1] [savepwd=1] [framerate=] [idle=] [relogin=] [updatepolicy=] [fps=]
 *   feature email= code= [kind=] seconds=        (the entitlement lasts that long from the start)
 *   streamer email= uid= name= [os=] [awake=1] [lan=host:port] [mac=] [relay=srckey]
 *            [relayaddr=host:port] [srskey=] [connectpwd=]
 *   group email= id= uuid= name= members=uid,uid
 *   notice text=
 * activation: DA = the device must be activated with the account's code; OTP = the account sets
 * its password with its one-time code (that also activates the device); PWD = the device is
 * activated with the password itself. code defaults to the password.
 */
package stubs.cloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudState {

    public static class Account {
        public String email, pwdHash, passcode, activation = "", code, scUuid;
        public boolean mustSetPassword, disabled;
        public int savePwd = 1, framerate, idle, relogin, updatePolicy, fps = 30;
        public final Set<String> devices = new LinkedHashSet<>();
        public final Set<String> sessionPasswords = new LinkedHashSet<>();
        public final Map<String, Feature> features = new LinkedHashMap<>();
        public final Map<String, Streamer> streamers = new LinkedHashMap<>();
        public final Map<String, Group> groups = new LinkedHashMap<>();
    }

    public static class Feature {
        public String code, kind;
        public long expiresAt;
    }

    public static class Streamer {
        public String uid, name, lanHost, mac, relayKey, relayHost, srsKey, connectPwd;
        public int os = 1, lanPort, relayPort;
        public boolean awake;
    }

    public static class Group {
        public String id, uuid, name;
        public final List<String> members = new ArrayList<>();
    }

    /** A passcode prompt the service sent (406): the key it gave and the account it is for. */
    public final Map<String, String> pendingVerifyKeys = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** One-time codes the service mailed (password reset), in order: "email code". */
    public final List<String> outbox = new ArrayList<>();
    public String notice;

    public static CloudState load(String dataFile) throws IOException {
        CloudState s = new CloudState();
        if (dataFile != null) {
            for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
                s.apply(line);
            }
        }
        return s;
    }

    private static final Pattern PAIR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S*)");

    private void apply(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String kind = line.split("\\s+", 2)[0];
        Map<String, String> v = new HashMap<>();
        Matcher m = PAIR.matcher(line);
        while (m.find()) {
            v.put(m.group(1), m.group(2).replaceAll("^\"|\"$", ""));
        }
        Account a = v.containsKey("email") ? accounts.get(v.get("email").toLowerCase()) : null;
        switch (kind) {
            case "account":
                a = addAccount(v.get("email"), v.get("password"));
                a.passcode = v.get("passcode");
                a.activation = v.getOrDefault("activation", "");
                a.code = v.getOrDefault("code", v.get("password"));
                a.mustSetPassword = "1".equals(v.get("mustsetpassword"));
                a.disabled = "1".equals(v.get("disabled"));
                a.savePwd = Integer.parseInt(v.getOrDefault("savepwd", "1"));
                a.framerate = Integer.parseInt(v.getOrDefault("framerate", "0"));
                a.idle = Integer.parseInt(v.getOrDefault("idle", "0"));
                a.relogin = Integer.parseInt(v.getOrDefault("relogin", "0"));
                a.updatePolicy = Integer.parseInt(v.getOrDefault("updatepolicy", "0"));
                a.fps = Integer.parseInt(v.getOrDefault("fps", "30"));
                break;
            case "feature":
                Feature f = new Feature();
                f.code = v.get("code");
                f.kind = v.getOrDefault("kind", "sub");
                f.expiresAt = System.currentTimeMillis() + Long.parseLong(v.get("seconds")) * 1000L;
                a.features.put(f.code, f);
                break;
            case "streamer":
                Streamer st = new Streamer();
                st.uid = v.get("uid");
                st.name = v.getOrDefault("name", st.uid);
                st.os = Integer.parseInt(v.getOrDefault("os", "1"));
                st.awake = "1".equals(v.get("awake"));
                if (v.containsKey("lan")) {
                    st.lanHost = v.get("lan").split(":")[0];
                    st.lanPort = Integer.parseInt(v.get("lan").split(":")[1]);
                }
                st.mac = v.get("mac");
                st.relayKey = v.get("relay");
                if (v.containsKey("relayaddr")) {
                    st.relayHost = v.get("relayaddr").split(":")[0];
                    st.relayPort = Integer.parseInt(v.get("relayaddr").split(":")[1]);
                }
                st.srsKey = v.get("srskey");
                st.connectPwd = v.get("connectpwd");
                a.streamers.put(st.uid, st);
                break;
            case "group":
                Group g = new Group();
                g.id = v.get("id");
                g.uuid = v.getOrDefault("uuid", g.id);
                g.name = v.getOrDefault("name", g.id);
                for (String uid : v.getOrDefault("members", "").split(",")) {
                    if (!uid.isEmpty()) {
                        g.members.add(uid);
                    }
                }
                a.groups.put(g.id, g);
                break;
            case "notice":
                notice = v.get("text");
                break;
            default:
                throw new IllegalArgumentException("unknown record: " + line);
        }
    }

    public synchronized Account addAccount(String email, String password) {
        Account a = new Account();
        a.email = email.toLowerCase();
        a.pwdHash = sha1Hex(password);
        a.code = password;
        a.scUuid = "SC-" + UUID.randomUUID();
        accounts.put(a.email, a);
        return a;
    }

    public synchronized Account find(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    public static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
