package backend;

import org.json.JSONObject;

/** loginService/*: sign-in with account and password. */
class LoginService {
    static void register(final Backend backend) {
        backend.route("loginService/login", (p, id) -> {
            JSONObject user = backend.find("users", "loginName", p.getOrDefault("username", ""));
            if (user == null || !user.optString("password").equals(p.get("password"))) {
                return Backend.fail("账号或密码错误");
            }
            if (user.optBoolean("frozen")) {
                return Backend.fail("该账号已被冻结");
            }
            user.put("lastLoginTime", System.currentTimeMillis());
            return Backend.ok("登录成功").put("user", user);
        });
    }
}
