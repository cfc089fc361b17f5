// Part of the server stand-in: the paths of one area of the app (interaction comics: the comic's
// panels, the TieTie pictures users made as its last panel, their comments, likes, privacy, reports,
// and the comics a person page lists).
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

public class InteractionHandler {

    static final int PAGE_SIZE = 5;

    /** A picture a user made as the last panel of a comic. privilege 0 is public, 1 private. */
    public static class Pic {
        public final int id, comicId, userId;
        public String said;
        public int privilege;
        /** The uploaded picture's URL; null for a seeded one. */
        public String path;
        public final Set<Integer> likers = new LinkedHashSet<Integer>();
        /** {comment_id, user_id, nickname, path_square, content, createtime, to_user_id, to_nickname} */
        public final List<JSONObject> comments = new ArrayList<JSONObject>();

        public Pic(int id, int comicId, int userId, String said) {
            this.id = id;
            this.comicId = comicId;
            this.userId = userId;
            this.said = said;
        }

        /** The picture's URL: the uploaded one, else a plain seeded picture. */
        public String url(String suffix) {
            return path != null ? path : Store.picture("icpic" + id + suffix);
        }
    }

    /** Comics: {comic_id, name, status, banner, frame, width, height} with their panels. */
    public static final List<JSONObject> comics = new ArrayList<JSONObject>();
    /** Pictures, oldest first. */
    public static final List<Pic> pics = new ArrayList<Pic>();
    /** Reports as sent: {reporter, user_id, article_id}. */
    public static final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Click and share records as sent. */
    public static final List<JSONObject> records = new ArrayList<JSONObject>();

