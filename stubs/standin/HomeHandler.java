// Part of the server stand-in: the paths of one area of the app (the home screen and its feeds:
// recommended and friends' TieTie posts, banners, hot topics, the topic main list, comic lists).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeHandler {

    static final int PAGE_SIZE = 5;

    /** A TieTie post as the feeds list it. */
    public static class Article {
        public final int id;
        public final int userId;
        public int themeId;
        public String themeName;
        public String description;
        public String createtime;
        public int pictures;
        public final Set<Integer> likers = new LinkedHashSet<Integer>();
        public int unlikeCount, commentCount, shareCount;

        public Article(int id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    /** Posts, newest first. */
    public static final List<Article> articles = new ArrayList<Article>();
    /** Topics (themes): id -> {theme_id, name, path2, article_count, manager}. */
    public static final Map<Integer, JSONObject> themes = new LinkedHashMap<Integer, JSONObject>();
    /** Recommend banners: {id, article_id, type, path, url, share_title, share_word, share_path}. */
    public static final JSONArray banners = new JSONArray();
    /** Clicks counted per banner id. */
    public static final Map<Integer, Integer> bannerClicks = new LinkedHashMap<Integer, Integer>();
    /** Comic lists (collections): {id, title, banner, is_comic, top}. */
    public static final List<JSONObject> mangas = new ArrayList<JSONObject>();
    /** Games shown among the hot topics. */
    public static final JSONArray games = new JSONArray();

    static {
        try {
            String[] names = {"今日贴贴", "画个表情", "周末去哪", "猫咪日常"};
            for (int i = 0; i < names.length; i++) {
                int id = 70 + i;
                themes.put(id, new JSONObject().put("theme_id", id).put("name", names[i])
                        .put("path2", Store.picture("theme" + id)).put("tag_name", i < 2 ? "热门" : "新鲜")
                        .put("description", names[i] + "：来贴一张").put("manager", i == 0 ? 1 : 0));
            }
            for (int i = 1; i <= 12; i++) {
                Article a = new Article(500 + i, Store.users.get(i % 2).id);
                a.themeId = 70 + i % 4;
                a.themeName = themes.get(a.themeId).getString("name");
                a.description = "贴贴第" + i + "张";
                a.createtime = "2016-05-" + (10 + i) + " 12:00:00";
                a.pictures = i % 3 == 0 ? 3 : 1;
                articles.add(0, a);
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
                        .put("banner", Store.picture("manga" + i)).put("is_comic", i % 2).put("top", i <= 2));
            }
            games.put(new JSONObject().put("id", 1).put("order", 0).put("name", "元气小游戏").put("desc", "休息一下")
                    .put("url", Store.HOST + "/webApp/game.html").put("banner", Store.picture("game1"))
                    .put("banner_size", new JSONObject().put("width", 640).put("height", 200)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static void register(StandInServer s) {
        for (Integer id : themes.keySet()) {
            servePicture(s, "tag" + id);
            servePicture(s, "theme" + id);
        }
        for (Article a : articles) {
            servePicture(s, "tt" + a.id + "_0_t");
            servePicture(s, "tt" + a.id + "_0");
        }
        s.on("/app/list_recommend_banner", req -> Store.ok(banners));
        s.on("/app/tj_recommend_banner", req -> {
            int id = req.value().optInt("id");
            synchronized (bannerClicks) {
                bannerClicks.put(id, bannerClicks.containsKey(id) ? bannerClicks.get(id) + 1 : 1);
            }
            return Store.ok(true);
        });
        s.on("/app/list_recommend_article", req -> Store.ok(page(req, articles)));
        s.on("/app/list_friend_article", req -> {
            Store.User me = req.user();
            if (me == null) {
                return new JSONObject().put("version", 1).put("status", false)
                        .put("error", new JSONObject().put("errno", 50).put("params", "not logged in"));
            }
            List<Article> mine = new ArrayList<Article>();
            synchronized (articles) {
                for (Article a : articles) {
                    if (a.userId == me.id || me.follows.contains(a.userId)) mine.add(a);
                }
            }
            return Store.ok(page(req, mine));
        });
        s.on("/app/list_singlepic2_to_interest", req -> {
            JSONArray result = new JSONArray();
            synchronized (articles) {
                for (int i = 0; i < Math.min(4, articles.size()); i++) {
                    int id = articles.get(i).id;
                    result.put(new JSONObject().put("article_id", id)
                            .put("path_t", picturePath("tt" + id + "_0_t")).put("path", picturePath("tt" + id + "_0")));
                }
            }
            return Store.ok(result);
        });
        s.on("/app/game_url", req -> Store.ok(games.toString()));
        s.on("/app/list_singlepic2_theme_with_tag", req -> {
            JSONArray result = new JSONArray();
            for (JSONObject t : themes.values()) {
                int id = t.getInt("theme_id");
                result.put(new JSONObject().put("theme_id", id).put("tag_name", t.getString("tag_name"))
                        .put("src", picturePath("tag" + id)).put("path", picturePath("theme" + id))
                        .put("featured_image_size", new JSONObject().put("width", 640).put("height", 320))
                        .put("description", t.getString("description")).put("user_cnt", count(id)).put("be_vote_theme", 0));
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
            for (int i = 2; i < 4 && i < mangas.size(); i++) result.put(mangas.get(i));
            return Store.ok(result);
        });
        s.on("/app/list_manga", req -> {
            int page = req.value().optInt("page");
            JSONArray result = new JSONArray();
            for (int i = page * PAGE_SIZE; i < Math.min(mangas.size(), (page + 1) * PAGE_SIZE); i++) result.put(mangas.get(i));
            return Store.ok(result);
        });
    }

    private static int count(int themeId) {
        int n = 0;
        synchronized (articles) {
            for (Article a : articles) if (a.themeId == themeId) n++;
        }
        return n;
    }

    /** The relative path of a picture the app asks for under root + "/app/". */
    private static String picturePath(String name) {
        return "img/" + name + ".png";
    }

    private static void servePicture(StandInServer s, String name) {
        final String rel = picturePath(name);
        s.on("/app/" + rel, req -> Store.png(rel.hashCode()));
    }

    /** One page ({"page":n}) of posts in the feeds' format, as the asking user sees them. */
    private static JSONArray page(Req req, List<Article> list) throws JSONException {
        int page = req.value().optInt("page");
        Store.User me = req.user();
        JSONArray result = new JSONArray();
        synchronized (articles) {
            for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
                Article a = list.get(i);
                Store.User author = Store.user(a.userId);
                JSONArray pics = new JSONArray();
                for (int p = 0; p < a.pictures; p++) {
                    pics.put(new JSONObject().put("path_t", Store.picture("tt" + a.id + "_" + p + "_t"))
                            .put("path", Store.picture("tt" + a.id + "_" + p)).put("width_t", 200).put("height_t", 200)
                            .put("order", p).put("exp_count", 0));
                }
                result.put(new JSONObject().put("article_id", a.id).put("theme_id", a.themeId).put("type", 0)
                        .put("name", a.themeName).put("is_liked", me != null && a.likers.contains(me.id) ? 1 : 0)
                        .put("like_count", a.likers.size()).put("unlike_count", a.unlikeCount)
                        .put("comment_count", a.commentCount).put("share_count", a.shareCount)
                        .put("user_id", a.userId).put("nickname", author.nickname())
                        .put("path_square", author.profile.optString("avatar"))
                        .put("is_friend", me != null && me.follows.contains(a.userId) ? 1 : 0)
                        .put("user_privilege", author.level)
                        .put("comment", new JSONObject())
                        .put("article", new JSONObject().put("createtime", a.createtime)
                                .put("description", a.description).put("pic_list", pics)));
            }
        }
        return result;
    }
}
