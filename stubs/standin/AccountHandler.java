// Part of the server stand-in: the paths of the accounts area (log in/out, visitor login, phone
// sign-up with captcha, password reset, phone binding, profile and avatar changes, black list,
// feedback).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountHandler {

    /** The last captcha sent to each phone (a test reads it as the user reads the SMS). */
    public static final Map<String, String> captchas = new HashMap<String, String>();
    /** Phones whose captcha was checked right: they may register, bind or reset a password. */
    public static final Set<String> verified = new HashSet<String>();
    /** Feedback sent: {user_id, content, contact}. */
    public static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    /** Uploaded avatars by id. */
    static final Map<Integer, String> avatars = new HashMap<Integer, String>();
    static final Map<String, Store.User> visitors = new HashMap<String, Store.User>();

    static {
        // An early account that signs in with its email and has no phone bound yet.
        Store.User u = Store.newUser(null, "12345678");
        u.email = "old@fanspie.example";
        try {
            u.profile.put("nickname", "老饭").put("gender", 2).put("privilege", 0).put("avatar", Store.picture("avatar" + u.id))
                    .put("avatar_id", 4);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's fields as the login answers carry them. */
    static JSONObject loginInfo(Store.User u) throws Exception {
        JSONObject p = u.profile;
        return new JSONObject().put("uid", u.id).put("nickname", u.nickname()).put("avatar", p.optInt("avatar_id"))
                .put("avatar_path", p.optString("avatar")).put("gender", p.optInt("gender")).put("class", p.optInt("class"))
                .put("privilege", u.level).put("phone", u.phone == null ? JSONObject.NULL : u.phone);
    }

    static Store.User byLogin(String name) {
        synchronized (Store.class) {
            for (Store.User u : Store.users) {
                if (name.equals(u.phone) || name.equals(u.email)) return u;
            }
        }
        return null;
    }

    static void setAvatarId(Store.User u, int id) throws Exception {
        u.profile.put("avatar_id", id).put("avatar", avatars.containsKey(id) ? avatars.get(id) : Store.picture("avatar_builtin" + id));
    }

    static void register(StandInServer s) {
        s.on("/app/login", req -> {
            JSONObject v = req.value();
            Store.User u = byLogin(v.optString("username"));
            if (u == null || !u.password.equals(v.optString("password"))) return Store.fail("用户名或密码错误");
            req.signIn(u);
            return Store.ok(loginInfo(u));
        });
        s.on("/app/logout", req -> {
            Store.User u = req.user();
            if (u != null) Store.signOut(u);
            return Store.ok(true);
        });
        s.on("/app/login_anonymous", req -> {
            String token = req.value().optString("token");
            Store.User u;
            synchronized (visitors) {
                u = visitors.get(token);
                if (u == null) {
                    u = Store.newUser(null, "");
                    u.level = 4;
                    u.profile.put("nickname", "游客" + u.id).put("gender", 0);
                    visitors.put(token, u);
                }
            }
            req.signIn(u);
            return Store.ok(loginInfo(u));
        });
        s.on("/app/find_user_by_phone", req -> Store.ok(Store.userByPhone(req.value().optString("phone")) == null ? 0 : 1));
        s.on("/app/captcha", req -> {
            String phone = req.value().optString("phone");
            if (phone.length() != 11) return Store.fail("手机号不正确");
            synchronized (captchas) {
                captchas.put(phone, String.valueOf(100000 + new Random().nextInt(900000)));
            }
            return Store.ok(true);
        });
        s.on("/app/check_captcha", req -> {
            JSONObject v = req.value();
            String phone = v.optString("phone");
            synchronized (captchas) {
                boolean right = v.optString("captcha").equals(captchas.get(phone));
                if (right) verified.add(phone);
                return Store.ok(right ? 1 : 0);
            }
        });
        s.on("/app/register_phone", req -> {
            JSONObject v = req.value();
            String phone = v.optString("phone");
            if (!verified.contains(phone)) return Store.fail("请先验证手机号");
            if (Store.userByPhone(phone) != null) return Store.fail("手机号已注册");
            if (v.optString("password").length() < 6 || v.optString("nickname").length() == 0) return Store.fail("资料不完整");
            Store.User u = Store.newUser(phone, v.optString("password"));
            u.profile.put("nickname", v.optString("nickname")).put("gender", v.optInt("gender")).put("privilege", 0);
            setAvatarId(u, v.optInt("avatar_id"));
            verified.remove(phone);
            req.signIn(u);
            return Store.ok(new JSONObject().put("uid", u.id).put("phone", phone));
        });
        s.on("/app/register", req -> {
            JSONObject v = req.value();
            String email = v.optString("username");
            if (byLogin(email) != null) return Store.fail("该邮箱已注册");
            Store.User u = Store.newUser(null, v.optString("password"));
            u.email = email;
            u.profile.put("nickname", "+" + u.id); // "+": the profile is not filled in yet, as the app reads it
            req.signIn(u);
            return Store.ok(new JSONObject().put("uid", u.id).put("username", email));
        });
        s.on("/app/reset_password", req -> {
            JSONObject v = req.value();
            String phone = v.optString("phone");
            Store.User u = Store.userByPhone(phone);
            if (u == null || !verified.remove(phone)) return Store.fail("请先验证手机号");
            u.password = v.optString("password");
            return Store.ok(true);
        });
        s.on("/app/bind_phone", req -> {
            Store.User u = req.user();
            String phone = req.value().optString("phone");
            if (u == null) return Store.fail("not login");
            if (!verified.remove(phone) || Store.userByPhone(phone) != null) return Store.fail("手机号不可用");
            u.phone = phone;
            return Store.ok(true);
        });
        s.on("/app/upload_avatar", req -> {
            byte[] file = req.files.get("uploadfile");
            if (file == null) return Store.fail("没有图片");
            int id = Store.nextId();
            String url = Store.putFile(file);
            synchronized (avatars) {
                avatars.put(id, url);
            }
            Store.User u = req.user();
            if (u != null) setAvatarId(u, id);
            return Store.ok(new JSONObject().put("id", id).put("avatar", url));
        });
        s.on("/app/change_avatar", req -> {
            Store.User u = req.user();
            byte[] file = req.files.get("uploadfile");
            if (u == null) return Store.fail("not login");
            if (file == null) return Store.fail("没有图片");
            int id = Store.nextId();
            synchronized (avatars) {
                avatars.put(id, Store.putFile(file));
            }
            setAvatarId(u, id);
            return Store.ok(true);
        });
        s.on("/app/finalize_register", req -> {
            Store.User u = req.user();
            JSONObject v = req.value();
            if (u == null) return Store.fail("not login");
            if (v.optString("nickname").trim().length() == 0) return Store.fail("请输入昵称");
            u.profile.put("nickname", v.optString("nickname")).put("gender", v.optInt("gender")).put("class", v.optInt("class"));
            if (v.optInt("avatar") > 0) setAvatarId(u, v.optInt("avatar"));
            return Store.ok(true);
        });
        s.on("/app/modify_user_info", req -> {
            Store.User u = req.user();
            JSONObject v = req.value();
            if (u == null) return Store.fail("not login");
            if (v.has("nickname")) {
                String nick = v.optString("nickname");
                synchronized (Store.class) {
                    for (Store.User o : Store.users) {
                        if (o != u && nick.equals(o.nickname())) {
                            return Store.ok(new JSONObject().put("status", false).put("message", "昵称已被使用"));
                        }
                    }
                }
                u.profile.put("nickname", nick);
            }
            if (v.has("gender")) u.profile.put("gender", v.optInt("gender"));
            if (v.has("class")) u.profile.put("class", v.optInt("class"));
            if (v.optInt("avatar") > 0) setAvatarId(u, v.optInt("avatar"));
            return Store.ok(new JSONObject().put("status", true).put("message", ""));
        });
        s.on("/app/get_current_user_info", req -> {
            Store.User u = req.user();
            return u == null ? Store.fail("not login") : Store.ok(loginInfo(u));
        });
        s.on("/app/add_user_blacklist", req -> {
            Store.User u = req.user();
            int id = req.value().optInt("user_id");
            if (u == null) return Store.fail("not login");
            if (Store.user(id) == null || id == u.id) return Store.ok(new JSONObject().put("status", 0).put("tips", "不能拉黑该用户"));
            synchronized (u) {
                u.blocked.add(id);
                u.follows.remove(id);
            }
            return Store.ok(new JSONObject().put("status", 1).put("tips", "已加入黑名单"));
        });
        s.on("/app/del_user_blacklist", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("not login");
            synchronized (u) {
                return u.blocked.remove(req.value().optInt("user_id")) ? Store.ok(true) : Store.fail("不在黑名单中");
            }
        });
        s.on("/app/list_user_blacklist", req -> {
            Store.User u = req.user();
            if (u == null) return Store.fail("not login");
            int page = req.value().optInt("page");
            JSONArray list = new JSONArray();
            List<Integer> ids;
            synchronized (u) {
                ids = new ArrayList<Integer>(u.blocked);
            }
            for (int i = page * 10; i < ids.size() && i < page * 10 + 10; i++) {
                Store.User b = Store.user(ids.get(i));
                list.put(new JSONObject().put("user_id", b.id).put("nickname", b.nickname())
                        .put("path_square", b.profile.optString("avatar")).put("gender_id", b.profile.optInt("gender")));
            }
            return Store.ok(list);
        });
        s.on("/app/post_feedback", req -> {
            JSONObject v = req.value();
            if (v.optString("content").trim().length() == 0) return Store.fail("反馈内容为空");
            Store.User u = req.user();
            synchronized (feedbacks) {
                feedbacks.add(new JSONObject().put("user_id", u == null ? 0 : u.id).put("content", v.optString("content"))
                        .put("contact", v.optString("contact")));
            }
            return Store.ok(true);
        });
    }
}
