// Part of the server stand-in: the topic ("theme") paths: topic lists and search, a topic with its posts
// (the posts of TieTieHandler.posts in it) and expressions, sign-in progress, topic managers, the vote pages.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopicHandler {

    public static class Topic {
        public final int id;
        public final String name, description;
        /** The home page that lists it (list_singlepic2_theme_with_tag's type: 1 热门, 2 话题; 0 none) and its tag there. */
        public int homeType;
        public String tagName = "";
        /** 1: a sign-in activity (post once a day need times to get the reward expression), 0: none. */
        public int actType, needTimes = 5, daysLeft = 7, reward, bannerCount, newTheme;
        public boolean top, vote;
        public final Set<Integer> admins = new LinkedHashSet<Integer>();
        /** Expression sets: {exp_cat_id, name, sample: [{exp_id, path}]}. */
        public final JSONArray expCats = new JSONArray();

        public Topic(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        String banner() {
            return Store.picture("theme" + id);
        }
    }

    /** Every topic: the topic screens, the home's topic pages and the publish screens list these (read without a lock). */
    public static final List<Topic> topics = new CopyOnWriteArrayList<Topic>();
    /** Days ("yyyy-MM-dd") each user signed in to a topic by posting there, by "userId_topicId". */
    public static final Map<String, Set<String>> signs = new HashMap<String, Set<String>>();
    private static final int PAGE = 10;
    private static final long DAY = 24 * 3600 * 1000L;

    static {
        try {
            // A manager (level 2) who appoints and removes topic managers.
            Store.User manager = Store.newUser("13800000009", "123456");
            manager.level = 2;
            manager.profile.put("nickname", "话题小管家").put("gender", 1).put("avatar", Store.picture("avatar" + manager.id));
            Topic t = new Topic(1, "每日打卡", "每天发一张贴贴，连续打卡5次领限量贴纸");
            t.actType = 1;
            // Its reward and expression sets are the editor's packs (EditorHandler), which the expression screen shows.
            t.reward = 101;
            t.top = true;
            t.vote = true;
            t.admins.add(2);
            t.expCats.put(expCat(EditorHandler.pack(101)));
            topics.add(t);
            Topic draw = new Topic(2, "画师集结", "晒出你的画");
            draw.expCats.put(expCat(EditorHandler.pack(102)));
            topics.add(draw);
            topics.add(new Topic(3, "表情大赛", ""));
            long now = System.currentTimeMillis();
            addPost(Store.user(1), 1, "第一次打卡", now - 2 * DAY).votes.put(2, 1);
            addPost(Store.user(1), 1, "第二次打卡", now - DAY);
            addPost(Store.user(2), 1, "今天的打卡", now - DAY + 60000);
            addPost(Store.user(2), 2, "新画的头像", now - 3 * DAY).votes.put(1, 1);
            // The topics the home's pages list, each with its tag there.
            String[] names = {"今日贴贴", "画个表情", "周末去哪", "猫咪日常"};
            for (int i = 0; i < names.length; i++) {
                Topic h = new Topic(70 + i, names[i], names[i] + "：来贴一张");
                h.tagName = i < 2 ? "热门" : "新鲜";
                h.homeType = i % 2 == 0 ? 2 : 1;
                topics.add(h);
            }
            topics.add(new Topic(11, "今天吃什么", ""));
            topics.add(new Topic(12, "我的萌宠", ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject expCat(EditorHandler.Pack p) throws JSONException {
        JSONArray sample = new JSONArray();
        for (int sid : p.stickers) {
            sample.put(new JSONObject().put("exp_id", sid).put("path", Store.HOST + "/app/exp/" + sid + ".png"));
        }
        return new JSONObject().put("exp_cat_id", p.id).put("name", p.name).put("sample", sample);
    }

    public static Topic topic(int id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    private static TieTieHandler.Post addPost(Store.User author, int themeId, String description, long time) {
        TieTieHandler.Post p = new TieTieHandler.Post();
        p.id = Store.nextId();
        p.userId = author.id;
        p.themeId = themeId;
        p.description = description;
        p.pics.add(Store.picture("post" + p.id));
        return add(p, topic(themeId), time);
    }

    /** Keeps a post made in the topic at the time; it also signs its author in for the day. */
    private static synchronized TieTieHandler.Post add(TieTieHandler.Post p, Topic t, long time) {
        p.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        TieTieHandler.keep(p);
        String key = p.userId + "_" + t.id;
        if (!signs.containsKey(key)) signs.put(key, new LinkedHashSet<String>());
        signs.get(key).add(day(time));
        return p;
    }

    /**
     * Keeps a post the editor's publish paths made: one published in one of these topics joins it (and signs its
     * author in), and a sign-in topic's answer carries the progress as "info" (valid: already signed in today before).
     */
    public static JSONObject published(Store.User author, TieTieHandler.Post p, JSONObject answer) throws JSONException {
        synchronized (TopicHandler.class) {
            Topic t = topic(p.themeId);
            if (t == null) {
                p.themeId = 0;
                TieTieHandler.keep(p);
                return answer;
            }
            boolean signedToday = progress(author, t).getInt("valid") == 1;
            if (p.pics.isEmpty()) p.pics.add(t.banner());
            add(p, t, System.currentTimeMillis());
            if (t.actType == 1) answer.put("info", progress(author, t).put("valid", signedToday ? 1 : 0).toString());
        }
        return answer;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), Math.max(0, page) * PAGE);
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    /** The topic's posts, newest first (all of them: the lists leave out those the viewer may not see). */
    private static List<TieTieHandler.Post> postsOf(int themeId) {
        return TieTieHandler.newest(p -> p.themeId == themeId);
    }

    private static List<TieTieHandler.Post> postsOf(int themeId, Store.User viewer) {
        return TieTieHandler.newest(p -> p.themeId == themeId && TieTieHandler.visible(p, viewer));
    }

    /** How many users posted in the topic. */
    static int joined(int themeId) {
        Set<Integer> users = new LinkedHashSet<Integer>();
        for (TieTieHandler.Post p : postsOf(themeId)) users.add(p.userId);
        return users.size();
    }

    /** One page of the topics the user faved (CreationHandler.favs), the last faved first, as my collections list them (type 5). */
    static JSONArray faved(Store.User u, int page) throws JSONException {
        List<Topic> faved = new ArrayList<Topic>();
        for (int id : CreationHandler.favsOf(u)) if (topic(id) != null) faved.add(0, topic(id));
        JSONArray list = new JSONArray();
        for (Topic t : page(faved, page)) {
            JSONObject size = new JSONObject().put("width", 640).put("height", 320);
            list.put(new JSONObject().put("id", t.id).put("type", 5).put("title", t.name).put("description", t.description)
                    .put("image", t.banner()).put("image_size", size).put("image2", t.banner()).put("image2_size", size)
                    .put("joined_count", joined(t.id)).put("be_vote_theme", t.vote ? 1 : 0).put("comment_list", new JSONArray()));
        }
        return list;
    }

    private static JSONObject brief(Topic t) throws JSONException {
        return new JSONObject().put("theme_id", t.id).put("name", t.name).put("path2", t.banner())
                .put("article_count", postsOf(t.id).size());
    }

    private static String avatar(Store.User u) {
        return u.profile.optString("avatar", Store.picture("avatar" + u.id));
    }

    private static int friend(Store.User viewer, int userId) {
        return viewer != null && viewer.follows.contains(userId) ? 1 : 0;
    }

    private static int blocked(Store.User viewer, int userId) {
        return viewer != null && viewer.blocked.contains(userId) ? 1 : 0;
    }

    /** Sign-in progress of a user in a topic, with the fields check_progress and check_info answer. */
    private static JSONObject progress(Store.User u, Topic t) throws JSONException {
        Set<String> days = signs.get(u.id + "_" + t.id);
        long now = System.currentTimeMillis();
        int times = days == null ? 0 : days.size();
        boolean today = days != null && days.contains(day(now));
        boolean going = days != null && (today || days.contains(day(now - DAY)));
        return new JSONObject().put("theme_id", t.id).put("theme_name", t.name).put("join", times > 0 ? 1 : 0)
                .put("valid", today ? 1 : 0).put("continue", going ? 1 : 0).put("user_times", times)
                .put("need_times", t.needTimes).put("remain_times", t.daysLeft - (today ? 1 : 0))
                .put("joined_count", joined(t.id)).put("status", times >= t.needTimes ? 1 : 0)
                .put("reward", t.reward).put("reward_name", t.reward > 0 ? EditorHandler.pack(t.reward).name : "");
    }

    private static Store.User userOf(String uid) {
        try {
            return Store.user(Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String votePage(Topic t, Store.User voter, String uid) throws Exception {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>#" + t.name + " 投票</h3>");
        for (TieTieHandler.Post p : postsOf(t.id, voter)) {
            Store.User a = Store.user(p.userId);
            sb.append("<p><img src=\"").append(TieTieHandler.cover(p)).append("\" width=\"80\"> ").append(a.nickname()).append(": ")
                    .append(p.description).append(" <b>").append(p.voters.size()).append("票</b> ");
            if (voter != null && !p.voters.contains(uid)) {
                String v = new JSONObject().put("theme_id", t.id).put("article_id", p.id).put("user_id", uid).toString();
                sb.append("<a href=\"").append(Store.HOST).append("/webApp/vote/vote.html?value=")
                        .append(URLEncoder.encode(v, "UTF-8")).append("\">投票</a> ");
            }
            sb.append("<a href=\"javascript:topicShare.showShare(").append(p.id).append(',').append(p.voters.size())
                    .append(",'").append(TieTieHandler.cover(p)).append("')\">分享</a></p>");
        }
        if (voter == null) sb.append("<p>登录后才能投票</p>");
        return sb.append("</body></html>").toString();
    }

    static void register(StandInServer s) {
        s.on("/app/list_singlepic2_theme", req -> {
            JSONArray list = new JSONArray();
            synchronized (TopicHandler.class) {
                for (Topic t : page(topics, req.value().optInt("page"))) {
                    list.put(new JSONObject().put("theme_id", t.id).put("path", "theme_banner/" + t.id + ".png")
                            .put("description", t.description).put("cnt", joined(t.id)));
                }
            }
            return Store.ok(list);
        });
        for (Topic t : topics) {
            final int seed = t.id;
            s.on("/app/theme_banner/" + seed + ".png", req -> Store.png(("theme" + seed).hashCode()));
        }
        s.on("/app/list_theme_main", req -> {
            int page = req.value().optInt("page");
            Store.User u = req.user();
            JSONArray top = new JSONArray(), admin = new JSONArray(), normal = new JSONArray();
            synchronized (TopicHandler.class) {
                List<Topic> rest = new ArrayList<Topic>();
                for (Topic t : topics) {
                    if (t.top) {
                        if (page == 0) top.put(brief(t));
                    } else if (u != null && t.admins.contains(u.id)) {
                        if (page == 0) admin.put(brief(t));
                    } else {
                        rest.add(t);
                    }
                }
                for (Topic t : page(rest, page)) normal.put(brief(t));
            }
            return Store.ok(new JSONObject().put("top_theme_list", top).put("admin_theme_list", admin).put("theme_list", normal));
        });
        s.on("/app/search_theme", req -> {
            JSONObject v = req.value();
            String name = v.optString("name");
            List<Topic> found = new ArrayList<Topic>();
            JSONArray list = new JSONArray();
            synchronized (TopicHandler.class) {
                for (Topic t : topics) if (t.name.contains(name)) found.add(t);
                for (Topic t : page(found, v.optInt("page"))) list.put(brief(t));
            }
            return Store.ok(list);
        });
        s.on("/app/show_theme", req -> {
            synchronized (TopicHandler.class) {
                Topic t = topic(req.value().optInt("theme_id"));
                if (t == null) return Store.fail("no such theme");
                JSONArray admins = new JSONArray();
                for (int id : t.admins) admins.put(new JSONObject().put("user_id", id).put("path_square", avatar(Store.user(id))));
                return Store.ok(new JSONObject().put("name", t.name).put("description", t.description).put("path2", t.banner())
                        .put("cnt", postsOf(t.id).size()).put("user_id", t.admins.isEmpty() ? 0 : t.admins.iterator().next())
                        .put("admin_list", admins));
            }
        });
        s.on("/app/list_theme_article", req -> {
            JSONObject v = req.value();
            Store.User viewer = req.user();
            JSONArray list = new JSONArray();
            synchronized (TopicHandler.class) {
                Topic t = topic(v.optInt("theme_id"));
                if (t == null) return Store.fail("no such theme");
                synchronized (TieTieHandler.class) {
                    List<TieTieHandler.Post> all = postsOf(t.id, viewer);
                    // view 1: the hottest first (most likes); 0: the newest first.
                    if (v.optInt("view") == 1) all.sort((a, b) -> TieTieHandler.count(b, 1) - TieTieHandler.count(a, 1));
                    for (TieTieHandler.Post p : page(all, v.optInt("page"))) {
                        list.put(TieTieHandler.listItem(p, viewer).put("is_theme_admin", t.admins.contains(p.userId) ? 1 : 0));
                    }
                }
            }
            return Store.ok(list);
        });
        s.on("/app/list_theme_exp_cat", req -> {
            synchronized (TopicHandler.class) {
                Topic t = topic(req.value().optInt("theme_id"));
                return t == null ? Store.fail("no such theme") : Store.ok(t.expCats);
            }
        });
        s.on("/app/list_theme_admin", req -> {
            Store.User viewer = req.user();
            synchronized (TopicHandler.class) {
                Topic t = topic(req.value().optInt("theme_id"));
                if (t == null) return Store.fail("no such theme");
                JSONArray admins = new JSONArray();
                for (int id : t.admins) {
                    Store.User a = Store.user(id);
                    admins.put(new JSONObject().put("user_id", id).put("nickname", a.nickname()).put("path_square", avatar(a))
                            .put("privilege", a.level).put("is_m_friend", friend(viewer, id))
                            .put("is_in_blacklist", blocked(viewer, id)));
                }
                return Store.ok(new JSONObject().put("path2", t.banner()).put("name", t.name).put("description", t.description)
                        .put("admin_list", admins));
            }
        });
        StandInServer.Route admin = req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("not login");
            int privilege = u.level;
            if (privilege != 2 && privilege != 6) return Store.fail("no permission");
            JSONObject v = req.value();
            synchronized (TopicHandler.class) {
                Topic t = topic(v.optInt("theme_id"));
                Store.User who = Store.user(v.optInt("user_id"));
                if (t == null || who == null) return Store.fail("no such theme or user");
                boolean done = req.path.endsWith("add_theme_admin") ? t.admins.add(who.id) : t.admins.remove(who.id);
                return Store.ok(new JSONObject().put("status", done));
            }
        };
        s.on("/app/admin/add_theme_admin", admin);
        s.on("/app/admin/del_theme_admin", admin);
        s.on("/app/check_progress", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("not login");
            synchronized (TopicHandler.class) {
                Topic t = topic(req.value().optInt("theme_id"));
                return t == null ? Store.fail("no such theme") : Store.ok(progress(u, t));
            }
        });
        s.on("/app/check_info", req -> {
            JSONObject v = req.value();
            synchronized (TopicHandler.class) {
                if (v.has("theme_id")) {
                    // The topic that replaces the given one (itself when none does).
                    Topic t = topic(v.optInt("theme_id"));
                    if (t == null) return Store.fail("no such theme");
                    return Store.ok(new JSONObject().put("new_theme", t.newTheme > 0 ? t.newTheme : t.id));
                }
                Store.User u = req.user();
                if (u == null) return Store.fail("not login");
                // The first sign-in topic the user has joined and not finished (no_finish) or not joined (no_join).
                for (Topic t : topics) {
                    if (t.actType != 1) continue;
                    JSONObject p = progress(u, t);
                    boolean joined = p.getInt("join") == 1;
                    if (v.optInt("no_join") == 1 ? !joined : v.optInt("no_finish") != 1 || joined && p.getInt("status") == 0) {
                        return Store.ok(p);
                    }
                }
                return Store.ok(new JSONObject());
            }
        });
        s.on("/app/enter_theme_banner", req -> {
            synchronized (TopicHandler.class) {
                Topic t = topic(req.value().optInt("theme_id"));
                if (t == null) return Store.fail("no such theme");
                t.bannerCount++;
                return Store.ok(true);
            }
        });
        s.on("/app/show_singlepic2_theme", req -> {
            JSONObject v = req.value();
            Store.User viewer = req.user();
            JSONArray list = new JSONArray();
            synchronized (TopicHandler.class) {
                Topic t = topic(v.optInt("theme_id"));
                if (t == null) {
                    // This screen's parser shows the error's "message".
                    return new JSONObject().put("version", 1).put("status", false)
                            .put("error", new JSONObject().put("params", "no such theme").put("message", "话题不存在"));
                }
                synchronized (TieTieHandler.class) {
                    for (TieTieHandler.Post p : page(postsOf(t.id, viewer), v.optInt("page"))) {
                        list.put(ArticleHandler.keywordItem(p, viewer).put("title", t.name).put("kind", 3).put("hot", false));
                    }
                }
                return Store.ok(new JSONObject().put("list", list).put("has_faved", CreationHandler.faved(viewer, t.id)).put("name", t.name)
                        .put("image", t.banner()).put("image2", t.banner())
                        .put("image2_size", new JSONObject().put("width", 640).put("height", 320).toString())
                        .put("description", t.description).put("joined_count", joined(t.id)).put("be_vote_theme", t.vote ? 1 : 0)
                        .put("act_type", t.actType).put("exp_cat_id", 0).put("kind_id", 0).put("version", 0)
                        .put("html_url", "").put("share_word", t.name));
            }
        });
        // The vote pages the vote screen's WebView shows; a vote link counts the user's vote once.
        s.on("/webApp/vote/stick_theme_content.html", req -> {
            JSONObject v = req.value();
            synchronized (TopicHandler.class) {
                Topic t = topic(v.optInt("theme_id"));
                if (t == null) return "<html><body>话题不存在</body></html>";
                String uid = v.optString("user_id");
                return votePage(t, userOf(uid), uid);
            }
        });
        s.on("/webApp/vote/stick_content.html", req -> {
            JSONObject v = req.value();
            synchronized (TopicHandler.class) {
                TieTieHandler.Post p = TieTieHandler.posts.get(v.optInt("article_id"));
                if (p != null) {
                    return "<html><head><meta charset=\"utf-8\"></head><body><img src=\"" + TieTieHandler.cover(p) + "\"><p>"
                            + p.description + "</p><b>" + p.voters.size() + "票</b></body></html>";
                }
            }
            return "<html><body>作品不存在</body></html>";
        });
        s.on("/webApp/vote/vote.html", req -> {
            JSONObject v = req.value();
            String uid = v.optString("user_id");
            synchronized (TopicHandler.class) {
                Topic t = topic(v.optInt("theme_id"));
                if (t == null || !t.vote) return "<html><body>话题没有投票</body></html>";
                Store.User voter = userOf(uid);
                for (TieTieHandler.Post p : postsOf(t.id, voter)) {
                    if (p.id == v.optInt("article_id") && voter != null) p.voters.add(uid);
                }
                return votePage(t, voter, uid);
            }
        });
        s.on("/html/theme_admin/intro.html", req -> "<html><head><meta charset=\"utf-8\"></head><body><h3>申请话题管理员</h3>"
                + "<p>在话题里发过贴贴、受大家欢迎的用户可以申请成为话题管理员，管理话题里的内容。</p></body></html>");
    }
}
