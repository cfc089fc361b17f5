// Part of the server stand-in: the paths of the sharing area (share and game-banner counts, the
// newest app version and its download).
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHandler {

    /** Shares recorded: {comic_id, article_id, platform, user_id}. */
    public static final List<JSONObject> shares = new ArrayList<JSONObject>();
    /** Entries into each game banner by game id. */
    public static final Map<Integer, Integer> gameEntries = new HashMap<Integer, Integer>();
    /** The newest release the server offers (inner_version is what the app compares with its own). */
    public static final JSONObject release = new JSONObject();
    /** Where the newest package is served, and its bytes. */
    public static final String APK_PATH = "/app/yuan7dan_fb.apk";
    static final byte[] APK = "PK\u0003\u0004 fanspie release".getBytes();

    static {
        try {
            release.put("inner_version", 6200).put("version_desc", "新的表情商城|更快的贴贴编辑")
                    .put("picture", "update1.png;update2.png").put("path", Store.HOST + "/img/").put("interval", 3);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void register(StandInServer s) {
        s.on("/app/check_update", req -> {
            synchronized (release) {
                return Store.ok(new JSONObject(release.toString()));
            }
        });
        s.on(APK_PATH, req -> APK);
        s.on("/app/post_share_record", req -> {
            JSONObject v = req.value();
            if (v.optString("platfrom").length() == 0) return Store.fail("没有平台");
            Store.User u = req.user();
            synchronized (shares) {
                shares.add(new JSONObject().put("comic_id", v.optInt("comic_id")).put("article_id", v.optInt("article_id"))
                        .put("platform", v.optString("platfrom")).put("user_id", u == null ? 0 : u.id));
            }
            return Store.ok(true);
        });
        s.on("/app/enter_game_banner", req -> {
            int id = req.value().optInt("game_id");
            synchronized (gameEntries) {
                gameEntries.put(id, gameEntries.getOrDefault(id, 0) + 1);
            }
            return Store.ok(true);
        });
    }
}
