// Part of the server stand-in: the paths of the creation area (publishing articles, tucao pictures
// and serials, serial chapters, favourites, rating, tucao templates, an article's picture album).
// What it publishes is kept in the one store of articles, ArticleHandler.articles.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class CreationHandler {

    /** Favourite ids by user id: every article, serial and topic favourited, whichever area answers it. */
    public static final Map<Integer, Set<Integer>> favs = new HashMap<Integer, Set<Integer>>();
    /** Tucao templates: {title, thumb_path, image_path (under /app/), config (JSON text with dialogs[{top}])}. */
    public static final JSONArray templates = new JSONArray();

    static void register(StandInServer s) {
        try {
            if (templates.length() == 0) seed();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        s.on("/app/get_stc_template_list", req -> Store.ok(templates));
        on(s, "/app/post_hybrid", CreationHandler::postHybrid);
        on(s, "/app/post_singlepic", CreationHandler::postSinglePic);
        on(s, "/app/post_album", CreationHandler::postAlbum);
        on(s, "/app/modify_album", CreationHandler::modifyAlbum);
        s.on("/app/fav_article", req -> fav(req, new JSONArray().put(req.value().getInt("article_id"))));
        s.on("/app/fav_article_batched", req -> fav(req, req.value().getJSONArray("article_id_list")));
        on(s, "/app/rate_album", CreationHandler::rateAlbum);
        on(s, "/app/list_my_album", CreationHandler::listMyAlbum);
        on(s, "/app/filter_pic", CreationHandler::filterPic);
        if (route(s, "/app/list_my_article") == null) {
            on(s, "/app/list_my_article", req -> hasType(req, 4) ? listMyPosts(req) : listMyArticle(req));
        }
    }

    /** Answers under the lock of the articles' store, which ArticleHandler's paths take too. */
    private static void on(StandInServer s, String path, StandInServer.Route route) {
        s.on(path, req -> {
            synchronized (ArticleHandler.class) {
                return route.handle(req);
            }
        });
    }

    private static void seed() throws Exception {
        double[][] tops = {{0.2, 0.6}, {0.1, 0.4, 0.7}, {0.5}, {0.3, 0.65}};
        String[] titles = {"两人吐槽", "三格吐槽", "一句话", "对话"};
        for (int i = 0; i < tops.length; i++) {
            JSONArray dialogs = new JSONArray();
            for (double t : tops[i]) dialogs.put(new JSONObject().put("top", t));
            templates.put(new JSONObject().put("title", titles[i])
                    .put("thumb_path", Store.rel(Store.picture("tucao_thumb" + (i + 1))))
                    .put("image_path", Store.rel(Store.picture("tucao" + (i + 1))))
                    .put("config", new JSONObject().put("dialogs", dialogs).toString()));
        }
        Store.User painter = Store.user(2);
        synchronized (ArticleHandler.class) {
            ArticleHandler.Article c1 = publish(newArticle(painter, "第一话 相遇", 76, "画师的新连载开始了", Store.picture("chapter1")));
            ArticleHandler.Article c2 = publish(newArticle(painter, "第二话 重逢", 76, "他们又见面了", Store.picture("chapter2")));
            ArticleHandler.Article a = newAlbum(painter, "绿色日常", "小绿的日常漫画", "每周更新", ArticleHandler.picture(Store.picture("serial1"), 480, 640), "1,2");
            a.album.add(c1.id);
            a.album.add(c2.id);
            publish(newArticle(painter, "番外 夏日", 76, "还没放进连载的一话", Store.picture("chapter3")));
            newAlbum(Store.user(1), "饭派君的连载", "饭派君画的故事", "不定期更新", ArticleHandler.picture(Store.picture("serial2"), 480, 640), "");
        }
    }

    /** A text-and-pictures article (type 2): the text, then the picture if one is given. */
    private static ArticleHandler.Article newArticle(Store.User u, String title, int category, String text, String picture) throws Exception {
        ArticleHandler.Article art = new ArticleHandler.Article();
        art.id = Store.nextId();
        art.type = 2;
        art.authorId = u.id;
        art.title = title;
        art.excerpt = text;
        art.category = category;
        JSONArray content = new JSONArray().put(new JSONObject().put("type", 0).put("text", text));
        if (picture != null) {
            art.cover = ArticleHandler.picture(picture, 480, 640);
            content.put(new JSONObject().put("type", 1).put("url", art.cover));
        }
        art.body = new JSONObject().put("content", content);
        return art;
    }

    /** Lists an article once it is whole, so no one reads it half made. */
    private static ArticleHandler.Article publish(ArticleHandler.Article art) {
        ArticleHandler.articles.put(art.id, art);
        return art;
    }

    /** A serial (type 3) with no chapters yet. */
    private static ArticleHandler.Article newAlbum(Store.User u, String title, String description, String update, JSONObject cover, String tags) throws Exception {
        ArticleHandler.Article a = new ArticleHandler.Article();
        a.id = Store.nextId();
        a.type = 3;
        a.authorId = u.id;
        setAlbum(a, title, description, update, cover, tags);
        return publish(a);
    }

    private static void setAlbum(ArticleHandler.Article a, String title, String description, String update, JSONObject cover, String tags) throws Exception {
        a.keywords.clear();
        for (String t : tags.split(",")) if (t.trim().length() > 0) a.keywords.add(Integer.parseInt(t.trim()));
        a.title = title;
        a.excerpt = description;
        a.update = update;
        if (cover != null) a.cover = cover;
    }

    /** Text and pictures: uploadfile0.. are the pictures of the content's picture items, in order. */
    private static Object postHybrid(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        String title = req.param("title");
        JSONObject body = new JSONObject(req.param("content"));
        JSONArray content = body.getJSONArray("content");
        if (title == null || title.trim().length() == 0 || content.length() == 0) return Store.fail("标题和内容不能为空");
        ArticleHandler.Article art = newArticle(u, title.trim(), Integer.parseInt(req.param("category")), body.optString("excerpt"), null);
        Map<String, JSONObject> pictures = new HashMap<String, JSONObject>();
        int file = 0;
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.getJSONObject(i);
            if (item.getInt("type") != 1) continue;
            byte[] bytes = req.files.get("uploadfile" + file++);
            if (bytes == null) return Store.fail("图片上传失败");
            JSONObject picture = picture(Store.putFile(bytes), bytes);
            pictures.put(item.getString("url"), picture);
            item.put("url", picture);
        }
        JSONArray local = body.optJSONArray("featured_image");
        if (local != null && local.length() > 0) art.cover = pictures.get(local.getString(0));
        art.body = new JSONObject().put("content", content);
        art.keywords.addAll(ArticleHandler.ints(new JSONArray(req.param("keyword"))));
        return Store.ok(publish(art).id);
    }

    /** One picture with a title (a filled tucao template). */
    private static Object postSinglePic(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        byte[] bytes = req.files.get("uploadfile0");
        String title = req.param("title");
        if (bytes == null || title == null || title.trim().length() == 0) return Store.fail("图片和标题不能为空");
        ArticleHandler.Article art = newArticle(u, title.trim(), Integer.parseInt(req.param("category")), "", null);
        // one picture: a talk (type 1), as the tucao lists open it
        art.type = 1;
        art.body = art.cover = picture(Store.putFile(bytes), bytes);
        return Store.ok(publish(art).id);
    }

    /** Creates a serial, or with album_id changes one (its cover only when a picture is sent). */
    private static Object postAlbum(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        byte[] bytes = req.files.get("uploadfile");
        JSONObject cover = bytes == null ? null : picture(Store.putFile(bytes), bytes);
        String title = req.param("title");
        if (title == null || title.trim().length() == 0) return Store.fail("标题不能为空");
        String tags = req.param("keyword_list") == null ? "" : req.param("keyword_list");
        if (req.param("album_id") != null) {
            ArticleHandler.Article a = album(Integer.parseInt(req.param("album_id")));
            if (a == null || a.authorId != u.id) return Store.fail("没有这个专辑");
            setAlbum(a, title.trim(), req.param("description"), req.param("update"), cover, tags);
            return Store.ok(a.id);
        }
        if (cover == null) return Store.fail("请选择封面");
        return Store.ok(newAlbum(u, title.trim(), req.param("description"), req.param("update"), cover, tags).id);
    }

    /** Sets a serial's chapters in the order given. */
    private static Object modifyAlbum(Req req) throws Exception {
        Store.User u = req.user();
        JSONObject v = req.value();
        ArticleHandler.Article a = album(v.getInt("album_id"));
        if (u == null || a == null || a.authorId != u.id) return Store.fail("没有这个专辑");
        JSONArray list = v.getJSONArray("article_list");
        Integer[] ids = new Integer[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (ArticleHandler.articles.get(o.getInt("article_id")) == null) return Store.fail("没有这篇文章");
            ids[Math.min(Math.max(o.getInt("order"), 0), ids.length - 1)] = o.getInt("article_id");
        }
        a.album.clear();
        for (Integer id : ids) if (id != null) a.album.add(id);
        return Store.ok(a.id);
    }

    private static Object fav(Req req, JSONArray ids) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        boolean fav = req.value().getInt("fav") == 1;
        for (int i = 0; i < ids.length(); i++) if (!favable(ids.getInt(i))) return Store.fail("收藏的内容不存在");
        synchronized (favs) {
            Set<Integer> mine = favs.computeIfAbsent(u.id, k -> new LinkedHashSet<Integer>());
            for (int i = 0; i < ids.length(); i++) {
                if (fav) mine.add(ids.getInt(i));
                else mine.remove(ids.getInt(i));
            }
            return Store.ok(mine.size());
        }
    }

    /** Whether the user has favourited the id. */
    public static boolean faved(Store.User u, int id) {
        synchronized (favs) {
            return u != null && favs.containsKey(u.id) && favs.get(u.id).contains(id);
        }
    }

    /** How many users have favourited the id. */
    public static int favedCount(int id) {
        int n = 0;
        synchronized (favs) {
            for (Set<Integer> s : favs.values()) if (s.contains(id)) n++;
        }
        return n;
    }

    /** The ids the user has favourited, in the order favourited. */
    public static List<Integer> favsOf(Store.User u) {
        synchronized (favs) {
            Set<Integer> mine = favs.get(u.id);
            return mine == null ? new ArrayList<Integer>() : new ArrayList<Integer>(mine);
        }
    }

    /** Whether what fav_article keeps is here by that id: an article (a serial too) or a topic. */
    private static boolean favable(int id) throws Exception {
        synchronized (ArticleHandler.class) {
            if (ArticleHandler.articles.containsKey(id)) return true;
        }
        return TopicHandler.topic(id) != null;
    }

    private static Object rateAlbum(Req req) throws Exception {
        Store.User u = req.user();
        JSONObject v = req.value();
        ArticleHandler.Article a = album(v.getInt("album_id"));
        int score = v.getInt("score");
        if (u == null) return Store.fail("请先登录");
        if (a == null) return Store.fail("没有这个专辑");
        if (score < 1 || score > 5) return Store.fail("请选择评分");
        a.scores.put(u.id, score);
        return Store.ok(ArticleHandler.avgScore(a));
    }

    private static Object listMyAlbum(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONObject v = req.value();
        List<ArticleHandler.Article> mine = new ArrayList<ArticleHandler.Article>();
        for (ArticleHandler.Article a : ArticleHandler.articles.values()) if (a.type == 3 && a.authorId == u.id) mine.add(0, a);
        JSONArray result = new JSONArray();
        for (int i = Math.max(v.optInt("page_start"), 0); i <= v.optInt("page_end", 7) && i < mine.size(); i++) {
            result.put(ArticleHandler.listItem(mine.get(i)).put("pending", mine.get(i).pending));
        }
        return Store.ok(result);
    }

    /** The user's articles of the types and categories asked (all when none are), newest first, ten a page. */
    private static Object listMyArticle(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONObject v = req.value();
        Set<Integer> categories = ArticleHandler.ints(v.optJSONArray("category")), types = ArticleHandler.ints(v.optJSONArray("type"));
        return Store.ok(ArticleHandler.page(v.optInt("page"), a -> a.authorId == u.id
                && (categories.isEmpty() || categories.contains(a.category)) && (types.isEmpty() || types.contains(a.type))));
    }

    private static boolean hasType(Req req, int type) throws Exception {
        JSONArray types = req.value().optJSONArray("type");
        for (int i = 0; types != null && i < types.length(); i++) if (types.getInt(i) == type) return true;
        return false;
    }

    /** Type 4 (TieTie): the user's own posts, newest first, ten a page, as the keyword lists read them. */
    private static Object listMyPosts(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        int page = req.value().optInt("page");
        JSONArray result = new JSONArray();
        synchronized (TieTieHandler.class) {
            List<TieTieHandler.Post> mine = TieTieHandler.newest(p -> p.userId == u.id);
            for (int i = page * 10; i < mine.size() && i < page * 10 + 10; i++) result.put(ArticleHandler.keywordItem(mine.get(i), u));
        }
        return Store.ok(result);
    }

    /** The pictures of an article. */
    private static Object filterPic(Req req) throws Exception {
        ArticleHandler.Article a = ArticleHandler.articles.get(req.value().getInt("article_id"));
        return a == null ? Store.fail("没有内容") : Store.ok(new JSONObject().put("image_list", ArticleHandler.images(a)));
    }

    /** A serial (type 3), or null. */
    public static ArticleHandler.Article album(int id) {
        synchronized (ArticleHandler.class) {
            ArticleHandler.Article a = ArticleHandler.articles.get(id);
            return a != null && a.type == 3 ? a : null;
        }
    }

    private static JSONObject picture(String url, byte[] bytes) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        return new JSONObject().put("url", url).put("width", img == null ? 0 : img.getWidth()).put("height", img == null ? 0 : img.getHeight());
    }

    @SuppressWarnings("unchecked")
    private static StandInServer.Route route(StandInServer s, String path) {
        try {
            Field f = StandInServer.class.getDeclaredField("mRoutes");
            f.setAccessible(true);
            return ((Map<String, StandInServer.Route>) f.get(s)).get(path);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

}
