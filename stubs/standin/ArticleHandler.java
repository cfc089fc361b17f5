// Part of the server stand-in: the paths of one area of the app (reading articles: the article pages of
// each kind, comments and comment likes, likes and who liked, favourites, ratings, retweets, reports,
// articles by tag, by keyword and by author, collections (groups), my favourites and creations).
// Its articles are the one store of articles: those published and the serials made on the creation screens
// (CreationHandler) are kept here too.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArticleHandler {

    /** An article: type 0 plain (HTML), 1 NC talk (one picture), 2 text and pictures, 3 serial (chapters). */
    public static class Article {
        public int id, type, authorId, readCount, retweetCount;
        public String title = "", excerpt = "", datetime = Store.now();
        /** Type 0: HTML; 1: {url,width,height}; 2: {"content":[{type 0,text}|{type 1,url:{url,width,height}}]}. */
        public Object body = "";
        public final Set<Integer> likers = new LinkedHashSet<Integer>();
        /** user id -> emoticon (1..5) */
        public final Map<Integer, Integer> emoticons = new LinkedHashMap<Integer, Integer>();
        public final List<Comment> comments = new ArrayList<Comment>();
        /** keyword ids (StartHandler.keywords) */
        public final List<Integer> keywords = new ArrayList<Integer>();
        /** a serial's chapters (article ids) */
        public final List<Integer> album = new ArrayList<Integer>();
        /** The category it was published in (76, 79 ...; 0: none). */
        public int category;
        /** The list picture {url,width,height} (the featured picture, a serial's cover), or null. */
        public JSONObject cover;
        /** A serial's update note and review state, and its ratings: user id -> score (1..5). */
        public String update = "";
        public int pending;
        public final Map<Integer, Integer> scores = new LinkedHashMap<Integer, Integer>();
    }

    public static class Comment {
        public int id = Store.nextId(), userId, toCommentId;
        public String content = "", datetime = Store.now();
    }

    /** A collection (group) of articles. */
    public static class Group {
        public int id, readCount;
        public String title = "", excerpt = "", cover;
        public final List<Integer> articleIds = new ArrayList<Integer>();
        public final Set<Integer> likers = new LinkedHashSet<Integer>();
        public final Set<Integer> favers = new LinkedHashSet<Integer>();
    }

    static final int PAGE_SIZE = 10;
    public static final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
    public static final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    /** Reports received: {kind, article_id, user_id, reporter}; kind is article, user, recommend or coordinator_report. */
    public static final JSONArray reports = new JSONArray();

    static {
        try {
            Article a = add(101, 0, 1, "饭派开张啦", "欢迎来到饭派", 1, 2);
            a.body = "<p>欢迎来到饭派，这里有漫画、表情和贴贴。</p><p><img src=\"" + Store.picture("article101") + "\"/></p>";
            a = add(102, 1, 2, "神吐槽：周一的早晨", "闹钟响了第五遍", 1, 5);
            a.body = new JSONObject().put("url", Store.picture("nc102")).put("width", 640).put("height", 480);
            for (int i = 0; i < 3; i++) {
                a = add(103 + i, 2, 2, "小绿的日常 第" + (i + 1) + "话", "今天也要元气满满", 2, 3);
                a.body = new JSONObject().put("content", new JSONArray()
                        .put(new JSONObject().put("type", 0).put("text", "第" + (i + 1) + "话：今天也要元气满满。"))
                        .put(new JSONObject().put("type", 1).put("url", new JSONObject()
                                .put("url", Store.picture("tp" + (103 + i))).put("width", 640).put("height", 480))));
            }
            a = add(106, 3, 2, "小绿的日常", "一个画师的日常连载", 2, 3);
            a.cover = picture(Store.picture("serial106"), 640, 480);
            a.update = "每周更新";
            a.album.addAll(Arrays.asList(103, 104, 105));
            Comment c = new Comment();
            c.userId = 1;
            c.content = "画得真可爱";
            articles.get(103).comments.add(c);
            articles.get(103).likers.add(1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Article add(int id, int type, int authorId, String title, String excerpt, int... keywords) {
        Article a = new Article();
        a.id = id;
        a.type = type;
        a.authorId = authorId;
        a.title = title;
        a.excerpt = excerpt;
        a.readCount = 10 * id % 97;
        a.datetime = "2016-05-" + (id - 90) + " 10:00:00";
        for (int k : keywords) a.keywords.add(k);
        try {
            a.cover = picture(Store.picture("tp" + id), 640, 480);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        articles.put(id, a);
        return a;
    }

    static JSONObject picture(String url, int width, int height) throws JSONException {
        return new JSONObject().put("url", url).put("width", width).put("height", height);
    }

    /** The article's pictures {url,width,height} in order, as its picture album (filter_pic) lists them. */
    static JSONArray images(Article a) throws JSONException {
        JSONArray images = new JSONArray();
        if (a.type == 1) images.put(a.body);
        JSONArray content = a.type == 2 ? ((JSONObject) a.body).getJSONArray("content") : new JSONArray();
        for (int i = 0; i < content.length(); i++) {
            if (content.getJSONObject(i).getInt("type") == 1) images.put(content.getJSONObject(i).get("url"));
        }
        return images;
    }

    static double avgScore(Article a) {
        if (a.scores.isEmpty()) return 0;
        double sum = 0;
        for (int score : a.scores.values()) sum += score;
        return Math.round(sum / a.scores.size() * 10) / 10.0;
    }

    /** The ids in a request's list (types, categories, tags). */
    static Set<Integer> ints(JSONArray list) throws JSONException {
        Set<Integer> ints = new LinkedHashSet<Integer>();
        for (int i = 0; list != null && i < list.length(); i++) ints.add(list.getInt(i));
        return ints;
    }


    /** Answers that the app reads a "time" from, beside the result. */
    static JSONObject okTimed(Object result) throws JSONException {
        return Store.ok(result).put("time", Store.now());
    }

    static Article article(Req req) throws JSONException {
        return articles.get(req.value().optInt("article_id"));
    }

    /** A collection: our own, or one of the home screen's comic lists that is no interaction comic. */
    public static synchronized Group group(int id) throws JSONException {
        Group g = groups.get(id);
        if (g != null) return g;
        for (JSONObject m : HomeHandler.mangas) {
            if (m.getInt("id") == id && m.optInt("is_comic") == 0) {
                g = new Group();
                g.id = id;
                g.title = m.getString("title");
                g.excerpt = g.title + "：精选的图文连载";
                g.cover = m.optString("banner", null);
                g.articleIds.addAll(Arrays.asList(103, 104, 105));
                groups.put(id, g);
                return g;
            }
        }
        return null;
    }

    /** A user's portrait (the one the profile holds) as the article lists read it, or "" before one is set. */
    static String avatarPath(Store.User u) {
        String url = u.profile.optString("avatar");
        return url.isEmpty() ? "" : Store.rel(url);
    }

    /** The avatar id the user chose (kept in the profile; 0 when none was chosen). */
    static int avatarId(Store.User u) {
        return u.profile.optInt("avatar_id");
    }

    static JSONObject fail(String message, int errno) throws JSONException {
        JSONObject f = Store.fail(message);
        f.getJSONObject("error").put("errno", errno);
        return f;
    }

    static JSONObject needLogin() throws JSONException {
        return fail("请先登录", 50);
    }

    static JSONObject commentItem(Article a, Comment c) throws JSONException {
        Store.User u = Store.user(c.userId);
        Comment to = null;
        for (Comment x : a.comments) if (x.id == c.toCommentId) to = x;
        return new JSONObject().put("comment_id", String.valueOf(c.id)).put("author", u.nickname()).put("author_id", u.id)
                .put("avatar_id", avatarId(u)).put("avatar_path", avatarPath(u)).put("datetime", c.datetime)
                .put("content", c.content).put("gender", u.profile.optInt("gender")).put("rank", 0)
                .put("to_id", c.toCommentId).put("to_user_id", to == null ? 0 : to.userId)
                .put("to_user_name", to == null ? "" : Store.user(to.userId).nickname());
    }

    /** The article page's answer, with the fields every kind of article page reads. */
    static JSONObject showArticle(Article a, Store.User me) throws JSONException {
        Store.User author = Store.user(a.authorId);
        JSONArray comments = new JSONArray();
        for (int i = a.comments.size() - 1; i >= 0; i--) comments.put(commentItem(a, a.comments.get(i)));
        int[] counts = new int[5];
        for (int e : a.emoticons.values()) counts[e - 1]++;
        JSONArray emoticonCounts = new JSONArray();
        for (int n : counts) emoticonCounts.put(n);
        Integer mine = me == null ? null : a.emoticons.get(me.id);
        JSONObject article = new JSONObject().put("id", a.id).put("title", a.title).put("excerpt", a.excerpt)
                .put("date", a.datetime).put("description", a.excerpt);
        if (a.type == 0) {
            article.put("type", "post").put("slug", "a" + a.id).put("url", Store.HOST + "/article/" + a.id)
                    .put("title_plain", a.title).put("content", a.body).put("modified", a.datetime)
                    .put("categories", new JSONArray()).put("tags", new JSONArray()).put("comment_status", "open")
                    .put("author", new JSONObject().put("id", author.id).put("slug", "u" + author.id)
                            .put("name", author.nickname()).put("first_name", "").put("last_name", "").put("url", "")
                            .put("description", ""));
        } else if (a.type == 1) {
            article.put("image", a.body);
        } else if (a.type == 2) {
            article.put("content", a.body);
        } else {
            int faved = CreationHandler.favedCount(a.id);
            article.put("cover_image", Store.rel(a.cover.getString("url"))).put("update", a.update)
                    .put("faved_count", faved).put("avg_score", avgScore(a)).put("heat", a.readCount + faved)
                    .put("has_faved", CreationHandler.faved(me, a.id)).put("has_scored", me != null && a.scores.containsKey(me.id));
        }
        JSONArray album = album(a);
        if (a.type == 3) article.put("album_list", album);
        return new JSONObject().put("id", a.id).put("type", a.type).put("author", author.nickname()).put("author_id", author.id)
                .put("author_gender", author.profile.optInt("gender")).put("author_rank", 0)
                .put("author_avatar_id", avatarId(author)).put("author_avatar_path", avatarPath(author))
                .put("datetime", a.datetime).put("liked", me != null && a.likers.contains(me.id))
                .put("has_faved", CreationHandler.faved(me, a.id)).put("like_count", a.likers.size())
                .put("read_count", a.readCount).put("emoticon_id", mine == null ? 0 : mine)
                .put("emoticon_count_list", emoticonCounts).put("comment_list", comments)
                .put("keyword_list", new JSONArray(a.keywords)).put("album_list", album).put("article", article);
    }

    /** A serial's chapters as the article page and the lists read them. */
    static JSONArray album(Article a) throws JSONException {
        JSONArray album = new JSONArray();
        for (int id : a.album) {
            Article ch = articles.get(id);
            album.put(new JSONObject().put("article_id", id).put("datetime", ch.datetime).put("article_title", ch.title));
        }
        return album;
    }

    /** An article as the lists (by tag, by author, my favourites) read it. */
    static JSONObject listItem(Article a) throws JSONException {
        Store.User author = Store.user(a.authorId);
        String picture = a.cover == null ? "" : a.cover.getString("url");
        return new JSONObject().put("id", a.id).put("type", a.type).put("title", a.title).put("excerpt", a.excerpt)
                .put("featured_image", picture).put("featured_image_w", a.cover == null ? JSONObject.NULL : a.cover)
                .put("thumb", a.cover == null ? "" : Store.rel(picture)).put("author", author.nickname())
                .put("author_avatar_id", avatarId(author)).put("author_gender", author.profile.optInt("gender"))
                .put("author_rank", 0).put("comment_count", a.comments.size()).put("like_count", a.likers.size())
                .put("read_count", a.readCount).put("datetime", a.datetime).put("online_datetime", a.datetime)
                .put("album_list", album(a));
    }

    /** One page of the articles that pass the test, newest first. */
    static JSONArray page(int page, java.util.function.Predicate<Article> test) throws JSONException {
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles.values()) if (test.test(a)) list.add(0, a);
        JSONArray result = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) result.put(listItem(list.get(i)));
        return result;
    }

    static String keywordName(int id) throws JSONException {
        for (int i = 0; i < StartHandler.keywords.length(); i++) {
            JSONObject k = StartHandler.keywords.getJSONObject(i);
            if (k.getInt("keyword_id") == id) return k.getString("keyword");
        }
        return null;
    }

    static TieTieHandler.Post post(int id) {
        return TieTieHandler.posts.get(id);
    }

    interface Action {
        Object run(Req req, Store.User me) throws Exception;
    }

    /** Answers under one lock; a path that needs a signed-in user refuses others. */
    static void on(StandInServer s, String path, boolean login, Action a) {
        s.on(path, req -> {
            Store.User me = req.user();
            synchronized (ArticleHandler.class) {
                if (login && me == null) return needLogin();
                return a.run(req, me);
            }
        });
    }

    /** A path other areas answer too: only this area's articles are answered here, others are handed on. */
    static void onArticle(StandInServer s, String path, boolean login, Action a) {
        s.on(path, req -> {
            synchronized (ArticleHandler.class) {
                if (article(req) == null) return null;
                Store.User me = req.user();
                if (login && me == null) return needLogin();
                return a.run(req, me);
            }
        });
    }

    static void register(StandInServer s) {
        onArticle(s, "/app/show_article", false, (req, me) -> {
            Article a = article(req);
            a.readCount++;
            return okTimed(showArticle(a, me));
        });
        onArticle(s, "/app/add_like", true, (req, me) -> {
            Article a = article(req);
            a.likers.add(me.id);
            return Store.ok(a.likers.size());
        });
        onArticle(s, "/app/remove_like", true, (req, me) -> {
            Article a = article(req);
            a.likers.remove(me.id);
            return Store.ok(a.likers.size());
        });
        // type 1 赞，其他 取消
        onArticle(s, "/app/add_like_unlike", true, (req, me) -> {
            Article a = article(req);
            if (req.value().optInt("type") == 1) a.likers.add(me.id);
            else a.likers.remove(me.id);
            return Store.ok(a.likers.size());
        });
        // fav_article and fav_article_batched: CreationHandler keeps every favourite (CreationHandler.favs)
        on(s, "/app/list_all_my_fav_article_simple", true, (req, me) -> Store.ok(new JSONArray(CreationHandler.favsOf(me))));
        // 我收藏的文章，可按 type 过滤：{"page":n,"type":[5]}（type 5：收藏的话题）
        on(s, "/app/list_my_fav_article", true, (req, me) -> {
            JSONObject v = req.value();
            Set<Integer> types = ints(v.optJSONArray("type"));
            if (types.contains(5)) return Store.ok(TopicHandler.faved(me, v.optInt("page")));
            return Store.ok(page(v.optInt("page"), a -> CreationHandler.faved(me, a.id) && (types.isEmpty() || types.contains(a.type))));
        });
        onArticle(s, "/app/set_user_article_emoticon", true, (req, me) -> {
            Article a = article(req);
            int e = req.value().optInt("emoticon");
            if (e < 1 || e > 5) return Store.fail("评价失败");
            if (a.emoticons.containsKey(me.id)) return Store.fail("已经评价过了");
            a.emoticons.put(me.id, e);
            return Store.ok(true);
        });
        on(s, "/app/get_article_count_by_author", false, (req, me) -> {
            String author = req.value().optString("author");
            int n = 0;
            for (Article a : articles.values()) if (Store.user(a.authorId).nickname().equals(author)) n++;
            return Store.ok(n);
        });
        // 文章页的评论
        on(s, "/app/add_comment", true, (req, me) -> {
            Article a = article(req);
            String content = req.value().optString("content").trim();
            if (a == null) return Store.fail("文章不存在");
            if (content.length() == 0) return Store.fail("评论内容不能为空");
            Comment c = new Comment();
            c.userId = me.id;
            c.content = content;
            a.comments.add(c);
            return Store.ok(commentItem(a, c));
        });
        // 回复评论（文章或贴贴）
        on(s, "/app/add_article_comment", true, (req, me) -> {
            JSONObject v = req.value();
            String content = v.optString("content").trim();
            if (content.length() == 0) return Store.fail("评论内容不能为空");
            int toId = v.optInt("to_comment_id");
            String toContent = "", toNickname = "";
            int id;
            Article a = article(req);
            TieTieHandler.Post p = post(v.optInt("article_id"));
            if (a != null) {
                Comment c = new Comment();
                c.userId = me.id;
                c.content = content;
                c.toCommentId = toId;
                a.comments.add(c);
                id = c.id;
                for (Comment x : a.comments) {
                    if (x.id == toId) {
                        toContent = x.content;
                        toNickname = Store.user(x.userId).nickname();
                    }
                }
            } else if (p != null) {
                synchronized (TieTieHandler.class) {
                    TieTieHandler.Comment c = new TieTieHandler.Comment();
                    c.id = Store.nextId();
                    c.userId = me.id;
                    c.content = content;
                    c.toId = toId;
                    p.comments.add(c);
                    TieTieHandler.commented(p, me, content);
                    id = c.id;
                    for (TieTieHandler.Comment x : p.comments) {
                        if (x.id == toId) {
                            toContent = x.content;
                            toNickname = Store.user(x.userId).nickname();
                        }
                    }
                }
            } else {
                return Store.fail("文章不存在");
            }
            JSONObject r = new JSONObject().put("comment_id", String.valueOf(id)).put("nickname", me.nickname())
                    .put("user_id", me.id).put("path_square", me.profile.optString("avatar")).put("createtime", Store.now())
                    .put("content", content);
            if (toId != 0) r.put("to_comment_id", toId).put("to_content", toContent).put("to_nickname", toNickname);
            return Store.ok(r);
        });
        // 给贴贴的评论点赞
        on(s, "/app/add_comment_like", true, (req, me) -> {
            int id = req.value().optInt("comment_id");
            synchronized (TieTieHandler.class) {
                for (TieTieHandler.Post p : TieTieHandler.posts.values()) {
                    for (TieTieHandler.Comment c : p.comments) {
                        if (c.id == id) {
                            if (!c.likes.add(me.id)) return Store.fail("已经赞过了");
                            return Store.ok(c.likes.size());
                        }
                    }
                }
            }
            return Store.fail("评论不存在");
        });
        // 点赞的人：like_id 是游标，从 0 开始
        on(s, "/app/show_like_person", false, (req, me) -> {
            JSONObject v = req.value();
            List<Integer> likers = new ArrayList<Integer>();
            Article a = article(req);
            TieTieHandler.Post p = post(v.optInt("article_id"));
            if (a != null) {
                likers.addAll(a.likers);
            } else if (p != null) {
                synchronized (TieTieHandler.class) {
                    for (Map.Entry<Integer, Integer> e : p.votes.entrySet()) if (e.getValue() == 1) likers.add(e.getKey());
                }
            } else {
                return Store.fail("文章不存在");
            }
            JSONArray result = new JSONArray();
            int after = v.optInt("like_id");
            for (int i = after; i < likers.size() && i < after + PAGE_SIZE; i++) {
                Store.User u = Store.user(likers.get(i));
                result.put(new JSONObject().put("user_id", u.id).put("nickname", u.nickname())
                        .put("path_square", avatarPath(u)).put("gender_id", u.profile.optInt("gender"))
                        .put("createtime", "").put("like_id", i + 1)
                        .put("myfriend", me != null && me.follows.contains(u.id) ? 1 : 0)
                        .put("friendme", me != null && u.follows.contains(me.id) ? 1 : 0));
            }
            return Store.ok(result);
        });
        // 按标签列出文章：{"page":n,"type":[3],"keyword":["1"]}
        on(s, "/app/list_article", false, (req, me) -> {
            JSONObject v = req.value();
            Set<Integer> types = ints(v.optJSONArray("type"));
            Set<Integer> tags = ints(v.optJSONArray("keyword"));
            return Store.ok(page(v.optInt("page"), a -> (types.isEmpty() || types.contains(a.type))
                    && (tags.isEmpty() || a.keywords.stream().anyMatch(tags::contains))));
        });
        on(s, "/app/list_article_by_author", false, (req, me) -> {
            JSONObject v = req.value();
            String author = v.optString("author");
            return Store.ok(page(v.optInt("page"), a -> Store.user(a.authorId).nickname().equals(author)));
        });
        // 关键词下的贴贴：article_id 是游标（上一页最后一篇的 id，0 从最新开始）
        on(s, "/app/list_keyword_article", false, (req, me) -> {
            JSONObject v = req.value();
            String keyword = keywordName(v.optInt("kw_id"));
            if (keyword == null) return Store.fail("关键词不存在");
            JSONArray result = new JSONArray();
            synchronized (TieTieHandler.class) {
                List<TieTieHandler.Post> list = TieTieHandler.newest(p -> p.keywords.contains(keyword) && p.privilege == 0);
                for (TieTieHandler.Post p : TieTieHandler.after(list, v.optInt("article_id"), PAGE_SIZE)) result.put(keywordItem(p, me));
            }
            return Store.ok(result);
        });
        // 举报：贴贴详情页 status 1 成功
        on(s, "/app/add_article_blacklist", true, (req, me) -> {
            report("article", req.value().optInt("article_id"), 0, me);
            return Store.ok(new JSONObject().put("status", 1).put("tips", "举报成功，我们会尽快处理"));
        });
        on(s, "/app/report_user", true, (req, me) -> {
            report("user", req.value().optInt("article_id"), req.value().optInt("user_id"), me);
            return Store.ok(true);
        });
        on(s, "/app/coordinator_recommend", true, (req, me) -> {
            report("recommend", req.value().optInt("article_id"), 0, me);
            return Store.ok(true);
        });
        on(s, "/app/coordinator_report", true, (req, me) -> {
            report("coordinator_report", req.value().optInt("article_id"), 0, me);
            return Store.ok(true);
        });
        onArticle(s, "/app/signal_article_retweet", false, (req, me) -> {
            article(req).retweetCount++;
            return Store.ok(true);
        });
        // 连载的各话标题
        on(s, "/app/show_article_group", false, (req, me) -> {
            JSONArray ids = req.value().optJSONArray("article_id_list");
            JSONArray result = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                Article a = articles.get(ids.getInt(i));
                if (a != null) result.put(new JSONObject().put("article", new JSONObject().put("id", a.id).put("title", a.title)));
            }
            return Store.ok(result);
        });
        // 合集
        on(s, "/app/show_group", false, (req, me) -> {
            Group g = group(req.value().optInt("group_id"));
            if (g == null) return Store.fail("合集不存在");
            g.readCount++;
            JSONArray list = new JSONArray();
            for (int id : g.articleIds) {
                Article a = articles.get(id);
                Store.User u = Store.user(a.authorId);
                int friendship = me == null ? 0 : (me.follows.contains(u.id) ? 2 : 0) + (u.follows.contains(me.id) ? 1 : 0);
                list.put(new JSONObject().put("article_id", a.id).put("title", a.title).put("author_id", u.id)
                        .put("author", u.nickname()).put("gender", u.profile.optInt("gender")).put("datetime", a.datetime)
                        .put("read_count", a.readCount).put("friendship", friendship));
            }
            return Store.ok(new JSONObject().put("id", g.id).put("title", g.title).put("excerpt", g.excerpt)
                    .put("cover_image", g.cover == null ? JSONObject.NULL : g.cover).put("read_count", g.readCount)
                    .put("like_count", g.likers.size()).put("liked", me != null && g.likers.contains(me.id))
                    .put("faved", me != null && g.favers.contains(me.id)).put("article_list", list));
        });
        on(s, "/app/add_group_like", true, (req, me) -> {
            Group g = group(req.value().optInt("group_id"));
            if (g == null) return Store.fail("合集不存在");
            g.likers.add(me.id);
            return Store.ok(g.likers.size());
        });
        on(s, "/app/remove_group_like", true, (req, me) -> {
            Group g = group(req.value().optInt("group_id"));
            if (g == null) return Store.fail("合集不存在");
            g.likers.remove(me.id);
            return Store.ok(g.likers.size());
        });
        // 我收藏的合集
        on(s, "/app/list_my_fav_group", true, (req, me) -> {
            List<Group> mine = new ArrayList<Group>();
            for (Group g : groups.values()) if (g.favers.contains(me.id)) mine.add(0, g);
            JSONArray result = new JSONArray();
            int page = req.value().optInt("page");
            for (int i = page * PAGE_SIZE; i < Math.min(mine.size(), (page + 1) * PAGE_SIZE); i++) {
                Group g = mine.get(i);
                result.put(new JSONObject().put("group_id", g.id).put("title", g.title).put("description", g.excerpt)
                        .put("like_count", g.likers.size()).put("read_count", g.readCount)
                        .put("icon_image", g.cover == null ? JSONObject.NULL : g.cover).put("author_avatar_id", JSONObject.NULL));
            }
            return Store.ok(result);
        });
        on(s, "/app/fav_group", true, (req, me) -> {
            Group g = group(req.value().optInt("group_id"));
            if (g == null) return Store.fail("合集不存在");
            if (req.value().optInt("fav") == 1) g.favers.add(me.id);
            else g.favers.remove(me.id);
            return Store.ok(g.favers.size());
        });
    }

    static void report(String kind, int articleId, int userId, Store.User reporter) throws JSONException {
        reports.put(new JSONObject().put("kind", kind).put("article_id", articleId).put("user_id", userId)
                .put("reporter", reporter.id));
    }

    /** A TieTie post as the keyword list reads it (type 4). */
    static JSONObject keywordItem(TieTieHandler.Post p, Store.User me) throws JSONException {
        Store.User author = Store.user(p.userId);
        JSONArray keywords = new JSONArray();
        for (String k : p.keywords) {
            for (int i = 0; i < StartHandler.keywords.length(); i++) {
                JSONObject kw = StartHandler.keywords.getJSONObject(i);
                if (kw.getString("keyword").equals(k)) keywords.put(new JSONObject().put("kw_id", kw.getInt("keyword_id")).put("key_word", k));
            }
        }
        JSONArray likers = new JSONArray();
        int likes = 0;
        for (Map.Entry<Integer, Integer> e : p.votes.entrySet()) {
            if (e.getValue() == 1) {
                likes++;
                likers.put(new JSONObject().put("user_id", e.getKey()).put("avatar_path", avatarPath(Store.user(e.getKey()))));
            }
        }
        JSONArray comments = new JSONArray();
        for (TieTieHandler.Comment c : p.comments) {
            Store.User u = Store.user(c.userId);
            TieTieHandler.Comment to = null;
            for (TieTieHandler.Comment x : p.comments) if (x.id == c.toId) to = x;
            comments.put(new JSONObject().put("comment_id", String.valueOf(c.id)).put("author", u.nickname())
                    .put("avatar_id", avatarId(u)).put("author_id", u.id).put("datetime", c.createtime).put("content", c.content)
                    .put("gender", u.profile.optInt("gender")).put("rank", 0).put("to_id", c.toId)
                    .put("to_user_id", to == null ? 0 : to.userId).put("to_user_name", to == null ? "" : Store.user(to.userId).nickname()));
        }
        return new JSONObject().put("id", p.id).put("type", 4).put("title", p.description).put("author", author.nickname())
                .put("author_gender", author.profile.optInt("gender")).put("author_rank", 0).put("datetime", p.createtime)
                .put("thumb_image", p.pics.isEmpty() ? "" : p.pics.get(0)).put("description", p.description)
                .put("comment_count", p.comments.size()).put("like_count", likes).put("read_count", 0)
                .put("has_liked", me != null && Integer.valueOf(1).equals(p.votes.get(me.id)))
                .put("author_user_id", author.id).put("author_avatar_path", author.profile.optString("avatar"))
                .put("is_m_friend", me != null && me.follows.contains(author.id) ? 1 : 0)
                .put("is_friend_m", me != null && author.follows.contains(me.id) ? 1 : 0)
                .put("keyword_list", keywords).put("liked_user", likers).put("comment_list", comments);
    }
}
