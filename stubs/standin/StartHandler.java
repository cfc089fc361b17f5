// Part of the server stand-in: the paths the start (welcome screen) calls.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class StartHandler {

    /** Devices the app has reported (post_device). */
    public static final Set<String> devices = new LinkedHashSet<String>();
    /** Start notices, newest last: {id, picture, jumpto}. */
    public static final JSONArray notices = new JSONArray();
    /** Keywords (tags): {keyword_id, keyword, order, used_count, featured_image}. */
    public static final JSONArray keywords = new JSONArray();

    static {
        try {
            String[] names = {"搞笑", "日常", "同人", "萌宠", "吐槽"};
            for (int i = 0; i < names.length; i++) {
                keywords.put(new JSONObject().put("keyword_id", i + 1).put("keyword", names[i]).put("order", i)
                        .put("used_count", 10 - i).put("featured_image", Store.picture("keyword" + (i + 1))));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void register(StandInServer s) {
        s.on("/app/check_login", req -> {
            Store.User u = req.user();
            return u == null ? Store.fail("not login") : Store.ok(u.level);
        });
        s.on("/app/post_device", req -> {
            JSONObject v = req.value();
            synchronized (devices) {
                devices.add(v.optString("device_id", "ostype" + v.optInt("ostype")));
            }
            return Store.ok(null);
        });
        s.on("/app/get_notice", req -> {
            int after = req.value().optInt("id");
            synchronized (notices) {
                for (int i = notices.length() - 1; i >= 0; i--) {
                    JSONObject n = notices.getJSONObject(i);
                    if (n.getInt("id") > after) return Store.ok(n);
                }
            }
            return Store.ok(new JSONObject().put("id", 0));
        });
        s.on("/app/get_keyword_list", req -> Store.ok(keywords));
        s.on("/app/get_category_list", req -> Store.ok(new JSONArray()
                .put(new JSONObject().put("id", 76).put("name", "最新漫画").put("ui", 0).put("order", 0))
                .put(new JSONObject().put("id", 79).put("name", "神吐槽").put("ui", 1).put("order", 0))));
    }
}
