/*
 * Stand-in for the cloud service (the HTTP API under /api/fulong/v2/), which cannot be had here:
 * a small server on 127.0.0.1 (JDK com.sun.net.httpserver, plain HTTP, and HTTPS too when the JVM
 * names a trust store: the build's key cloud-test.p12, which the test JVM trusts) that answers the endpoints
 * the app calls with the status codes and XML its parsers read, each answer computed from the
 * request and the in-memory CloudState (seeded from the data file a run or test names). It checks
 * what the app sends: Basic credentials (password or the session password verify issued), form
 * fields, token hashes (SHA-1 hex of the code), the device id. Point the app at it with
 * FulongContext.setApiAddress(service.getAddress()) (or getHttpsAddress()). Given as the HTTP proxy, it also collects the
 * usage reports sent to the tracking host (GET /api/fulong).
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class CloudService {
    private static final String BASE = "/api/fulong/v2/";

    public final CloudState state;
    /** Every request served, in order: "METHOD path" (path after /api/fulong/v2/). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Usage reports received (GET /api/fulong, data in the Referer header), in order. */
    public final List<String> usageReports = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private CloudService(CloudState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        httpsServer = startHttps();
    }

    /** The HTTPS side, keyed with the trust store the JVM names (the build's key; null without one). */
    private HttpsServer startHttps() throws IOException {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            return null;
        }
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::serve);
            https.setExecutor(pool);
            https.start();
            return https;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("HTTPS key " + store, e);
        }
    }

    /** Starts a service seeded from dataFile (a path; null for an empty service). */
    public static CloudService start(String dataFile) throws IOException {
        return new CloudService(CloudState.load(dataFile));
    }

    /** Runs the service alone for a run: java stubs.cloud.CloudService DATA_FILE (prints its address). */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? args[0] : null).getAddress());
    }

    /** The address to give FulongContext.setApiAddress, e.g. "http://127.0.0.1:40123". */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The HTTPS address, e.g. "https://127.0.0.1:40124" (null when the JVM names no trust store). */
    public String getHttpsAddress() {
        return httpsServer == null ? null : "https://127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
        pool.shutdownNow();
    }

    /** One answer: HTTP status and XML body. */
    private static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Answer ok(String body) {
        return new Answer(200, body);
    }

    private static Answer errors(int status, String message, String... flags) {
        StringBuilder sb = new StringBuilder("<errors><error>").append(esc(message)).append("</error>");
        if (flags.length > 0) {
            sb.append("<flags>");
            for (int i = 0; i < flags.length; i += 2) {
                sb.append("<flag name=\"").append(flags[i]).append("\">").append(esc(flags[i + 1])).append("</flag>");
            }
            sb.append("</flags>");
        }
        return new Answer(status, sb.append("</errors>").toString());
    }

    private void serve(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/api/fulong")) {
                // The usage-report collector, reached when a test routes the app's HTTP through
                // this service as its proxy.
                usageReports.add(ex.getRequestHeaders().getFirst("Referer"));
                answer = ok("<ok/>");
            } else if (!path.startsWith(BASE)) {
                answer = errors(404, "Not found");
            } else {
                String name = URLDecoder.decode(path.substring(BASE.length()), "UTF-8");
                requests.add(ex.getRequestMethod() + " " + name);
                Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                synchronized (state) {
                    answer = route(ex.getRequestMethod(), name, q, form, body, ex.getRequestHeaders().getFirst("Authorization"));
                }
            }
        } catch (Exception e) {
            answer = errors(500, "Internal error: " + e);
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer route(String method, String name, Map<String, String> q, Map<String, String> form,
                         byte[] body, String authorization) throws Exception {
        if (method.equals("POST") && name.equals("verify")) return verify(form);
        if (method.equals("POST") && name.equals("user")) return register(form);
        if (method.equals("PUT") && name.equals("activate")) return activate(body);
        if (method.equals("POST") && name.equals("initpassword")) return initPassword(form);
        if (method.equals("GET") && name.equals("reset")) return reset(q.get("email"));

        CloudState.Account a = authenticate(authorization);
        if (a == null) {
            return errors(401, "Invalid email or password.");
        }
        if (method.equals("GET") && name.equals("features")) return features(a);
        if (method.equals("GET") && name.equals("getpolicy")) return policy(a);
        if (method.equals("GET") && name.equals("servers.xml")) return servers(a, q.get("dev_uuid"));
        if (method.equals("GET") && name.equals("relaysrc")) return relays(a, q.get("id"));
        if (method.equals("GET") && name.startsWith("group/") && name.endsWith(".xml")) {
            return group(a, name.substring(6, name.length() - 4));
        }
        if (method.equals("GET") && name.startsWith("wol/") && name.endsWith(".xml")) {
            return wake(a, name.substring(4, name.length() - 4));
        }
        if (method.equals("PUT") && name.startsWith("remotewake/")) return wake(a, name.substring(11));
        if (method.equals("DELETE") && name.startsWith("rmsrs/")) return delete(a, name.substring(6));
        return errors(404, "Unknown request " + method + " " + name);
    }

    /** The account whose password, or a session password verify issued, the Basic credentials carry. */
    private CloudState.Account authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        CloudState.Account a = colon < 0 ? null : state.find(pair.substring(0, colon));
        String pwd = colon < 0 ? null : pair.substring(colon + 1);
        if (a == null || a.disabled) {
            return null;
        }
        return a.pwdHash.equalsIgnoreCase(CloudState.sha1Hex(pwd)) || a.sessionPasswords.contains(pwd) ? a : null;
    }

    private Answer verify(Map<String, String> f) {
        String email = f.get("email");
        CloudState.Account a = state.find(email);
        if (a == null) {
            return errors(404, "No account is registered for " + email + ".");
        }
        if (a.disabled) {
            return errors(403, "The account " + email + " is disabled.");
        }
        String key = f.get("verifykey");
        if (key != null && !key.isEmpty()) {
            String owner = state.pendingVerifyKeys.get(key);
            if (owner == null || !owner.equals(a.email) || a.passcode == null || !a.passcode.equals(f.get("passcode"))) {
                return errors(401, "The passcode is not valid.");
            }
            state.pendingVerifyKeys.remove(key);
        } else {
            String pwd = f.getOrDefault("password", "");
            boolean byCode = a.mustSetPassword && pwd.equals(a.code);
            if (!byCode && !a.pwdHash.equalsIgnoreCase(CloudState.sha1Hex(pwd))) {
                return errors(401, "The password for " + email + " is wrong.");
            }
            if (a.passcode != null) {
                String newKey = UUID.randomUUID().toString();
                state.pendingVerifyKeys.put(newKey, a.email);
                return errors(406, "A passcode was sent to " + email + ". Enter it to sign in.", "VERIFY_KEY", newKey);
            }
        }
        if (!a.activation.isEmpty() && !a.devices.contains(f.getOrDefault("dev_uuid", ""))) {
            String msg = "This device must be activated before " + email + " can sign in.";
            switch (a.activation) {
                case "DA": return errors(423, msg, "DA_FLOW_201305", "");
                case "OTP": return errors(423, msg, "ONE_TIME_PASSWORD", "");
                default: return errors(423, msg);
            }
        }
        String sessionPwd = UUID.randomUUID().toString().replace("-", "");
        a.sessionPasswords.add(sessionPwd);
        StringBuilder sb = new StringBuilder("<user activated=\"1\" role=\"user\" sc_uuid=\"").append(a.scUuid)
                .append("\" sessionpwd=\"").append(sessionPwd).append("\">");
        if (a.mustSetPassword) {
            sb.append("<flags><flag name=\"ONE_TIME_PASSWORD\"/></flags>");
        }
        if (state.notice != null) {
            sb.append("<notification><info>").append(esc(state.notice)).append("</info></notification>");
        }
        return ok(sb.append("</user>").toString());
    }

    private Answer register(Map<String, String> f) {
        String email = f.getOrDefault("email", "");
        String pwd = f.getOrDefault("password", "");
        List<String> problems = new ArrayList<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) problems.add("Email is invalid");
        else if (state.find(email) != null) problems.add("Email has already been taken");
        if (pwd.length() < 6) problems.add("Password is too short (minimum is 6 characters)");
        if (!pwd.equals(f.get("password_confirmation"))) problems.add("Password confirmation doesn't match Password");
        if (!problems.isEmpty()) {
            StringBuilder sb = new StringBuilder("<errors>");
            for (String p : problems) {
                sb.append("<error>").append(esc(p)).append("</error>");
            }
            return new Answer(422, sb.append("</errors>").toString());
        }
        state.addAccount(email, pwd);
        return ok("<user activated=\"0\"/>");
    }

    private Answer activate(byte[] body) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        String user = text(d, "username");
        CloudState.Account a = state.find(user);
        if (a == null) {
            return errors(401, "No account is registered for " + user + ".");
        }
        if (!CloudState.sha1Hex(a.code).equalsIgnoreCase(text(d, "tokenhash"))) {
            return errors(401, "The activation code is not valid.");
        }
        a.devices.add(text(d, "dev_uuid"));
        // 200: activated, the account still has to set its password; 202: activated.
        return new Answer(a.mustSetPassword ? 200 : 202, "<activate/>");
    }

    private Answer initPassword(Map<String, String> f) {
        CloudState.Account a = state.find(f.get("email"));
        if (a == null) {
            return errors(404, "No account is registered for " + f.get("email") + ".");
        }
        if (!CloudState.sha1Hex(a.code).equalsIgnoreCase(f.getOrDefault("tokenhash", ""))) {
            return errors(422, "The one-time password is not valid.");
        }
        a.pwdHash = f.containsKey("passwordv1") ? CloudState.sha1Hex(f.get("passwordv1")) : f.getOrDefault("password", "").toLowerCase();
        a.mustSetPassword = false;
        String device = f.getOrDefault("dev_uuid", "");
        if (a.activation.equals("DA") && !a.devices.contains(device)) {
            return errors(423, "The password is set. Activate this device to sign in.");
        }
        a.devices.add(device);
        return ok("<user activated=\"1\"/>");
    }

    private Answer reset(String email) {
        if (email == null || !email.contains("@")) {
            return errors(422, "Email is invalid");
        }
        CloudState.Account a = state.find(email);
        if (a == null) {
            return errors(404, "No account is registered for " + email + ".");
        }
        a.code = UUID.randomUUID().toString().substring(0, 8);
        state.outbox.add(a.email + " " + a.code);
        return ok("<reset/>");
    }

    private Answer features(CloudState.Account a) {
        StringBuilder sb = new StringBuilder("<features>");
        for (CloudState.Feature f : a.features.values()) {
            long left = Math.max(0, (f.expiresAt - System.currentTimeMillis()) / 1000);
            sb.append("<feature code=\"").append(esc(f.code)).append("\" kind=\"").append(esc(f.kind))
                    .append("\" time_left=\"").append(left).append("\"/>");
        }
        return ok(sb.append("</features>").toString());
    }

    private Answer policy(CloudState.Account a) {
        return ok("<policy name=\"default\" version=\"1\"><setting><framerate>" + a.framerate
                + "</framerate><session_idle>" + a.idle + "</session_idle></setting><security><src_save_password>"
                + a.savePwd + "</src_save_password><anti_capture>0</anti_capture></security></policy>");
    }

    private Answer servers(CloudState.Account a, String device) {
        if (!a.activation.isEmpty() && !a.devices.contains(device == null ? "" : device)) {
            return errors(423, "This device is not activated.");
        }
        StringBuilder sb = new StringBuilder("<streamers><options relogin=\"").append(a.relogin)
                .append("\" update_policy=\"").append(a.updatePolicy).append("\" fps=\"").append(a.fps).append("\"/>");
        for (CloudState.Streamer s : a.streamers.values()) {
            serverElement(sb, s.name, s.uid, s.os, online(s), s.srsKey, Collections.singletonList(s));
        }
        for (CloudState.Group g : a.groups.values()) {
            sb.append("<group id=\"").append(esc(g.id)).append("\" uuid=\"").append(esc(g.uuid))
                    .append("\" name=\"").append(esc(g.name)).append("\" rdptype=\"0\"/>");
        }
        return ok(sb.append("</streamers>").toString());
    }

    private static void serverElement(StringBuilder sb, String name, String uid, int os, boolean awake, String srsKey,
                                      List<CloudState.Streamer> contacts) {
        sb.append("<server name=\"").append(esc(name)).append("\" uid=\"").append(esc(uid))
                .append("\" force_auth=\"0\" capability=\"0\" status=\"").append(awake).append("\" os=\"").append(os)
                .append("\" rdptype=\"0\" srskey=\"").append(esc(srsKey == null ? "" : srsKey)).append("\">");
        for (CloudState.Streamer s : contacts) {
            if (s.lanHost != null) {
                sb.append("<contact kind=\"LAN\" addr=\"").append(esc(s.lanHost)).append("\" port=\"").append(s.lanPort)
                        .append("\" macaddr=\"").append(esc(s.mac == null ? "" : s.mac)).append("\"/>");
            }
            if (s.relayKey != null) {
                sb.append("<contact kind=\"RELAY\" addr=\"\" port=\"0\" key=\"").append(esc(s.relayKey))
                        .append("\" useapiaddr=\"1\"/>");
            }
        }
        sb.append("</server>");
    }

    private Answer relays(CloudState.Account a, String uid) {
        CloudState.Streamer s = a.streamers.get(uid);
        if (s == null || s.relayKey == null) {
            return errors(404, "No relay for " + uid + ".");
        }
        boolean viaApi = s.relayHost == null;
        return ok("<relays" + (s.connectPwd == null ? "" : " connectpwd=\"" + esc(s.connectPwd) + "\"")
                + "><relay ip_addr=\"" + (viaApi ? "" : esc(s.relayHost)) + "\" src_key=\"" + esc(s.relayKey)
                + "\" srskey=\"" + esc(s.srsKey == null ? "" : s.srsKey) + "\" port=\"" + (viaApi ? 0 : s.relayPort)
                + "\" useapiaddr=\"" + (viaApi ? 1 : 0) + "\"/></relays>");
    }

    private Answer group(CloudState.Account a, String gid) {
        CloudState.Group g = a.groups.get(gid);
        if (g == null) {
            return errors(404, "No group " + gid + ".");
        }
        // The service picks the member to connect to (the first online one) and answers with that
        // streamer, as servers.xml lists it: the app reads one server and handshakes its contacts.
        CloudState.Streamer pick = null;
        for (String uid : g.members) {
            CloudState.Streamer s = a.streamers.get(uid);
            if (s != null && (pick == null || (online(s) && !online(pick)))) {
                pick = s;
            }
        }
        if (pick == null) {
            return errors(404, "The group " + gid + " has no streamer.");
        }
        StringBuilder sb = new StringBuilder();
        serverElement(sb, pick.name, pick.uid, pick.os, online(pick), pick.srsKey, Collections.singletonList(pick));
        return ok(sb.toString());
    }

    /** A streamer that also plays on the stand-in network is online once it is awake there: it signs in when it has booted. */
    private static boolean online(CloudState.Streamer s) {
        stubs.engine.Network.Streamer lan = stubs.engine.Network.find(s.uid);
        return lan != null ? lan.awake : s.awake;
    }

    private Answer wake(CloudState.Account a, String uid) {
        CloudState.Streamer s = a.streamers.get(uid);
        if (s == null) {
            return errors(404, "No streamer " + uid + ".");
        }
        s.awake = true;
        stubs.engine.Network.wake(uid); // the service passes the wake on to the streamer itself
        return ok("<wol uid=\"" + esc(uid) + "\"/>");
    }

    private Answer delete(CloudState.Account a, String uid) {
        if (a.streamers.remove(uid) == null) {
            return errors(404, "No streamer " + uid + ".");
        }
        for (CloudState.Group g : a.groups.values()) {
            g.members.remove(uid);
        }
        return ok("<rmsrs/>");
    }

    private static String text(Document d, String tag) {
        return d.getElementsByTagName(tag).getLength() == 0 ? "" : d.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
