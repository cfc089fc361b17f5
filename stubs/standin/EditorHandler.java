// Part of the server stand-in: the paths of the TieTie photo editor (expression packs and their zip
// downloads, frames, publishing one picture or nine with topic, keywords and friends, sticker records).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EditorHandler {

    /** One expression pack (exp_cat) with its stickers. */
    public static class Pack {
        public final int id;
        public final String name;
        public final int[] stickers;
        public int downloads;
        public final Set<Integer> downloadedBy = new LinkedHashSet<Integer>();
        public final Set<Integer> collectedBy = new LinkedHashSet<Integer>();

        Pack(int id, String name, int stickerCount) {
            this.id = id;
            this.name = name;
            stickers = new int[stickerCount];
            for (int i = 0; i < stickerCount; i++) stickers[i] = id * 100 + i + 1;
        }

        /** Keyword (StartHandler.keywords id) the pack's stickers suggest. */
        int keywordId() {
            return id % 5 + 1;
        }
    }

    public static final List<Pack> packs = new ArrayList<Pack>();
    /** What each publish sent: {article_id, user_id, pictures[], theme_id, title, description, at_user_list[], keyword_id_list[], privilege, exp_info}; the post itself is kept in TieTieHandler.posts. */
    public static final List<JSONObject> posts = new ArrayList<JSONObject>();
    /** post_sticker_record bodies with the user: what each post used. */
    public static final List<JSONObject> stickerRecords = new ArrayList<JSONObject>();
    public static final int FRAME_COUNT = 3;

    static {
        try {
            packs.add(new Pack(101, "饭团日常", 5));
            packs.add(new Pack(102, "吐槽喵", 4));
            packs.add(new Pack(103, "小绿的一天", 3));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized Pack pack(int id) {
        for (Pack p : packs) if (p.id == id) return p;
        return null;
    }

    private static String url(String relative) {
        return Store.HOST + "/app/" + relative;
    }

    private static JSONObject packItem(Pack p) throws Exception {
        return new JSONObject().put("id", p.id).put("exp_cat_id", p.id).put("name", p.name).put("internal_name", "pack" + p.id)
                .put("version", 1).put("status", 1).put("description", p.name + "，共" + p.stickers.length + "个表情")
                .put("icon_path", "exp/icon_" + p.id + ".png").put("thumb_path", "exp/icon_" + p.id + ".png")
                .put("banner_path", "exp/banner_" + p.id + ".png").put("package_path", "exp/pkg_" + p.id + ".zip");
    }

    /** The pack as the app unzips it: info.json (icon and entries with "cat,sticker" names) and PNGs. */
    static byte[] zip(Pack p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        try {
            JSONArray entries = new JSONArray();
            for (int sid : p.stickers) {
                entries.put(new JSONObject().put("path", sid + ".png").put("path_thumb", sid + "_t.png")
                        .put("internal_name", p.id + "," + sid));
                put(zip, sid + ".png", Store.png(sid));
                put(zip, sid + "_t.png", Store.png(sid));
            }
            put(zip, "icon.png", Store.png(p.id));
            put(zip, "info.json", new JSONObject().put("icon", "icon.png").put("entries", entries).toString().getBytes("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Keeps a published post: the uploaded pictures (uploadfile, uploadfile0..8) and the "data" JSON. */
    private static JSONObject publish(Req req) throws Exception {
        Store.User u = req.user();
        if (u == null) return Store.fail("请先登录");
        JSONObject data = new JSONObject(req.params.containsKey("data") ? req.param("data") : "{}");
        JSONArray pictures = new JSONArray();
        if (req.files.containsKey("uploadfile")) pictures.put(Store.putFile(req.files.get("uploadfile")));
        for (int i = 0; req.files.containsKey("uploadfile" + i); i++) pictures.put(Store.putFile(req.files.get("uploadfile" + i)));
        if (pictures.length() == 0 && data.optString("description").length() == 0) return Store.fail("内容为空");
        int id = Store.nextId();
        JSONObject post = new JSONObject().put("article_id", id).put("user_id", u.id).put("author", u.nickname())
                .put("pictures", pictures).put("theme_id", data.optInt("theme_id")).put("title", data.optString("title"))
                .put("description", data.optString("description"))
                .put("at_user_list", data.optJSONArray("at_user_list") == null ? new JSONArray() : data.getJSONArray("at_user_list"))
                .put("keyword_id_list", data.optJSONArray("keyword_id_list") == null ? new JSONArray() : data.getJSONArray("keyword_id_list"))
                .put("privilege", data.optInt("privilege")).put("exp_info", data.optJSONArray("exp_info"));
        synchronized (posts) {
            posts.add(post);
        }
        // The post itself, as every list, detail, like and comment reads it.
        TieTieHandler.Post p = new TieTieHandler.Post();
        p.id = id;
        p.userId = u.id;
        p.themeId = data.optInt("theme_id");
        p.description = data.optString("description");
        p.privilege = data.optInt("privilege");
        for (int i = 0; i < pictures.length(); i++) p.pics.add(pictures.getString(i));
        JSONArray keywords = post.getJSONArray("keyword_id_list");
        for (int i = 0; i < keywords.length(); i++) {
            String k = ArticleHandler.keywordName(keywords.getInt(i));
            if (k != null) p.keywords.add(k);
        }
        return TopicHandler.published(u, p, Store.ok(id));
    }

    /** All keywords, and first those the user gave earlier posts, latest first. */
    private static JSONObject publishKeywords(Req req) throws Exception {
        Store.User u = req.user();
        Set<Integer> used = new LinkedHashSet<Integer>();
        synchronized (posts) {
            for (int i = posts.size() - 1; u != null && i >= 0; i--) {
                if (posts.get(i).getInt("user_id") != u.id) continue;
                JSONArray ids = posts.get(i).getJSONArray("keyword_id_list");
                for (int k = 0; k < ids.length(); k++) used.add(ids.getInt(k));
            }
        }
        JSONArray recent = new JSONArray();
        JSONArray list = new JSONArray();
        for (int i = 0; i < StartHandler.keywords.length(); i++) {
            JSONObject k = StartHandler.keywords.getJSONObject(i);
            JSONObject item = new JSONObject().put("id", k.getInt("keyword_id")).put("keyword", k.getString("keyword"));
            list.put(item);
            if (used.contains(k.getInt("keyword_id"))) recent.put(item);
        }
        return Store.ok(new JSONObject().put("recent", recent).put("list", list));
    }

    static void register(final StandInServer s) {
        for (final Pack p : packs) {
            s.on("/app/exp/icon_" + p.id + ".png", req -> Store.png(p.id));
            s.on("/app/exp/banner_" + p.id + ".png", req -> Store.png(p.id * 7));
            s.on("/app/exp/pkg_" + p.id + ".zip", req -> zip(p));
            for (final int sid : p.stickers) s.on("/app/exp/" + sid + ".png", req -> Store.png(sid));
        }
        for (int i = 1; i <= FRAME_COUNT; i++) {
            final int seed = i;
            s.on("/app/frame/" + i + ".png", req -> Store.png(seed * 31));
        }

        s.on("/app/get_exp_list", req -> {
            JSONArray list = new JSONArray();
            synchronized (EditorHandler.class) {
                for (Pack p : packs) list.put(packItem(p));
            }
            return Store.ok(list);
        });
        s.on("/app/list_exp_cat_banner", req -> Store.ok(new JSONArray().put(packItem(packs.get(0)))));
        s.on("/app/download_exp_cat", req -> {
            Pack p = pack(req.value().optInt("exp_cat_id"));
            if (p == null) return Store.fail("表情包不存在");
            Store.User u = req.user();
            synchronized (EditorHandler.class) {
                p.downloads++;
                if (u != null) p.downloadedBy.add(u.id);
            }
            return Store.ok(true);
        });
        s.on("/app/check_my_expression_kind", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("not login");
            int status = 0;
            synchronized (EditorHandler.class) {
                for (Pack p : packs) if (p.downloadedBy.contains(u.id) || p.collectedBy.contains(u.id)) status = 1;
            }
            return Store.ok(new JSONObject().put("status", status));
        });
        s.on("/app/show_expression_cat", req -> {
            Pack p = pack(req.value().optInt("exp_cat_id"));
            if (p == null) return Store.fail("表情包不存在");
            Store.User u = req.user();
            JSONArray list = new JSONArray();
            for (int sid : p.stickers) {
                list.put(new JSONObject().put("exp_id", sid).put("path_t", url("exp/" + sid + ".png")).put("path", url("exp/" + sid + ".png")));
            }
            return Store.ok(new JSONObject().put("name", p.name).put("banner_path", url("exp/banner_" + p.id + ".png"))
                    .put("description", p.name + "，共" + p.stickers.length + "个表情").put("act", 0)
                    .put("collected", u != null && p.collectedBy.contains(u.id) ? 1 : 0).put("kind_id", 1).put("kind_name", "日常")
                    .put("list", list));
        });
        // An expression's detail page sends exp_cat_id 0 and its exp_id: it collects the expression's set,
        // whose collectors show_expression counts.
        s.on("/app/collect_expression_cat", req -> {
            JSONObject v = req.value();
            Pack p = pack(v.optInt("exp_cat_id") != 0 ? v.optInt("exp_cat_id") : v.optInt("exp_id") / 100);
            Store.User u = req.user();
            if (u == null) return Store.fail("请先登录");
            if (p == null) return Store.fail("表情包不存在");
            synchronized (EditorHandler.class) {
                if (v.optInt("collect") == 1) p.collectedBy.add(u.id);
                else p.collectedBy.remove(u.id);
            }
            return Store.ok(null);
        });
        s.on("/app/post_exp_cat_record", req -> {
            Pack p = pack(req.value().optInt("exp_cat_id"));
            if (p == null) return Store.fail("表情包不存在");
            return Store.ok(null);
        });
        s.on("/app/post_sticker_record", req -> {
            JSONObject record = req.value();
            Store.User u = req.user();
            record.put("user_id", u == null ? 0 : u.id);
            synchronized (stickerRecords) {
                stickerRecords.add(record);
            }
            return Store.ok(true);
        });
        s.on("/app/list_frame", req -> {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= FRAME_COUNT; i++) {
                list.put(new JSONObject().put("id", i).put("path_t", "frame/" + i + ".png").put("path", "frame/" + i + ".png"));
            }
            return Store.ok(list);
        });
        s.on("/app/get_exp_keyword_list", req -> {
            JSONArray ids = req.value().optJSONArray("list");
            Set<Integer> keywordIds = new LinkedHashSet<Integer>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                Pack p = pack(ids.getInt(i) / 100);
                if (p != null) keywordIds.add(p.keywordId());
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < StartHandler.keywords.length(); i++) {
                JSONObject k = StartHandler.keywords.getJSONObject(i);
                if (keywordIds.contains(k.getInt("keyword_id"))) {
                    list.put(new JSONObject().put("id", k.getInt("keyword_id")).put("keyword", k.getString("keyword")));
                }
            }
            return Store.ok(list);
        });
        // The topics a picture can be published to: every topic (TopicHandler.topics).
        s.on("/app/list_singlepic2_theme_name", req -> {
            JSONArray list = new JSONArray();
            for (TopicHandler.Topic t : TopicHandler.topics) list.put(new JSONObject().put("theme_id", t.id).put("name", t.name));
            return Store.ok(list);
        });
        // The publish screen asks "get_keyword_list?" (an empty query) and reads {recent, list} of
        // {id, keyword}; the other screens ask it with no "?" and get the plain list (null hands on).
        s.on("/app/get_keyword_list", req -> "".equals(req.query) ? publishKeywords(req) : null);
        s.on("/app/list_friend_when_post", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("请先登录");
            JSONArray list = new JSONArray();
            for (int id : u.follows) {
                Store.User f = Store.user(id);
                if (f != null) {
                    list.put(new JSONObject().put("user_id", f.id).put("nickname", f.nickname())
                            .put("avatar_path", f.profile.optString("avatar")));
                }
            }
            return Store.ok(new JSONObject().put("recent", new JSONArray()).put("list", list));
        });
        s.on("/app/post_singlepic2", EditorHandler::publish);
        s.on("/app/add_mult_article", EditorHandler::publish);
    }
}
