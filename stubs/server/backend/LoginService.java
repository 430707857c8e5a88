package backend;

import org.json.JSONObject;

/** loginService/*: sign-in with account (login name or mobile) and password, and binding a WeChat/QQ identity to an account. */
class LoginService {
    static void register(final Backend backend) {
        backend.route("loginService/login", (p, id) -> {
            JSONObject user = user(backend, p.getOrDefault("username", ""));
            String refusal = refusal(user, p.get("password"));
            if (refusal != null) return Backend.fail(refusal);
            user.put("lastLoginTime", System.currentTimeMillis());
            return Backend.ok("登录成功").put("user", user);
        });
        backend.route("loginService/bindAccount", (p, id) -> {
            String type = p.getOrDefault("loginType", "");
            JSONObject user = user(backend, p.getOrDefault("username", "").trim());
            String refusal = refusal(user, p.get("password"));
            if (refusal != null) return Backend.fail(refusal);
            String openid = p.getOrDefault("openid", "");
            if (openid.isEmpty() || !(type.equals("QQ") || type.equals("WX"))) {
                return Backend.fail("第三方账号信息无效");
            }
            JSONObject other = backend.find("bindings", "openid", openid);
            if (other != null && !other.optString("userId").equals(user.optString("id"))) {
                return Backend.fail("该" + type + "账号已绑定其他用户");
            }
            backend.remove("bindings", "key", user.optString("id") + type);
            backend.add("bindings", new JSONObject().put("key", user.optString("id") + type).put("userId", user.optString("id"))
                    .put("loginType", type).put("openid", openid).put("nickName", type.equals("QQ") ? "QQ用户" : "微信用户")
                    .put("headImgUrl", ""));
            return Backend.ok("绑定成功").put("user", user);
        });
    }

    /** The user of a login name or a mobile, or null. */
    static JSONObject user(Backend backend, String account) {
        JSONObject user = backend.find("users", "loginName", account);
        return user == null && !account.isEmpty() ? backend.find("users", "mobile", account) : user;
    }

    /** Why the user can't sign in with the password, or null. */
    static String refusal(JSONObject user, String password) {
        if (user == null || !user.optString("password").equals(password)) return "账号或密码错误";
        return user.optBoolean("frozen") ? "该账号已被冻结" : null;
    }
}
