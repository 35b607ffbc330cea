package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Accounts and sessions: register, log in (password, SMS code, WeChat code), profile, password, avatar. */
final class UserApi {

    private UserApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.on("D", "user/sendcode", r -> {
            String phone = r.str("telephone");
            if (!phone.matches("1\\d{10}")) return StubServer.Reply.fail("请输入正确的手机号");
            boolean known = store.first("user", "telephone", phone) != null;
            String status = r.str("status");
            // 0 register needs a new number; 1 forgotten password and 2 login a known one; 3 bind
            // takes either (a known number's account takes over the WeChat sign-in)
            if ("0".equals(status) && known) return StubServer.Reply.fail("该手机号已注册");
            if (("1".equals(status) || "2".equals(status)) && !known) return StubServer.Reply.fail("该手机号未注册");
            store.sendCode(phone);
            return null;
        });
        s.on("D", "user/register", r -> {
            String phone = r.str("telephone");
            if (store.first("user", "telephone", phone) != null) return StubServer.Reply.fail("该手机号已注册");
            if (!store.useCode(phone, r.str("code"))) return StubServer.Reply.fail("验证码错误");
            JsonObject user = newUser(store, phone);
            user.addProperty("password", r.str("password"));
            return session(store, user);
        });
        s.on("D", "user/login", r -> {
            String type = r.str("type");
            JsonObject user;
            if ("3".equals(type)) {
                // WeChat: the code stands for the WeChat account; a new one gets an account without a phone
                user = store.first("user", "_wx", r.str("code"));
                if (user == null) {
                    user = newUser(store, "");
                    user.addProperty("_wx", r.str("code"));
                }
                return session(store, user);
            }
            user = store.first("user", "telephone", r.str("telephone"));
            if (user == null) return StubServer.Reply.fail("该手机号未注册");
            if ("2".equals(type)) {
                if (!store.useCode(r.str("telephone"), r.str("code"))) return StubServer.Reply.fail("验证码错误");
            } else if (!r.str("password").equalsIgnoreCase(text(user, "password"))) {
                return StubServer.Reply.fail("密码错误");
            }
            return session(store, user);
        });
        s.on("D", "user/forgetpassword", r -> {
            JsonObject user = store.first("user", "telephone", r.str("telephone"));
            if (user == null) return StubServer.Reply.fail("该手机号未注册");
            if (!store.useCode(r.str("telephone"), r.str("code"))) return StubServer.Reply.fail("验证码错误");
            user.addProperty("password", r.str("password"));
            store.logoutAll(text(user, "userId"));
            return null;
        });
        s.on("D", "user/bindTelephone", r -> {
            JsonObject user = r.user();
            String phone = r.str("telephone");
            if (!store.useCode(phone, r.str("code"))) return StubServer.Reply.fail("验证码错误");
            JsonObject owner = store.first("user", "telephone", phone);
            if (owner != null && owner != user) {
                // the number has an account already: the WeChat sign-in moves onto it
                owner.addProperty("_wx", text(user, "_wx"));
                store.remove("user", u -> u == user);
                return session(store, owner);
            }
            user.addProperty("telephone", phone);
            return session(store, user);
        });
        s.on("D", "user/getuserbase", r -> Store.out(r.user()));
        s.on("P", "user/updateuserbase", r -> update(r.user(), r.body));
        s.on("D", "user/updateuser", r -> update(r.user(), r.body));
        s.on("P", "user/updatepassword", r -> {
            JsonObject user = r.user();
            if (!r.str("oldPassword").equalsIgnoreCase(text(user, "password"))) return StubServer.Reply.fail("原密码错误");
            user.addProperty("password", r.str("password"));
            return null;
        });
        s.on("P", "user/saveimg", r -> {
            JsonObject user = r.user();
            user.addProperty("imgStr", r.str("imgStr"));
            user.addProperty("imgUrl", r.str("imgUrl"));
            return null;
        });
    }

    private static JsonObject newUser(Store store, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(store.newId()));
        user.addProperty("telephone", phone);
        user.addProperty("username", phone.isEmpty() ? "" : "用户" + phone.substring(7));
        // the profile starts empty (the screens read these as text and numbers, never null)
        for (String key : new String[]{"realname", "nickname", "sex", "birthday", "sickness", "province", "city", "email", "imgStr", "imgUrl"}) {
            user.addProperty(key, "");
        }
        user.addProperty("height", 0.0);
        user.addProperty("weight", 0.0);
        user.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        user.addProperty("validFlag", true);
        store.insert("user", user);
        return user;
    }

    private static JsonObject session(Store store, JsonObject user) {
        return Json.obj("userId", Long.parseLong(text(user, "userId")), "sign", store.login(user));
    }

    /**
     * Copies the profile fields the app sends; the account's keys (id, phone, password) stay as
     * they are: the phone changes only by user/bindTelephone.
     */
    private static Object update(JsonObject user, JsonObject posted) {
        for (String key : posted.keySet()) {
            if (key.equals("token") || key.equals("sign") || key.equals("userId") || key.equals("password")
                    || key.equals("telephone") || key.startsWith("_")) continue;
            user.add(key, posted.get(key));
        }
        if (posted.has("birthday") && posted.get("birthday").getAsString().matches("-?\\d{9,}")) {
            // the profile editor sends the birthday as milliseconds (negative before 1970)
            long ms = posted.get("birthday").getAsLong();
            user.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms)));
        }
        // the screens send height and weight as text; the profile keeps numbers
        for (String key : new String[]{"height", "weight"}) {
            if (!posted.has(key)) continue;
            try {
                user.addProperty(key, Double.parseDouble(posted.get(key).getAsString()));
            } catch (NumberFormatException e) {
                user.remove(key);
            }
        }
        return null;
    }
}
