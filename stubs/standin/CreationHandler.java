// Part of the server stand-in: the paths of the creation area (publishing articles, tucao pictures
// and serials, serial chapters, favourites, rating, tucao templates, an article's picture album).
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

    /**
     * Articles published here (post_hybrid, post_singlepic), oldest first: {id, author_id, author,
     * title, excerpt, category, keyword_list, content, featured_image, image_list:[{url,width,height}],
     * datetime, read_count}.
     */
    public static final List<JSONObject> articles = new ArrayList<JSONObject>();
    /**
     * Serials (albums), oldest first: {id, author_id, author, title, description, update, cover
     * (picture URL), cover_image (the same under /app/), keyword_list, album_list (chapter ids in
     * order), scores {user id: 1..5}, pending, datetime, read_count}.
     */
    public static final List<JSONObject> albums = new ArrayList<JSONObject>();
    /** Favourite ids by user id: every article, serial and topic favourited, whichever area answers it. */
    public static final Map<Integer, Set<Integer>> favs = new HashMap<Integer, Set<Integer>>();
    /** The emoticon each user gave an article: article id -> (user id -> emoticon). */
    public static final Map<Integer, Map<Integer, Integer>> emoticons = new HashMap<Integer, Map<Integer, Integer>>();
    /** Tucao templates: {title, thumb_path, image_path (under /app/), config (JSON text with dialogs[{top}])}. */
    public static final JSONArray templates = new JSONArray();

    static void register(StandInServer s) {
        try {
            if (templates.length() == 0) seed();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        s.on("/app/get_stc_template_list", req -> Store.ok(templates));
        s.on("/app/post_hybrid", CreationHandler::postHybrid);
        s.on("/app/post_singlepic", CreationHandler::postSinglePic);
        s.on("/app/post_album", CreationHandler::postAlbum);
        s.on("/app/modify_album", CreationHandler::modifyAlbum);
        s.on("/app/fav_article", req -> fav(req, new JSONArray().put(req.value().getInt("article_id"))));
        s.on("/app/fav_article_batched", req -> fav(req, req.value().getJSONArray("article_id_list")));
        s.on("/app/rate_album", CreationHandler::rateAlbum);
        s.on("/app/set_user_article_emoticon", CreationHandler::setEmoticon);
        s.on("/app/get_article_count_by_author", CreationHandler::worksCount);
        s.on("/app/list_my_album", CreationHandler::listMyAlbum);
        chain(s, "/app/show_article", CreationHandler::showAlbum);
        chain(s, "/app/show_article_group", CreationHandler::showGroup);
        chain(s, "/app/filter_pic", CreationHandler::filterPic);
        if (route(s, "/app/list_my_article") == null) {
            s.on("/app/list_my_article", req -> hasType(req, 4) ? listMyPosts(req) : listMyArticle(req));
        }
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
        JSONObject c1 = publish(newArticle(painter, "第一话 相遇", 76, "画师的新连载开始了", Store.picture("chapter1")));
        JSONObject c2 = publish(newArticle(painter, "第二话 重逢", 76, "他们又见面了", Store.picture("chapter2")));
        JSONObject a = newAlbum(painter, "绿色日常", "小绿的日常漫画", "每周更新", Store.picture("serial1"), "1,2");
        a.put("album_list", new JSONArray().put(c1.getInt("id")).put(c2.getInt("id")));
        publish(newArticle(painter, "番外 夏日", 76, "还没放进连载的一话", Store.picture("chapter3")));
        newAlbum(Store.user(1), "饭派君的连载", "饭派君画的故事", "不定期更新", Store.picture("serial2"), "");
    }

    private static synchronized JSONObject newArticle(Store.User u, String title, int category, String text, String picture) throws Exception {
        JSONArray content = new JSONArray().put(new JSONObject().put("type", 0).put("text", text));
        JSONArray images = new JSONArray();
        if (picture != null) {
            content.put(new JSONObject().put("type", 1).put("url", picture));
            images.put(new JSONObject().put("url", picture).put("width", 480).put("height", 640));
        }
        JSONObject art = new JSONObject().put("id", Store.nextId()).put("author_id", u.id).put("author", u.nickname())
                .put("title", title).put("excerpt", text).put("category", category).put("keyword_list", new JSONArray())
                .put("content", content).put("featured_image", new JSONArray()).put("image_list", images)
                .put("datetime", Store.now()).put("read_count", 0);
        return art;
    }

    /** Lists an article once it is whole, so no one reads it half made. */
    private static synchronized JSONObject publish(JSONObject art) {
        articles.add(art);
        return art;
    }

    private static synchronized JSONObject newAlbum(Store.User u, String title, String description, String update, String cover, String tags) throws Exception {
        JSONObject a = new JSONObject().put("id", Store.nextId()).put("author_id", u.id).put("author", u.nickname())
                .put("album_list", new JSONArray()).put("scores", new JSONObject()).put("pending", 0)
                .put("datetime", Store.now()).put("read_count", 0);
        setAlbum(a, title, description, update, cover, tags);
        albums.add(a);
        return a;
    }

    private static void setAlbum(JSONObject a, String title, String description, String update, String cover, String tags) throws Exception {
        JSONArray keywords = new JSONArray();
        for (String t : tags.split(",")) if (t.trim().length() > 0) keywords.put(Integer.parseInt(t.trim()));
        a.put("title", title).put("description", description).put("update", update).put("keyword_list", keywords);
        if (cover != null) a.put("cover", cover).put("cover_image", Store.rel(cover));
    }

    /** Text and pictures: uploadfile0.. are the pictures of the content's picture items, in order. */
    private static Object postHybrid(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        String title = req.param("title");
        JSONObject body = new JSONObject(req.param("content"));
        JSONArray content = body.getJSONArray("content");
        if (title == null || title.trim().length() == 0 || content.length() == 0) return Store.fail("标题和内容不能为空");
        JSONObject art = newArticle(u, title.trim(), Integer.parseInt(req.param("category")), body.optString("excerpt"), null);
        Map<String, String> urls = new HashMap<String, String>();
        JSONArray images = art.getJSONArray("image_list");
        int file = 0;
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.getJSONObject(i);
            if (item.getInt("type") != 1) continue;
            byte[] bytes = req.files.get("uploadfile" + file++);
            if (bytes == null) return Store.fail("图片上传失败");
            String url = Store.putFile(bytes);
            urls.put(item.getString("url"), url);
            item.put("url", url);
            images.put(picture(url, bytes));
        }
        JSONArray featured = new JSONArray();
        JSONArray local = body.optJSONArray("featured_image");
        for (int i = 0; local != null && i < local.length(); i++) featured.put(urls.get(local.getString(i)));
        art.put("content", content).put("featured_image", featured).put("keyword_list", new JSONArray(req.param("keyword")));
        return Store.ok(publish(art).getInt("id"));
    }

    /** One picture with a title (a filled tucao template). */
    private static Object postSinglePic(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        byte[] bytes = req.files.get("uploadfile0");
        String title = req.param("title");
        if (bytes == null || title == null || title.trim().length() == 0) return Store.fail("图片和标题不能为空");
        String url = Store.putFile(bytes);
        JSONObject art = newArticle(u, title.trim(), Integer.parseInt(req.param("category")), "", null);
        art.getJSONArray("content").put(new JSONObject().put("type", 1).put("url", url));
        art.getJSONArray("image_list").put(picture(url, bytes));
        art.put("featured_image", new JSONArray().put(url));
        return Store.ok(publish(art).getInt("id"));
    }

    /** Creates a serial, or with album_id changes one (its cover only when a picture is sent). */
    private static Object postAlbum(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        byte[] bytes = req.files.get("uploadfile");
        String cover = bytes == null ? null : Store.putFile(bytes);
        String title = req.param("title");
        if (title == null || title.trim().length() == 0) return Store.fail("标题不能为空");
        String tags = req.param("keyword_list") == null ? "" : req.param("keyword_list");
        if (req.param("album_id") != null) {
            JSONObject a = album(Integer.parseInt(req.param("album_id")));
            if (a == null || a.getInt("author_id") != u.id) return Store.fail("没有这个专辑");
            setAlbum(a, title.trim(), req.param("description"), req.param("update"), cover, tags);
            return Store.ok(a.getInt("id"));
        }
        if (cover == null) return Store.fail("请选择封面");
        return Store.ok(newAlbum(u, title.trim(), req.param("description"), req.param("update"), cover, tags).getInt("id"));
    }

    /** Sets a serial's chapters in the order given. */
    private static Object modifyAlbum(Req req) throws Exception {
        Store.User u = req.user();
        JSONObject v = req.value();
        JSONObject a = album(v.getInt("album_id"));
        if (u == null || a == null || a.getInt("author_id") != u.id) return Store.fail("没有这个专辑");
        JSONArray list = v.getJSONArray("article_list");
        Integer[] ids = new Integer[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (article(o.getInt("article_id")) == null) return Store.fail("没有这篇文章");
            ids[Math.min(Math.max(o.getInt("order"), 0), ids.length - 1)] = o.getInt("article_id");
        }
        JSONArray chapters = new JSONArray();
        for (Integer id : ids) if (id != null) chapters.put(id);
        a.put("album_list", chapters);
        return Store.ok(a.getInt("id"));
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

    /** Whether what fav_article keeps is here by that id: a serial, an article or a topic. */
    private static boolean favable(int id) throws Exception {
        synchronized (ArticleHandler.class) {
            if (ArticleHandler.articles.containsKey(id)) return true;
        }
        return album(id) != null || article(id) != null || TopicHandler.topic(id) != null;
    }

    private static Object rateAlbum(Req req) throws Exception {
        Store.User u = req.user();
        JSONObject v = req.value();
        JSONObject a = album(v.getInt("album_id"));
        int score = v.getInt("score");
        if (u == null) return Store.fail("请先登录");
        if (a == null) return Store.fail("没有这个专辑");
        if (score < 1 || score > 5) return Store.fail("请选择评分");
        a.getJSONObject("scores").put(String.valueOf(u.id), score);
        return Store.ok(avgScore(a));
    }

    private static Object setEmoticon(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONObject v = req.value();
        synchronized (emoticons) {
            emoticons.computeIfAbsent(v.getInt("article_id"), k -> new HashMap<Integer, Integer>()).put(u.id, v.getInt("emoticon"));
        }
        return Store.ok(v.getInt("emoticon"));
    }

    private static Object worksCount(Req req) throws Exception {
        String author = req.value().getString("author");
        int count = 0;
        synchronized (CreationHandler.class) {
            for (JSONObject a : articles) if (author.equals(a.getString("author"))) count++;
        }
        return Store.ok(count);
    }

    private static synchronized Object listMyAlbum(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONObject v = req.value();
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (int i = albums.size() - 1; i >= 0; i--) if (albums.get(i).getInt("author_id") == u.id) mine.add(albums.get(i));
        JSONArray result = new JSONArray();
        for (int i = Math.max(v.optInt("page_start"), 0); i <= v.optInt("page_end", 7) && i < mine.size(); i++) {
            JSONObject a = mine.get(i);
            JSONArray chapters = new JSONArray();
            for (int k = 0; k < a.getJSONArray("album_list").length(); k++) {
                JSONObject c = article(a.getJSONArray("album_list").getInt(k));
                chapters.put(new JSONObject().put("article_id", c.getInt("id")).put("article_title", c.getString("title")).put("datetime", c.getString("datetime")));
            }
            result.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("pending", a.getInt("pending"))
                    .put("featured_image_w", new JSONObject().put("url", a.getString("cover")).put("width", 480).put("height", 640))
                    .put("thumb", a.getString("cover_image")).put("excerpt", a.getString("description")).put("author", a.getString("author"))
                    .put("album_list", chapters).put("online_datetime", a.getString("datetime")).put("read_count", a.getInt("read_count")));
        }
        return Store.ok(result);
    }

    private static synchronized Object listMyArticle(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONArray categories = req.value().optJSONArray("category");
        JSONArray result = new JSONArray();
        for (int i = articles.size() - 1; i >= 0; i--) {
            JSONObject a = articles.get(i);
            if (a.getInt("author_id") != u.id) continue;
            boolean in = categories == null || categories.length() == 0;
            for (int k = 0; categories != null && k < categories.length(); k++) in |= categories.getInt(k) == a.getInt("category");
            if (in) result.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
                    .put("excerpt", a.getString("excerpt")).put("author", a.getString("author")).put("online_datetime", a.getString("datetime")));
        }
        return Store.ok(result);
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

    /** A serial's page as show_article answers it (null when the id is no serial). */
    private static synchronized Object showAlbum(Req req) throws Exception {
        JSONObject a = album(req.value().getInt("article_id"));
        if (a == null) return null;
        Store.User u = req.user();
        a.put("read_count", a.getInt("read_count") + 1);
        int favedCount = favedCount(a.getInt("id"));
        JSONArray chapters = new JSONArray();
        for (int k = 0; k < a.getJSONArray("album_list").length(); k++) {
            JSONObject c = article(a.getJSONArray("album_list").getInt(k));
            chapters.put(new JSONObject().put("article_id", c.getInt("id")).put("article_title", c.getString("title")).put("datetime", c.getString("datetime")));
        }
        boolean faved = faved(u, a.getInt("id"));
        JSONObject article = new JSONObject().put("title", a.getString("title")).put("update", a.getString("update"))
                .put("cover_image", a.getString("cover_image")).put("description", a.getString("description"))
                .put("has_faved", faved).put("has_scored", u != null && a.getJSONObject("scores").has(String.valueOf(u.id)))
                .put("faved_count", favedCount).put("avg_score", avgScore(a)).put("heat", a.getInt("read_count") + favedCount)
                .put("album_list", chapters);
        Store.User author = Store.user(a.getInt("author_id"));
        JSONObject result = new JSONObject().put("article", article).put("author", author.nickname())
                .put("author_gender", author.profile.optInt("gender")).put("comment_list", new JSONArray())
                .put("keyword_list", a.getJSONArray("keyword_list")).put("like_count", 0)
                .put("read_count", a.getInt("read_count")).put("datetime", a.getString("datetime"));
        return Store.ok(result).put("time", Store.now());
    }

    /** The titles of articles published here, in the order asked (null when one is not from here). */
    private static synchronized Object showGroup(Req req) throws Exception {
        JSONArray ids = req.value().getJSONArray("article_id_list");
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject a = article(ids.getInt(i));
            if (a == null) return null;
            result.put(new JSONObject().put("article", new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))));
        }
        return Store.ok(result);
    }

    /** The pictures of an article published here (null when it is not from here). */
    private static synchronized Object filterPic(Req req) throws Exception {
        JSONObject a = article(req.value().getInt("article_id"));
        return a == null ? null : Store.ok(new JSONObject().put("image_list", a.getJSONArray("image_list")));
    }

    public static synchronized JSONObject article(int id) throws Exception {
        for (JSONObject a : articles) if (a.getInt("id") == id) return a;
        return null;
    }

    public static synchronized JSONObject album(int id) throws Exception {
        for (JSONObject a : albums) if (a.getInt("id") == id) return a;
        return null;
    }

    private static double avgScore(JSONObject a) throws Exception {
        JSONObject scores = a.getJSONObject("scores");
        if (scores.length() == 0) return 0;
        double sum = 0;
        for (java.util.Iterator<String> it = scores.keys(); it.hasNext(); ) sum += scores.getInt(it.next());
        return Math.round(sum / scores.length() * 10) / 10.0;
    }

    private static JSONObject picture(String url, byte[] bytes) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        return new JSONObject().put("url", url).put("width", img == null ? 0 : img.getWidth()).put("height", img == null ? 0 : img.getHeight());
    }

    /** Answers the path with the route, and where it answers null, with what another area registered. */
    private static void chain(StandInServer s, String path, StandInServer.Route route) {
        final StandInServer.Route before = route(s, path);
        s.on(path, req -> {
            Object answer = route.handle(req);
            if (answer != null) return answer;
            return before == null ? Store.fail("没有内容") : before.handle(req);
        });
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
