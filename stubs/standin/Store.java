// Part of the server stand-in: the data every area shares (users, sessions, uploaded pictures) and the
// answer envelope the app's parsers read ({"version":1,"status":...,"result"|"error":...}).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

    public static final String HOST = "http://app.appserver.example";

    public static class User {
        public final int id;
        public String phone;
        /** Accounts made before phone sign-up log in with an email instead (may have no phone). */
        public String email;
        public String password;
        /** 4 marks a visitor, as the app's USER_LEVEL_VISITOR_MASK reads it. */
        public int level;
        /** Profile fields as the app reads them: nickname, gender, avatar, privilege, ... */
        public final JSONObject profile = new JSONObject();
        public final Set<Integer> follows = new LinkedHashSet<Integer>();
        public final Set<Integer> blocked = new LinkedHashSet<Integer>();

        User(int id) {
            this.id = id;
        }

        public String nickname() {
            return profile.optString("nickname", "");
        }
    }

    private static final AtomicInteger sIds = new AtomicInteger(1000);
    public static final List<User> users = new ArrayList<User>();
    private static final Map<String, User> sSessions = new HashMap<String, User>();
    private static final Map<String, byte[]> sFiles = new HashMap<String, byte[]>();

    static {
        try {
            seedUser("13800000001", "123456", "饭派君", 1, 2);
            seedUser("13800000002", "123456", "画师小绿", 2, 3);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A seeded user with the built-in avatar (1..8) it chose. */
    private static User seedUser(String phone, String password, String nickname, int gender, int avatarId) throws JSONException {
        User u = newUser(phone, password);
        u.profile.put("nickname", nickname).put("gender", gender).put("privilege", 0).put("avatar", picture("avatar" + u.id))
                .put("avatar_id", avatarId);
        return u;
    }

    public static synchronized int nextId() {
        return sIds.incrementAndGet();
    }

    public static synchronized User newUser(String phone, String password) {
        User u = new User(users.size() + 1);
        u.phone = phone;
        u.password = password;
        users.add(u);
        return u;
    }

    public static synchronized User user(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    public static synchronized User userByPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    static synchronized String newSession(User user) {
        String sid = "sid=" + Long.toHexString(Double.doubleToLongBits(Math.random())) + user.id;
        sSessions.put(sid, user);
        return sid;
    }

    static synchronized User userOfCookie(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            User u = sSessions.get(part.trim());
            if (u != null) return u;
        }
        return null;
    }

    public static synchronized void signOut(User user) {
        sSessions.values().removeIf(u -> u == user);
    }

    /** Keeps an uploaded picture and gives the URL it is served back at. */
    public static synchronized String putFile(byte[] bytes) {
        String path = "/uploads/" + nextId() + ".png";
        sFiles.put(path, bytes);
        return HOST + path;
    }

    /** An uploaded picture, or for /img/... a plain picture of its own colour. */
    static synchronized byte[] file(String path) {
        byte[] b = sFiles.get(path);
        if (b == null && path.startsWith("/img/")) b = png(path.hashCode());
        return b;
    }

    /** The URL of a plain seeded picture. */
    public static String picture(String name) {
        return HOST + "/img/" + name + ".png";
    }

    /** A kept picture's path as the app's lists give it, relative to root + "/app/" (the server answers it there too). */
    public static String rel(String url) {
        return url.substring(HOST.length() + 1);
    }

    /** The time now as the app shows it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("version", 1).put("status", true).put("result", result == null ? JSONObject.NULL : result);
    }

    /** A failure: the app's parsers read its text from the error's "params" or "message". */
    public static JSONObject fail(String message) {
        try {
            return new JSONObject().put("version", 1).put("status", false)
                    .put("error", new JSONObject().put("params", message).put("message", message).put("code", 1));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int seed) {
        int w = 32;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            int o = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = (byte) (80 + (seed & 0x7f));
                raw[o + 2 + x * 3] = (byte) (80 + ((seed >> 8) & 0x7f));
                raw[o + 3 + x * 3] = (byte) (80 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int len = data.length;
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 4);
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes();
        crc.update(t);
        crc.update(data);
        out.write(t, 0, 4);
        out.write(data, 0, len);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
