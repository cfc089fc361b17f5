// Part of the server stand-in: the paths of TieTie posts (detail, comments, likes, privilege, delete,
// retweet count, expressions used), person pages and the user center, follows with a reason, fans
// and follows lists, messages and new fans.
// Its posts are the one store of posts: the feeds, topics and creations list and change them here too.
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
import java.util.function.Predicate;

public class TieTieHandler {

    public static class Post {
        public int id, userId, type = 6, themeId, privilege, shareCount;
        public String description = "", createtime = Store.now();
        public final List<String> pics = new ArrayList<String>();
        /** user id -> 1 liked, -1 disliked */
        public final Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();
        public final List<Comment> comments = new ArrayList<Comment>();
        public final List<String> keywords = new ArrayList<String>();
        /** expression ids stuck on the pictures */
        public final List<Integer> exps = new ArrayList<Integer>();
        /** ids (as the vote page sends them) of those who voted for it in its topic */
        public final Set<String> voters = new LinkedHashSet<String>();
    }

    public static class Comment {
        public int id, userId, toId;
        public String content, createtime = Store.now();
        public final Set<Integer> likes = new LinkedHashSet<Integer>();
    }

    /** One entry of a user's message box: {id, type, user_id, article_id, text, content, datetime, read}. */
    public static class Message {
        public int id = Store.nextId(), type, userId, articleId;
        public String text = "", content = "", dataContent = "", htmlUrl = "", datetime = Store.now();
        public boolean read;
    }

    /** TieTie posts by id, every post of the app (feeds, topics, person pages); newest() orders them. */
    public static final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    /** Message boxes by user id. */
    public static final Map<Integer, List<Message>> messages = new LinkedHashMap<Integer, List<Message>>();
    /** New-fans boxes by user id: a Message of type 0 whose content is the follow reason. */
    public static final Map<Integer, List<Message>> fans = new LinkedHashMap<Integer, List<Message>>();
    /** Follow reasons: {id, content}. */
    public static final JSONArray reasons = new JSONArray();
    static final String[] EXP_CATS = {"饭派表情", "吐槽君"};

