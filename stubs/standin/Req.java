// Part of the server stand-in: one request as the handlers read it.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Req {
    public final String path;
    public final String method;
    /** Query and url-encoded form fields, and the text fields of a multipart body. */
    public final Map<String, String> params = new HashMap<String, String>();
    /** The files of a multipart body by field name, or the raw body under "body" when it is no form. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final byte[] body;
    /** The raw query: null when the URL has no "?", "" when it ends with one. */
    public final String query;
    final String cookie;
    String setCookie;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        method = ex.getRequestMethod();
        cookie = ex.getRequestHeaders().getFirst("Cookie");
        query = ex.getRequestURI().getRawQuery();
        parseForm(query);
        body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            String text = new String(body, "UTF-8");
            if (text.startsWith("value=") || text.matches("^[\\w%]+=.*")) parseForm(text);
            else files.put("body", body);
        }
    }

    /** The JSON object sent as the "value" field (empty when none was sent). */
    public JSONObject value() throws JSONException {
        String v = params.get("value");
        return v == null || v.length() == 0 ? new JSONObject() : new JSONObject(v);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The signed-in user that the request's cookie names, or null. */
    public Store.User user() {
        return Store.userOfCookie(cookie);
    }

    /** Signs the user in: the answer sets the cookie that later requests carry. */
    public void signIn(Store.User user) {
        setCookie = Store.newSession(user);
    }

    private void parseForm(String raw) throws UnsupportedEncodingException {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String val = pair.substring(eq + 1);
            // The app sends some JSON values without encoding them: keep those as they are.
            try {
                val = URLDecoder.decode(val.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e) {
                // left as sent
            }
            params.put(key, val);
        }
    }

    private void parseMultipart(String boundary) throws UnsupportedEncodingException {
        String all = new String(body, "ISO-8859-1");
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(headers, "name=\"", "\"");
            if (name == null) continue;
            if (headers.contains("filename=")) files.put(name, content.getBytes("ISO-8859-1"));
            else params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8").trim());
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return null;
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

}
