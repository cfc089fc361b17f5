// Part of the server stand-in: the paths of one area of the app (the home screen and its feeds:
// recommended and friends' TieTie posts (TieTieHandler.posts), banners, the hot and topic pages' topics
// (TopicHandler.topics), comic lists).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class HomeHandler {

    static final int PAGE_SIZE = 5;

    /** Recommend banners: {id, article_id, type, path, url, share_title, share_word, share_path}. */
    public static final JSONArray banners = new JSONArray();
    /** Clicks counted per banner id. */
    public static final Map<Integer, Integer> bannerClicks = new LinkedHashMap<Integer, Integer>();
    /** Comic lists (collections): {id, title, banner, is_comic, top (a banner), rec (listed above the others)}. */
    public static final List<JSONObject> mangas = new ArrayList<JSONObject>();
    /** Games shown among the hot topics. */
    public static final JSONArray games = new JSONArray();

    static {
        try {
            for (int i = 1; i <= 12; i++) {
                TieTieHandler.Post p = new TieTieHandler.Post();
                p.id = 500 + i;
                p.userId = Store.users.get(i % 2).id;
                p.themeId = 70 + i % 4; // the home's topics (TopicHandler)
                p.description = "贴贴第" + i + "张";
                p.createtime = "2016-05-" + (10 + i) + " 12:00:00";
                for (int k = 0; k < (i % 3 == 0 ? 3 : 1); k++) p.pics.add(Store.picture("tt" + p.id + "_" + k));
                TieTieHandler.keep(p);
            }
            banners.put(new JSONObject().put("id", 1).put("type", 4).put("article_id", 512)
                    .put("path", Store.picture("banner1")).put("share_title", "精选贴贴"));
            banners.put(new JSONObject().put("id", 2).put("type", 5).put("article_id", 70)
                    .put("path", Store.picture("banner2")).put("share_title", "今日贴贴"));
            banners.put(new JSONObject().put("id", 3).put("type", 7).put("url", Store.HOST + "/webApp/event.html")
                    .put("path", Store.picture("banner3")).put("share_title", "活动")
                    .put("share_word", "一起来玩").put("share_path", Store.picture("banner3")));
            for (int i = 1; i <= 8; i++) {
                mangas.add(new JSONObject().put("id", 300 + i).put("title", "漫画单" + i)
                        .put("banner", Store.picture("manga" + i)).put("is_comic", i % 2).put("top", i <= 2).put("rec", i == 3 || i == 4));
            }
            games.put(new JSONObject().put("id", 1).put("order", 0).put("name", "元气小游戏").put("desc", "休息一下")
                    .put("url", Store.HOST + "/webApp/game.html").put("banner", Store.picture("game1"))
                    .put("banner_size", new JSONObject().put("width", 640).put("height", 200)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static void register(StandInServer s) {
        // type_list: the banner types the app shows, as "(4, 5, 6, 7, 8)"
        s.on("/app/list_recommend_banner", req -> {
            String types = req.value().optString("type_list", null);
            JSONArray result = new JSONArray();
            for (int i = 0; i < banners.length(); i++) {
                JSONObject b = banners.getJSONObject(i);
                if (types == null || types.matches(".*\\b" + b.getInt("type") + "\\b.*")) result.put(b);
            }
            return Store.ok(result);
        });
        s.on("/app/tj_recommend_banner", req -> {
            int id = req.value().optInt("id");
            synchronized (bannerClicks) {
                bannerClicks.put(id, bannerClicks.containsKey(id) ? bannerClicks.get(id) + 1 : 1);
            }
            return Store.ok(true);
        });
        s.on("/app/list_recommend_article", req -> {
            Store.User me = req.user();
            return Store.ok(page(req, p -> TieTieHandler.visible(p, me)));
        });
        s.on("/app/list_friend_article", req -> {
            Store.User me = req.user();
            if (me == null) {
                return new JSONObject().put("version", 1).put("status", false)
                        .put("error", new JSONObject().put("errno", 50).put("params", "not logged in"));
            }
            return Store.ok(page(req, p -> (p.userId == me.id || me.follows.contains(p.userId)) && TieTieHandler.visible(p, me)));
        });
        // The most liked public posts of others, the newest first among equals.
        s.on("/app/list_singlepic2_to_interest", req -> {
            Store.User me = req.user();
            JSONArray result = new JSONArray();
            synchronized (TieTieHandler.class) {
                List<TieTieHandler.Post> list = TieTieHandler.newest(p -> p.privilege == 0 && !p.pics.isEmpty() && (me == null || p.userId != me.id));
                list.sort((a, b) -> TieTieHandler.count(b, 1) - TieTieHandler.count(a, 1));
                for (TieTieHandler.Post p : list.subList(0, Math.min(4, list.size()))) {
                    String path = Store.rel(p.pics.get(0));
                    result.put(new JSONObject().put("article_id", p.id).put("path_t", path).put("path", path));
                }
            }
            return Store.ok(result);
        });
        s.on("/app/game_url", req -> Store.ok(games.toString()));
        // The topics of one page (type 1 热门, 2 话题), each tag's topics together.
        s.on("/app/list_singlepic2_theme_with_tag", req -> {
            int type = req.value().optInt("type");
            Map<String, List<TopicHandler.Topic>> tags = new LinkedHashMap<String, List<TopicHandler.Topic>>();
            for (TopicHandler.Topic t : TopicHandler.topics) {
                if (t.homeType == type) tags.computeIfAbsent(t.tagName, k -> new ArrayList<TopicHandler.Topic>()).add(t);
            }
            JSONArray result = new JSONArray();
            for (List<TopicHandler.Topic> tagged : tags.values()) {
                for (TopicHandler.Topic t : tagged) {
                    result.put(new JSONObject().put("theme_id", t.id).put("tag_name", t.tagName)
                            .put("src", Store.rel(Store.picture("tag" + t.id))).put("path", Store.rel(t.banner()))
                            .put("featured_image_size", new JSONObject().put("width", 640).put("height", 320))
                            .put("description", t.description).put("user_cnt", TopicHandler.joined(t.id))
                            .put("be_vote_theme", t.vote ? 1 : 0));
                }
            }
            return Store.ok(result);
        });
        s.on("/app/list_manga_banner", req -> {
            JSONArray result = new JSONArray();
            for (JSONObject m : mangas) {
                if (m.getBoolean("top")) result.put(m);
            }
            return Store.ok(result);
        });
        s.on("/app/list_top_manga", req -> {
            JSONArray result = new JSONArray();
            for (JSONObject m : mangas) {
                if (m.optBoolean("rec")) result.put(m);
            }
            return Store.ok(result);
        });
        s.on("/app/list_manga", req -> {
            int page = req.value().optInt("page");
            JSONArray result = new JSONArray();
            for (int i = page * PAGE_SIZE; i < Math.min(mangas.size(), (page + 1) * PAGE_SIZE); i++) result.put(mangas.get(i));
            return Store.ok(result);
        });
    }


    /** One page ({"page":n}) of the posts that pass the test, newest first, in the feeds' format as the asking user sees them. */
    private static JSONArray page(Req req, Predicate<TieTieHandler.Post> test) throws JSONException {
        int page = req.value().optInt("page");
        Store.User me = req.user();
        JSONArray result = new JSONArray();
        synchronized (TieTieHandler.class) {
            List<TieTieHandler.Post> list = TieTieHandler.newest(test);
            for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
                result.put(TieTieHandler.listItem(list.get(i), me));
            }
        }
        return result;
    }
}