    static {
        try {
            String[] r = {"画得好", "太搞笑了", "同好", "朋友", "想看更多", "随便看看"};
            for (int i = 0; i < r.length; i++) reasons.put(new JSONObject().put("id", i + 1).put("content", r[i]));
            Post a = newPost(2, "今天的贴贴", "日常");
            a.exps.add(1);
            a.exps.add(3);
            Post b = newPost(2, "第二张贴贴", "搞笑");
            Post c = newPost(1, "饭派君的贴贴", "同人");
            c.exps.add(2);
            a.votes.put(1, 1);
            Comment cm = addComment(a, 1, "哈哈，好有趣", 0);
            cm.likes.add(2);
            addComment(a, 2, "谢谢喜欢", cm.id);
            addComment(c, 2, "画得真好", 0);
            Message sys = new Message();
            sys.type = 1;
            sys.text = "送你一个游戏礼包";
            sys.content = "送你一个游戏礼包，复制激活码进入游戏吧";
            sys.dataContent = "CDK-2024-FANS";
            sys.htmlUrl = Store.HOST + "/game/index.html";
            box(messages, 1).add(sys);
            Message cmt = new Message();
            cmt.type = 4;
            cmt.userId = 2;
            cmt.articleId = c.id;
            cmt.text = "评论了您的作品";
            cmt.content = "画得真好";
            box(messages, 1).add(cmt);
            follow(Store.user(2), Store.user(1), 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /** A post in no topic, with one picture and a keyword. */
    public static Post newPost(int userId, String description, String keyword) {
        Post p = new Post();
        p.id = Store.nextId();
        p.userId = userId;
        p.description = description;
        p.pics.add(Store.picture("tietie" + p.id));
        p.keywords.add(keyword);
        return keep(p);
    }

    /** Keeps a post made whole, so no one reads it half made. */
    public static synchronized Post keep(Post p) {
        posts.put(p.id, p);
        return p;
    }

    /** The posts that pass the test, newest first (by createtime, then the one made later). */
    public static synchronized List<Post> newest(Predicate<Post> test) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) if (test.test(p)) list.add(p);
        list.sort((a, b) -> a.createtime.equals(b.createtime) ? b.id - a.id : b.createtime.compareTo(a.createtime));
        return list;
    }

    /** Up to n posts of the list that come after the post with id `after` (0: from the start). */
    static List<Post> after(List<Post> list, int after, int n) {
        int from = 0;
        for (int i = 0; after > 0 && i < list.size(); i++) if (list.get(i).id == after) from = i + 1;
        return list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
    }

    /** The first picture's URL, or "" for a post of text only. */
    static String cover(Post p) {
        return p.pics.isEmpty() ? "" : p.pics.get(0);
    }

    static Comment addComment(Post p, int userId, String content, int toId) {
        Comment c = new Comment();
        c.id = Store.nextId();
        c.userId = userId;
        c.content = content;
        c.toId = toId;
        p.comments.add(c);
        return c;
    }

    static List<Message> box(Map<Integer, List<Message>> boxes, int userId) {
        List<Message> b = boxes.get(userId);
        if (b == null) boxes.put(userId, b = new ArrayList<Message>());
        return b;
    }

    /** fan follows user; a new-fans entry tells the user, with the reason chosen. */
    static void follow(Store.User fan, Store.User user, int reasonId) throws JSONException {
        if (!fan.follows.add(user.id)) return;
        Message m = new Message();
        m.userId = fan.id;
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).getInt("id") == reasonId) m.content = reasons.getJSONObject(i).getString("content");
        }
        box(fans, user.id).add(m);
    }

    /** A picture URL as the paths the app prefixes with its root URL and "/app/". */
    static String rel(String url) {
        return url.startsWith(Store.HOST + "/") ? url.substring(Store.HOST.length() + 1) : url;
    }

    static String avatar(Store.User u) {
        return u.profile.optString("avatar", "");
    }

    static int follows(Store.User a, Store.User b) {
        return a != null && b != null && a.follows.contains(b.id) ? 1 : 0;
    }

    /** Whether the viewer may see the post: 0 public, 1 the author's friends (those the author follows), 2 the author only. */
    static boolean visible(Post p, Store.User viewer) {
        if (viewer != null && viewer.id == p.userId) return true;
        if (p.privilege == 0) return true;
        return p.privilege == 1 && viewer != null && Store.user(p.userId).follows.contains(viewer.id);
    }

    static int vote(Post p, Store.User viewer) {
        Integer v = viewer == null ? null : p.votes.get(viewer.id);
        return v == null ? 0 : v;
    }

    static int count(Post p, int vote) {
        int n = 0;
        for (int v : p.votes.values()) if (v == vote) n++;
        return n;
    }

    static Comment godComment(Post p) {
        Comment god = null;
        for (Comment c : p.comments) if (c.likes.size() > 0 && (god == null || c.likes.size() > god.likes.size())) god = c;
        return god;
    }

    static Comment comment(Post p, int id) {
        for (Comment c : p.comments) if (c.id == id) return c;
        return null;
    }

    static JSONObject commentItem(Post p, Comment c, Store.User viewer) throws JSONException {
        Store.User u = Store.user(c.userId);
        JSONObject o = new JSONObject().put("comment_id", String.valueOf(c.id)).put("content", c.content).put("user_id", u.id)
                .put("nickname", u.nickname()).put("is_liked", viewer != null && c.likes.contains(viewer.id) ? 1 : 0)
                .put("path_square", avatar(u)).put("createtime", c.createtime).put("like_count", c.likes.size())
                .put("privilege", u.profile.optInt("privilege"));
        Comment to = comment(p, c.toId);
        if (to != null) {
            o.put("to_comment_id", to.id).put("to_nickname", Store.user(to.userId).nickname()).put("to_content", to.content);
        }
        return o;
    }

    /** The name of the post's topic (TopicHandler.topics), "" for a post in none. */
    static String themeName(Post p) {
        TopicHandler.Topic t = TopicHandler.topic(p.themeId);
        return t == null ? "" : t.name;
    }

    /** A post as the lists and the detail screen read it. */
    public static JSONObject listItem(Post p, Store.User viewer) throws JSONException {
        Store.User author = Store.user(p.userId);
        JSONArray pics = new JSONArray();
        for (int i = 0; i < p.pics.size(); i++) {
            pics.put(new JSONObject().put("path", p.pics.get(i)).put("path_t", p.pics.get(i)).put("width_t", 300)
                    .put("height_t", 300).put("oversize", 0).put("order", i).put("exp_count", p.exps.size()));
        }
        Comment god = godComment(p);
        return new JSONObject().put("article_id", p.id).put("theme_id", p.themeId).put("type", p.type).put("name", themeName(p))
                .put("is_liked", vote(p, viewer)).put("like_count", count(p, 1)).put("unlike_count", count(p, -1))
                .put("comment_count", p.comments.size()).put("share_count", p.shareCount).put("user_id", author.id)
                .put("path_square", avatar(author)).put("nickname", author.nickname()).put("is_friend", follows(viewer, author))
                .put("privilege", p.privilege).put("is_in_blacklist", viewer != null && viewer.blocked.contains(author.id) ? 1 : 0)
                .put("user_privilege", author.level).put("is_theme_admin", 0)
                .put("comment", god == null ? new JSONObject() : commentItem(p, god, viewer))
                .put("article", new JSONObject().put("createtime", p.createtime).put("description", p.description).put("pic_list", pics));
    }

    /** The posts of one user the viewer may see, newest first. */
    static List<Post> postsOf(int userId, Store.User viewer) {
        return newest(p -> p.userId == userId && visible(p, viewer));
    }

    static Post post(Req req) throws JSONException {
        return posts.get(req.value().optInt("article_id"));
    }

    static JSONObject userItem(Store.User u, String relationKey, int relation) throws JSONException {
        return new JSONObject().put("user_id", u.id).put("nickname", u.nickname()).put("avatar_path", avatar(u))
                .put("gender", u.profile.optInt("gender")).put("createtime", "").put("privilege", u.profile.optInt("privilege"))
                .put(relationKey, relation);
    }

    static JSONObject messageItem(Message m) throws JSONException {
        Store.User u = Store.user(m.userId);
        Post p = posts.get(m.articleId);
        JSONObject o = new JSONObject().put("id", m.id).put("article_id", m.articleId).put("type", m.type)
                .put("path_t", p == null ? "" : rel(cover(p))).put("text", m.text).put("content", m.content)
                .put("datetime", m.datetime).put("data_content", m.dataContent).put("html_url", m.htmlUrl);
        if (u != null) {
            o.put("user_id", u.id).put("nickname", u.nickname()).put("gender", u.profile.optInt("gender"))
                    .put("avatar_path", rel(avatar(u))).put("privilege", u.profile.optInt("privilege"));
        }
        return o;
    }

    /** Ten entries of a box, newest first, older than the message_id cursor (0: from the newest); marks them read. */
    static JSONArray page(List<Message> box, int before, Store.User viewer, boolean fansBox) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = box.size() - 1; i >= 0 && out.length() < 10; i--) {
            Message m = box.get(i);
            if (before > 0 && m.id >= before) continue;
            m.read = true;
            JSONObject o = messageItem(m);
            if (fansBox) o.put("status", follows(viewer, Store.user(m.userId)));
            out.put(o);
        }
        return out;
    }

    static int unread(List<Message> box) {
        int n = 0;
        if (box != null) for (Message m : box) if (!m.read) n++;
        return n;
    }

    interface Action {
        Object run(Req req, Store.User me) throws Exception;
    }

    /** Each answer is worked out under one lock; a path that needs a signed-in user refuses others. */
    static void on(StandInServer s, String path, boolean login, Action a) {
        s.on(path, req -> {
            Store.User me = req.user();
            if (login && me == null) return Store.fail("请先登录");
            synchronized (TieTieHandler.class) {
                return a.run(req, me);
            }
        });
    }

    static void register(StandInServer s) {
        on(s, "/app/show_article_detail", false, (req, me) -> {
            JSONObject v = req.value();
            Post p = posts.get(v.optInt("article_id"));
            if (p == null || !visible(p, me)) return Store.fail("该贴贴不存在或无权查看");
            Comment god = godComment(p);
            List<Comment> sorted = new ArrayList<Comment>(p.comments);
            if (v.optInt("asc") == 0) java.util.Collections.reverse(sorted);
            JSONArray last = new JSONArray();
            int page = v.optInt("page");
            for (int i = page * 10; i < sorted.size() && i < page * 10 + 10; i++) last.put(commentItem(p, sorted.get(i), me));
            return Store.ok(new JSONObject().put("article", listItem(p, me))
                    .put("comment", god == null ? JSONObject.NULL : commentItem(p, god, me)).put("hot_comment", new JSONArray())
                    .put("comment_count", p.comments.size()).put("last_comment", last));
        });
        on(s, "/app/show_article", false, (req, me) -> {
            Post p = post(req);
            if (p == null || !visible(p, me)) return Store.fail("该贴贴不存在或无权查看");
            Store.User author = Store.user(p.userId);
            JSONArray keywords = new JSONArray();
            for (int i = 0; i < p.keywords.size(); i++) keywords.put(new JSONObject().put("kw_id", i + 1).put("key_word", p.keywords.get(i)));
            JSONArray likers = new JSONArray();
            for (Map.Entry<Integer, Integer> e : p.votes.entrySet()) {
                if (e.getValue() == 1) likers.put(new JSONObject().put("user_id", e.getKey()).put("avatar_path", rel(avatar(Store.user(e.getKey())))));
            }
            JSONArray comments = new JSONArray();
            for (Comment c : p.comments) {
                Store.User u = Store.user(c.userId);
                Comment to = comment(p, c.toId);
                comments.put(new JSONObject().put("comment_id", String.valueOf(c.id)).put("author_id", u.id).put("author", u.nickname())
                        .put("avatar_id", u.profile.optInt("avatar_id")).put("avatar_path", rel(avatar(u))).put("datetime", c.createtime).put("content", c.content)
                        .put("gender", u.profile.optInt("gender")).put("rank", 0).put("to_id", c.toId)
                        .put("to_user_id", to == null ? 0 : to.userId).put("to_user_name", to == null ? "" : Store.user(to.userId).nickname()));
            }
            return Store.ok(new JSONObject().put("id", p.id).put("type", p.type).put("author", author.nickname())
                    .put("author_gender", author.profile.optInt("gender")).put("author_id", author.id).put("author_avatar_path", avatar(author))
                    .put("thumb_image", cover(p)).put("datetime", p.createtime).put("liked", vote(p, me) == 1)
                    .put("like_count", count(p, 1)).put("is_m_friend", follows(me, author)).put("is_friend_m", follows(author, me))
                    .put("article", new JSONObject().put("theme_id", p.themeId).put("title", themeName(p)).put("description", p.description))
                    .put("new_keyword_list", keywords).put("like_list", likers).put("comment_list", comments));
        });
        // 赞/踩：status 1 点赞（再点取消），0 点踩（再点取消）
        on(s, "/app/add_article_like", true, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            int want = req.value().optInt("status") == 1 ? 1 : -1;
            if (vote(p, me) == want) {
                p.votes.remove(me.id);
            } else {
                p.votes.put(me.id, want);
                if (want == 1) liked(p, me);
            }
            return Store.ok(true);
        });
        on(s, "/app/add_like", true, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            if (vote(p, me) == 1) return Store.fail("已经赞过了");
            p.votes.put(me.id, 1);
            liked(p, me);
            return Store.ok(true);
        });
        on(s, "/app/remove_like", true, (req, me) -> {
            Post p = post(req);
            if (p == null || vote(p, me) != 1) return Store.fail("还没有赞过");
            p.votes.remove(me.id);
            return Store.ok(true);
        });
        // 热门页的有趣贴贴：type 1 赞，其他 取消赞
        on(s, "/app/add_like_unlike", true, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            if (req.value().optInt("type") != 1) {
                if (vote(p, me) == 1) p.votes.remove(me.id);
            } else if (vote(p, me) != 1) {
                p.votes.put(me.id, 1);
                liked(p, me);
            }
            return Store.ok(count(p, 1));
        });
        on(s, "/app/add_article_share", false, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            p.shareCount++;
            return Store.ok(true);
        });
        on(s, "/app/set_article_privilege", true, (req, me) -> {
            Post p = post(req);
            int privilege = req.value().optInt("privilege", -1);
            if (p == null || p.userId != me.id) return Store.fail("只能设置自己的贴贴");
            if (privilege < 0 || privilege > 2) return Store.fail("可见范围不对");
            p.privilege = privilege;
            return Store.ok(true);
        });
        on(s, "/app/drop_my_article", true, (req, me) -> {
            JSONObject v = req.value();
            List<Integer> ids = new ArrayList<Integer>();
            JSONArray list = v.optJSONArray("article_list");
            if (list != null) for (int i = 0; i < list.length(); i++) ids.add(list.getInt(i));
            else ids.add(v.optInt("article_id"));
            for (int id : ids) {
                Post p = posts.get(id);
                if (p == null || p.userId != me.id) return Store.fail("只能删除自己的贴贴");
            }
            for (int id : ids) posts.remove(id);
            return Store.ok(true);
        });
        on(s, "/app/list_article_exp", false, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            JSONArray used = new JSONArray(), recommend = new JSONArray();
            for (int id = 1; id <= 4; id++) {
                JSONObject e = new JSONObject().put("kind_id", 1).put("exp_id", id).put("exp_cat_id", (id + 1) / 2)
                        .put("path", Store.picture("exp" + id)).put("path_t", Store.picture("exp" + id));
                (p.exps.contains(id) ? used : recommend).put(e);
            }
            return Store.ok(new JSONObject().put("list", used).put("recommend", recommend));
        });
        on(s, "/app/list_exp_cat_in_singlepic2", false, (req, me) -> {
            Post p = post(req);
            if (p == null) return Store.fail("该贴贴不存在");
            JSONArray used = new JSONArray(), recommend = new JSONArray();
            for (int cat = 1; cat <= EXP_CATS.length; cat++) {
                boolean in = p.exps.contains(cat * 2 - 1) || p.exps.contains(cat * 2);
                (in ? used : recommend).put(new JSONObject().put("id", cat).put("name", EXP_CATS[cat - 1]).put("internal_name", "cat" + cat)
                        .put("version", 1).put("icon_path", "img/expcat" + cat + ".png").put("thumb_path", "img/expcat" + cat + ".png")
                        .put("package_path", "img/expcat" + cat + ".png").put("description", EXP_CATS[cat - 1] + "表情包").put("status", 1));
            }
            return Store.ok(new JSONObject().put("list", used).put("recommend", recommend));
        });
        on(s, "/app/show_user_center_info", false, (req, me) -> {
            Store.User u = Store.user(req.value().optInt("user_id"));
            if (u == null) return Store.fail("没有这个用户");
            int fanCount = 0;
            for (Store.User o : Store.users) if (o.follows.contains(u.id)) fanCount++;
            return Store.ok(new JSONObject().put("path_square", avatar(u)).put("avatar_id", u.profile.optInt("avatar_id")).put("nickname", u.nickname())
                    .put("gender_id", u.profile.optInt("gender")).put("article_count", postsOf(u.id, me).size())
                    .put("my_friend_count", u.follows.size()).put("friend_me_count", fanCount)
                    .put("is_in_blacklist", me != null && me.blocked.contains(u.id) ? 1 : 0)
                    .put("privilege", u.profile.optInt("privilege")).put("is_friend", follows(me, u)));
        });
        on(s, "/app/list_user_article", false, (req, me) -> {
            JSONObject v = req.value();
            List<Post> list = postsOf(v.optInt("user_id"), me);
            JSONArray out = new JSONArray();
            for (int i = v.optInt("page") * 10; i < list.size() && out.length() < 10; i++) out.put(listItem(list.get(i), me));
            return Store.ok(out);
        });
        on(s, "/app/list_usercenter_pic", false, (req, me) -> {
            JSONObject v = req.value();
            JSONArray out = new JSONArray();
            for (Post p : after(postsOf(v.optInt("user_id"), me), v.optInt("max_article_id"), 10)) {
                out.put(new JSONObject().put("article_id", p.id).put("path", cover(p)).put("datetime", p.createtime).put("privilege", p.privilege));
            }
            return Store.ok(out);
        });
        on(s, "/app/get_fans_content", false, (req, me) -> Store.ok(reasons));
        // 关注（add 1，可带关注理由content_id）/取消关注（add 0）
        on(s, "/app/add_friend", true, (req, me) -> {
            JSONObject v = req.value();
            Store.User u = Store.user(v.optInt("user_id"));
            if (u == null || u == me) return Store.fail("不能关注该用户");
            if (v.optInt("add") == 1) follow(me, u, v.optInt("content_id"));
            else me.follows.remove(u.id);
            return Store.ok(true);
        });
        // 粉丝列表：m_friend 表示列表的主人是否也关注了他
        on(s, "/app/list_friends_m", false, (req, me) -> {
            Store.User owner = req.value().has("user_id") ? Store.user(req.value().optInt("user_id")) : me;
            if (owner == null) return Store.fail("没有这个用户");
            JSONArray out = new JSONArray();
            for (Store.User o : Store.users) if (o.follows.contains(owner.id)) out.put(userItem(o, "m_friend", follows(owner, o)));
            return Store.ok(out);
        });
        // 关注列表：friend_m 表示他是否也关注了列表的主人
        on(s, "/app/list_m_friends", false, (req, me) -> {
            Store.User owner = req.value().has("user_id") ? Store.user(req.value().optInt("user_id")) : me;
            if (owner == null) return Store.fail("没有这个用户");
            JSONArray out = new JSONArray();
            for (int id : owner.follows) out.put(userItem(Store.user(id), "friend_m", follows(Store.user(id), owner)));
            return Store.ok(out);
        });
        on(s, "/app/get_message", true, (req, me) -> Store.ok(page(box(messages, me.id), req.value().optInt("message_id"), me, false)));
        on(s, "/app/get_message_cnt", true, (req, me) -> Store.ok(unread(messages.get(me.id))));
        on(s, "/app/get_fans", true, (req, me) -> Store.ok(page(box(fans, me.id), req.value().optInt("message_id"), me, true)));
        on(s, "/app/get_fans_cnt", true, (req, me) -> Store.ok(unread(fans.get(me.id))));
    }

    /** The author hears of a like from someone else (message type 3). */
    static void liked(Post p, Store.User me) {
        if (p.userId == me.id) return;
        Message m = new Message();
        m.type = 3;
        m.userId = me.id;
        m.articleId = p.id;
        box(messages, p.userId).add(m);
    }

    /** The author hears of a comment from someone else (message type 4, with what was said). */
    static void commented(Post p, Store.User me, String content) {
        if (p.userId == me.id) return;
        Message m = new Message();
        m.type = 4;
        m.userId = me.id;
        m.articleId = p.id;
        m.text = "评论了您的作品";
        m.content = content;
        box(messages, p.userId).add(m);
    }
}
