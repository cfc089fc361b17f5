// Stand-in for the app's server (not available here): a small HTTP server on loopback that answers
// every path the app calls, keeping its data in memory. The JVM's http.proxyHost/http.proxyPort send
// the app's http:// requests (Base.getRootUrl() and picture URLs) here; it answers by path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One answer: a JSONObject/JSONArray/String is sent as JSON text, a byte[] as a picture. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private static StandInServer sInstance;
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();
    private HttpServer mServer;

    /** Starts the server once on the port that http.proxyPort names, with every area's paths. */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            StandInServer s = new StandInServer();
            Areas.registerAll(s);
            int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
            s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.mServer.createContext("/", s::serve);
            s.mServer.setExecutor(Executors.newCachedThreadPool());
            s.mServer.start();
            sInstance = s;
        }
        return sInstance;
    }

    /** A route answering null hands the request on to the route given earlier for the same path. */
    public void on(String path, Route route) {
        final Route before = mRoutes.get(path);
        mRoutes.put(path, before == null ? route : req -> {
            Object answer = route.handle(req);
            return answer != null ? answer : before.handle(req);
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        try {
            Req req = new Req(ex);
            Route route = mRoutes.get(req.path);
            if (route == null) {
                byte[] file = Store.file(req.path);
                // the app's lists give kept pictures relative to root + "/app/" (Store.rel)
                if (file == null && req.path.startsWith("/app/")) file = Store.file(req.path.substring(4));
                if (file == null) {
                    code = 404;
                    answer = Store.fail("no such path: " + req.path);
                } else {
                    answer = file;
                }
            } else {
                answer = route.handle(req);
                if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Store.fail(String.valueOf(e));
        }
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            ex.getResponseHeaders().add("Content-Type", "image/png");
        } else {
            bytes = String.valueOf(answer).getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
