// Part of the server stand-in: the paths of the expression mall (kinds, the mall's sets by kind, my sets with
// their order, one expression's detail and who used it). The sets are the photo editor's packs
// (EditorHandler.packs, which also serves show_expression_cat, the pack zips and the download and sticker
// records); a user's sets are those the user downloaded or recorded, until the user deletes them here.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpMallHandler {

    /** Mall kinds: 1 lists every set by id, 2 the most downloaded first. Every pack is of kind 1. */
    static final String[] KINDS = {"日常", "热门"};
    static final int PAGE = 10;

    /** A user's sets, first shown first, and the expressions the user used lately. */
    public static class Mine {
        public final List<Integer> sets = new ArrayList<Integer>();
        final List<Integer> recent = new ArrayList<Integer>();
        int recordsSeen;
    }

    public static final Map<Integer, Mine> mine = new HashMap<Integer, Mine>();
    /** Reads of each expression's detail, by exp_id. */
    static final Map<Integer, Integer> reads = new HashMap<Integer, Integer>();

    static String url(String relative) {
        return Store.HOST + "/app/" + relative;
    }

    /** The user's sets, taking in packs downloaded or recorded since the last look. */
    static synchronized Mine mine(Store.User u) throws Exception {
        Mine m = mine.get(u.id);
        if (m == null) mine.put(u.id, m = new Mine());
        for (EditorHandler.Pack p : EditorHandler.packs) {
            if (p.downloadedBy.contains(u.id) && !m.sets.contains(p.id)) m.sets.add(0, p.id);
        }
        synchronized (EditorHandler.stickerRecords) {
            for (; m.recordsSeen < EditorHandler.stickerRecords.size(); m.recordsSeen++) {
                JSONObject r = EditorHandler.stickerRecords.get(m.recordsSeen);
                if (r.optInt("user_id") != u.id) continue;
                JSONArray cats = r.optJSONArray("exp_cat_id_arr");
                for (int i = 0; cats != null && i < cats.length(); i++) own(m, cats.optInt(i));
                JSONArray exps = r.optJSONArray("exp_id_arr");
                for (int i = 0; exps != null && i < exps.length(); i++) {
                    int exp = exps.optInt(i);
                    own(m, exp / 100);
                    m.recent.remove((Integer) exp);
                    m.recent.add(0, exp);
                }
            }
        }
        while (m.recent.size() > 8) m.recent.remove(8);
        return m;
    }

    private static void own(Mine m, int packId) {
        if (EditorHandler.pack(packId) != null && !m.sets.contains(packId)) m.sets.add(0, packId);
    }

    /** The packs of a mall kind, in the kind's order. */
    static List<EditorHandler.Pack> kind(int kindId) {
        List<EditorHandler.Pack> list = new ArrayList<EditorHandler.Pack>(EditorHandler.packs);
        if (kindId == 2) list.sort((a, b) -> b.downloads - a.downloads);
        return kindId == 1 || kindId == 2 ? list : new ArrayList<EditorHandler.Pack>();
    }

    static JSONObject set(EditorHandler.Pack p) throws Exception {
        return new JSONObject().put("exp_cat_id", p.id).put("name", p.name).put("icon_path", url("exp/icon_" + p.id + ".png"))
                .put("description", p.name + "，共" + p.stickers.length + "个表情");
    }

    static JSONObject kindItem(int kindId, int knownSet) throws Exception {
        int updated = 0;
        for (EditorHandler.Pack p : kind(kindId)) if (p.id > knownSet) updated = 1;
        return new JSONObject().put("kind_id", kindId).put("kind_name", KINDS[kindId - 1]).put("is_updated", updated);
    }

    static JSONObject answer(boolean ok, String error) throws Exception {
        return ok ? Store.ok(true) : Store.fail(error).put("result", false);
    }

    static void register(StandInServer s) {
        // The mall's kinds (view 1) or the kinds sets are of, for the "mine" tab (view 0: the app asks
        // it without its cookie; the user's sets come with list_expression_cat); is_updated marks a kind
        // holding a set newer than the exp_cat_id the app last saw.
        s.on("/app/list_expression_kind", req -> {
            JSONObject v = req.value();
            int newest = 0;
            for (EditorHandler.Pack p : EditorHandler.packs) newest = Math.max(newest, p.id);
            JSONArray list = new JSONArray();
            if (v.optInt("view") == 1) {
                for (int k = 1; k <= KINDS.length; k++) list.put(kindItem(k, v.optInt("exp_cat_id")));
            } else if (!EditorHandler.packs.isEmpty()) {
                list.put(kindItem(1, v.optInt("exp_cat_id")));
            }
            return Store.ok(new JSONObject().put("exp_cat_id", newest).put("list", list));
        });
        // One page of a kind: the mall's sets with banners and samples (view 1), or the user's recent
        // expressions and sets (view 0).
        s.on("/app/list_expression_cat", req -> {
            JSONObject v = req.value();
            int page = v.optInt("page");
            JSONArray list = new JSONArray();
            if (v.optInt("view") == 1) {
                List<EditorHandler.Pack> packs = kind(v.optInt("kind_id"));
                JSONArray banners = new JSONArray();
                for (int i = 0; i < packs.size(); i++) {
                    EditorHandler.Pack p = packs.get(i);
                    // One banner: the kind's first set.
                    if (page == 0 && i == 0) banners.put(new JSONObject().put("exp_cat_id", p.id).put("banner_path", url("exp/banner_" + p.id + ".png")));
                    if (i / PAGE != page) continue;
                    JSONArray sample = new JSONArray().put(new JSONObject().put("exp_id", 0).put("path", url("exp/icon_" + p.id + ".png")));
                    for (int j = 0; j < p.stickers.length && j < 4; j++) {
                        String path = url("exp/" + p.stickers[j] + ".png");
                        sample.put(new JSONObject().put("exp_id", p.stickers[j]).put("path", path).put("path_t", path));
                    }
                    list.put(set(p).put("act", 0).put("tips", p.downloads + "人下载").put("sample", sample));
                }
                return Store.ok(new JSONObject().put("banner_list", banners).put("list", list));
            }
            JSONArray recent = new JSONArray();
            Store.User u = req.user();
            if (u != null) {
                Mine m = mine(u);
                for (int exp : page == 0 ? m.recent : new ArrayList<Integer>()) {
                    String path = url("exp/" + exp + ".png");
                    recent.put(new JSONObject().put("exp_id", exp).put("exp_cat_id", exp / 100).put("path", path).put("path_t", path)
                            .put("path_url", path).put("path_t_url", path));
                }
                for (int i = page * PAGE; i < m.sets.size() && i < (page + 1) * PAGE; i++) list.put(set(EditorHandler.pack(m.sets.get(i))));
            }
            return Store.ok(new JSONObject().put("user_list", recent).put("list", list));
        });
        s.on("/app/list_my_expression_kind", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("请先登录");
            JSONArray list = new JSONArray();
            if (!mine(u).sets.isEmpty()) {
                list.put(kindItem(1, Integer.MAX_VALUE).put("path", Store.picture("kind1_w")).put("path_r", Store.picture("kind1_r")));
            }
            return Store.ok(list);
        });
        s.on("/app/show_my_expression_kind", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("请先登录");
            JSONArray list = new JSONArray();
            List<Integer> sets = mine(u).sets;
            if (req.value().optInt("kind_id") == 1) {
                for (int i = 0; i < sets.size(); i++) {
                    EditorHandler.Pack p = EditorHandler.pack(sets.get(i));
                    list.put(new JSONObject().put("exp_cat_id", p.id).put("name", p.name).put("order_index", sets.size() - i));
                }
            }
            return Store.ok(list);
        });
        // My sets in their order, highest order_index first.
        s.on("/app/list_my_expression_cat", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("请先登录");
            int page = req.value().optInt("page");
            List<Integer> sets = mine(u).sets;
            JSONArray list = new JSONArray();
            for (int i = page * PAGE; i < sets.size() && i < (page + 1) * PAGE; i++) {
                list.put(set(EditorHandler.pack(sets.get(i))).put("order_index", sets.size() - i));
            }
            return Store.ok(list);
        });
        // Status 0 deletes a set from mine, status 1 gives it a new order_index.
        s.on("/app/set_my_expression_cat", req -> {
            Store.User u = req.user();
            if (u == null) return answer(false, "请先登录");
            JSONArray items = req.value().optJSONArray("list");
            if (items == null || items.length() == 0) return answer(false, "没有要修改的表情包");
            synchronized (ExpMallHandler.class) {
                List<Integer> sets = mine(u).sets;
                Map<Integer, Integer> order = new HashMap<Integer, Integer>();
                for (int i = 0; i < sets.size(); i++) order.put(sets.get(i), sets.size() - i);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Integer id = item.getInt("exp_cat_id");
                    if (!sets.contains(id)) return answer(false, "不是我的表情包");
                    if (item.optInt("status") == 0) {
                        sets.remove(id);
                        EditorHandler.pack(id).downloadedBy.remove(u.id);
                    } else {
                        order.put(id, item.optInt("order_index"));
                    }
                }
                sets.sort((a, b) -> order.get(b) - order.get(a));
            }
            return answer(true, null);
        });
        // One expression: its pictures and counts; each look adds a read.
        s.on("/app/show_expression", req -> {
            int exp = req.value().optInt("exp_id");
            EditorHandler.Pack p = EditorHandler.pack(exp / 100);
            if (p == null) return Store.fail("表情不存在");
            int read;
            synchronized (reads) {
                reads.put(exp, read = reads.getOrDefault(exp, 0) + 1);
            }
            String path = url("exp/" + exp + ".png");
            return Store.ok(new JSONObject().put("path_t", path).put("path", path).put("read_count", read)
                    .put("user_count", users(exp).size()).put("collected_count", p.collectedBy.size())
                    .put("collected", req.user() != null && p.collectedBy.contains(req.user().id) ? 1 : 0));
        });
        // Posts that used the expression (type 0) or the people who used it (type 1); one page.
        s.on("/app/show_expression_used", req -> {
            JSONObject v = req.value();
            int exp = v.optInt("exp_id");
            Store.User me = req.user();
            JSONArray list = new JSONArray();
            if (v.optInt("page") > 0) return Store.ok(list);
            if (v.optInt("type") == 1) {
                for (int id : users(exp)) {
                    Store.User f = Store.user(id);
                    if (f == null) continue;
                    list.put(new JSONObject().put("friend_id", f.id).put("nickname", f.nickname()).put("avatar", f.profile.optString("avatar"))
                            .put("my_friend", me != null && me.follows.contains(f.id) ? 1 : 0).put("friend_me", me != null && f.follows.contains(me.id) ? 1 : 0));
                }
                return Store.ok(list);
            }
            for (JSONObject post : posts(exp)) {
                Store.User a = Store.user(post.optInt("user_id"));
                JSONArray pictures = post.optJSONArray("pictures");
                list.put(new JSONObject().put("id", post.optInt("article_id")).put("type", 4).put("kind", 3)
                        .put("title", post.optString("title")).put("description", post.optString("description"))
                        .put("author", post.optString("author")).put("author_user_id", post.optInt("user_id"))
                        .put("author_avatar_path", a == null ? "" : a.profile.optString("avatar"))
                        .put("author_gender", a == null ? 0 : a.profile.optInt("gender")).put("datetime", post.optString("datetime"))
                        .put("thumb_image", pictures != null && pictures.length() > 0 ? pictures.getString(0) : "")
                        .put("is_m_friend", me != null && a != null && me.follows.contains(a.id) ? 1 : 0)
                        .put("is_friend_m", me != null && a != null && a.follows.contains(me.id) ? 1 : 0)
                        .put("liked_user", new JSONArray()).put("comment_list", new JSONArray()));
            }
            return Store.ok(list);
        });
        // The older pack screen: a pack's info (paths relative to /app/) and its previews.
        s.on("/app/get_exp_info", req -> {
            EditorHandler.Pack p = EditorHandler.pack(req.value().optInt("exp_cat_id"));
            if (p == null) return Store.fail("表情包不存在");
            return Store.ok(new JSONObject().put("name", p.name).put("internal_name", "pack" + p.id).put("package_path", "exp/pkg_" + p.id + ".zip")
                    .put("version", 1).put("icon_path", "exp/icon_" + p.id + ".png").put("thumb_path", "exp/icon_" + p.id + ".png")
                    .put("description", p.name + "，共" + p.stickers.length + "个表情").put("type", 1).put("status", 1));
        });
        s.on("/app/preview_exp", req -> {
            JSONObject v = req.value();
            EditorHandler.Pack p = EditorHandler.pack(v.optInt("exp_cat_id"));
            if (p == null) return Store.fail("表情包不存在");
            JSONArray preview = new JSONArray();
            for (int i = 0; i < p.stickers.length && i < v.optInt("count", p.stickers.length); i++) {
                preview.put(new JSONObject().put("id", p.stickers[i]).put("order_index", i).put("path_thumb", "exp/" + p.stickers[i] + ".png")
                        .put("internal_name", p.id + "," + p.stickers[i]).put("description", ""));
            }
            return Store.ok(new JSONObject().put("description", p.name).put("main_path", "exp/banner_" + p.id + ".png").put("preview", preview));
        });
    }

    /** Users whose sticker records used the expression. */
    static Set<Integer> users(int exp) {
        Set<Integer> users = new LinkedHashSet<Integer>();
        synchronized (EditorHandler.stickerRecords) {
            for (JSONObject r : EditorHandler.stickerRecords) {
                JSONArray exps = r.optJSONArray("exp_id_arr");
                for (int i = 0; exps != null && i < exps.length(); i++) if (exps.optInt(i) == exp) users.add(r.optInt("user_id"));
            }
        }
        return users;
    }

    /** Posts whose sticker record used the expression, newest first. */
    static List<JSONObject> posts(int exp) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        synchronized (EditorHandler.stickerRecords) {
            for (JSONObject r : EditorHandler.stickerRecords) {
                JSONArray exps = r.optJSONArray("exp_id_arr");
                for (int i = 0; exps != null && i < exps.length(); i++) if (exps.optInt(i) == exp) ids.add(r.optInt("article_id"));
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (EditorHandler.posts) {
            for (JSONObject post : EditorHandler.posts) if (ids.contains(post.optInt("article_id"))) found.add(0, post);
        }
        return found;
    }
}