    static {
        try {
            // The comics are the comic lists marked is_comic (HomeHandler.mangas): 301, 303, ...
            for (JSONObject m : HomeHandler.mangas) {
                if (m.getInt("is_comic") != 1) continue;
                int id = m.getInt("id");
                JSONArray panels = new JSONArray();
                for (int p = 0; p < 4; p++) {
                    panels.put(new JSONObject().put("path", Store.picture("ic" + id + "_" + p))
                            .put("width", 640).put("height", 480).put("is_model", p == 3 ? 1 : 0));
                }
                comics.add(new JSONObject().put("comic_id", id).put("name", m.getString("title")).put("status", 1)
                        .put("banner", m.getString("banner")).put("frame", Store.picture("frame" + id))
                        .put("width", 640).put("height", 480).put("elememnt_list", panels));
            }
            String[] said = {"我来接第四格", "猫才是主角", "结局反转了"};
            for (int i = 0; i < said.length; i++) {
                Pic p = new Pic(800 + i, 301, Store.users.get(i % 2).id, said[i]);
                if (i == 0) {
                    p.comments.add(comment(Store.users.get(1), p.id, "接得好", null));
                }
                pics.add(p);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static int sCommentIds = 9000;

    private static JSONObject comment(Store.User from, int picId, String content, Store.User to) throws JSONException {
        return new JSONObject().put("comment_id", String.valueOf(++sCommentIds)).put("user_id", from.id)
                .put("nickname", from.nickname()).put("path_square", from.profile.optString("avatar"))
                .put("content", content).put("createtime", Store.now())
                .put("to_user_id", to == null ? 0 : to.id).put("to_nickname", to == null ? "" : to.nickname());
    }

    public static synchronized JSONObject comic(int id) {
        for (JSONObject c : comics) if (c.optInt("comic_id") == id) return c;
        return null;
    }

    public static synchronized Pic pic(int id) {
        for (Pic p : pics) if (p.id == id) return p;
        return null;
    }

    private static JSONObject notLoggedIn() throws JSONException {
        JSONObject f = Store.fail("请先登录");
        f.getJSONObject("error").put("errno", 50);
        return f;
    }

    static void register(StandInServer s) {
        s.on("/app/check_interact_comic", req -> {
            synchronized (InteractionHandler.class) {
                int id = req.value().optInt("comic_id");
                JSONObject c = id == 0 && !comics.isEmpty() ? comics.get(0) : comic(id);
                if (c == null) return Store.ok(new JSONObject().put("status", 0));
                Store.User me = req.user();
                int has = 0, join = 0;
                for (Pic p : pics) {
                    if (p.comicId != c.getInt("comic_id")) continue;
                    if (me != null && p.userId == me.id) join = 1;
                    else has++;
                }
                return Store.ok(new JSONObject(c.toString()).put("has", has).put("join", join));
            }
        });
        s.on("/app/list_interact_comic_singlepic", req -> {
            JSONObject v = req.value();
            Store.User me = req.user();
            synchronized (InteractionHandler.class) {
                List<Pic> shown = new ArrayList<Pic>();
                int joined = 0;
                // Newest first; others' private pictures only to themselves; user_id picks one maker.
                for (int i = pics.size() - 1; i >= 0; i--) {
                    Pic p = pics.get(i);
                    if (p.comicId != v.optInt("comic_id")) continue;
                    boolean mine = me != null && p.userId == me.id;
                    if (mine) joined = 1;
                    if (p.privilege != 0 && !mine) continue;
                    if (v.has("user_id") && v.optInt("user_id") != p.userId) continue;
                    shown.add(p);
                }
                int page = v.optInt("page");
                JSONArray list = new JSONArray();
                for (int i = page * PAGE_SIZE; i < Math.min(shown.size(), (page + 1) * PAGE_SIZE); i++) {
                    Pic p = shown.get(i);
                    Store.User author = Store.user(p.userId);
                    list.put(new JSONObject().put("id", p.id).put("article_id", p.id).put("user_id", p.userId)
                            .put("nickname", author.nickname()).put("gender_id", author.profile.optInt("gender"))
                            .put("path_square", author.profile.optString("avatar"))
                            .put("path_t", p.url("_t")).put("path", p.url(""))
                            .put("description", p.said).put("said", p.said).put("comment_count", p.comments.size())
                            .put("like_count", p.likers.size()).put("is_liked", me != null && p.likers.contains(me.id) ? 1 : 0)
                            .put("comment_list", new JSONArray(p.comments).toString()));
                }
                return Store.ok(new JSONObject().put("joined", joined).put("list", list));
            }
        });
        s.on("/app/list_interact_comic_comment", req -> {
            JSONObject v = req.value();
            synchronized (InteractionHandler.class) {
                Pic p = pic(v.optInt("article_id"));
                if (p == null) return Store.fail("该贴贴已不存在");
                // The comments after the one named (the list the screen holds ends there).
                JSONArray result = new JSONArray();
                boolean after = v.optString("comment_id", "").isEmpty() || "0".equals(v.optString("comment_id"));
                for (JSONObject c : p.comments) {
                    if (after) result.put(c);
                    else if (c.getString("comment_id").equals(v.optString("comment_id"))) after = true;
                }
                return Store.ok(result);
            }
        });
        s.on("/app/add_interact_comic_comment", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            JSONObject v = req.value();
            synchronized (InteractionHandler.class) {
                Pic p = pic(v.optInt("article_id"));
                if (p == null) return Store.fail("该贴贴已不存在");
                if (v.optString("content").trim().isEmpty()) return Store.fail("评论内容不能为空");
                JSONObject c = comment(me, p.id, v.optString("content"), Store.user(v.optInt("to_user_id")));
                p.comments.add(c);
                return Store.ok(c);
            }
        });
        s.on("/app/add_interact_comic_like", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            synchronized (InteractionHandler.class) {
                Pic p = pic(req.value().optInt("article_id"));
                if (p == null) return Store.fail("该贴贴已不存在");
                if (!p.likers.add(me.id)) return Store.fail("已经赞过了");
                return Store.ok(true);
            }
        });
        s.on("/app/change_interact_comic_singlepic_privilege", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            JSONObject v = req.value();
            synchronized (InteractionHandler.class) {
                Pic p = pic(v.optInt("article_id"));
                if (p == null || p.userId != me.id) return Store.fail("不是你的贴贴");
                p.privilege = v.optInt("privilege");
                return Store.ok(true);
            }
        });
        s.on("/app/drop_my_interact_comic_singlepic", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            synchronized (InteractionHandler.class) {
                Pic p = pic(req.value().optInt("article_id"));
                if (p == null || p.userId != me.id) return Store.ok(false);
                pics.remove(p);
                return Store.ok(true);
            }
        });
        s.on("/app/report_user_interact_comic", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            JSONObject v = req.value();
            if (pic(v.optInt("article_id")) == null) return Store.fail("该贴贴已不存在");
            synchronized (reports) {
                reports.add(new JSONObject().put("reporter", me.id).put("user_id", v.optInt("user_id"))
                        .put("article_id", v.optInt("article_id")));
            }
            return Store.ok(true);
        });
        // A person page's comics: each comic the user made pictures in (their private ones only to
        // themselves), the one with the newest picture first; its cover is that picture.
        s.on("/app/list_user_center_interact_comic", req -> {
            JSONObject v = req.value();
            Store.User me = req.user();
            int userId = v.optInt("user_id");
            synchronized (InteractionHandler.class) {
                Map<Integer, List<Pic>> byComic = new LinkedHashMap<Integer, List<Pic>>();
                for (int i = pics.size() - 1; i >= 0; i--) {
                    Pic p = pics.get(i);
                    if (p.userId != userId || p.privilege != 0 && (me == null || me.id != userId)) continue;
                    byComic.computeIfAbsent(p.comicId, k -> new ArrayList<Pic>()).add(p);
                }
                List<Integer> ids = new ArrayList<Integer>(byComic.keySet());
                int page = v.optInt("page");
                JSONArray list = new JSONArray();
                for (int i = page * 10; i < Math.min(ids.size(), (page + 1) * 10); i++) {
                    List<Pic> made = byComic.get(ids.get(i));
                    // cover_height as the app reads it: for a cover 480 wide (the pictures are 640x480)
                    list.put(new JSONObject().put("comic_id", ids.get(i)).put("name", comic(ids.get(i)).getString("name"))
                            .put("cover", made.get(0).url("")).put("cover_height", 360).put("count", made.size()));
                }
                return Store.ok(list);
            }
        });
        // A picture made from a comic's join (the publish screen's multipart: "uploadfile" and the
        // "data" JSON with comic_id): the user's picture in that comic.
        s.on("/app/add_interact_comic_singlepic", req -> {
            Store.User me = req.user();
            if (me == null) return notLoggedIn();
            JSONObject data = new JSONObject(req.params.containsKey("data") ? req.param("data") : "{}");
            if (!req.files.containsKey("uploadfile")) return Store.fail("没有图片");
            synchronized (InteractionHandler.class) {
                if (comic(data.optInt("comic_id")) == null) return Store.fail("互动漫画不存在");
                Pic p = new Pic(Store.nextId(), data.optInt("comic_id"), me.id, data.optString("description"));
                p.privilege = data.optInt("privilege");
                p.path = Store.putFile(req.files.get("uploadfile"));
                pics.add(p);
                return Store.ok(p.id);
            }
        });
        s.on("/app/post_interact_comic_click_record", req -> {
            synchronized (records) {
                records.add(req.value().put("kind", "click"));
            }
            return Store.ok(true);
        });
    }
}
