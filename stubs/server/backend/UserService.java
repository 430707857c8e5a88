package backend;

import org.json.JSONObject;

import java.util.Base64;
import java.util.Random;

/** userService/*: profile, credits, passwords, SMS codes, freezing, avatar and WeChat/QQ bindings. */
class UserService {
    /** The password a reset without a new one sets. */
    static final String DEFAULT_PASSWORD = "12345678";
    static final String[] TYPE_NAMES = {"", "社工", "戒毒学员", "禁毒工作人员", "专家", "教师", "学生"};
    private static final Random random = new Random();

    static void register(final Backend backend) {
        backend.route("userService/getUser/", (p, id) -> {
            JSONObject user = backend.find("users", "id", id);
            return user == null ? Backend.fail("用户不存在") : Backend.ok("").put("user", user);
        });
        backend.route("userService/getUserCredit/", (p, id) -> {
            if (backend.find("users", "id", id) == null) return Backend.fail("用户不存在");
            JSONObject credit = backend.find("credits", "userId", id);
            JSONObject answer = new JSONObject(backend.db.getJSONObject("examGame").toString()).put("success", true);
            for (String key : new String[]{"todayCredit", "fullCredit", "currentCredit", "monthCredit", "level", "historyCredit"}) {
                answer.put(key, credit == null ? ("level".equals(key) ? "暂无" : "0") : credit.optString(key));
            }
            return answer;
        });
        backend.route("userService/weakPassword", (p, id) ->
                strong(p.getOrDefault("password", "")) ? Backend.fail("密码强度符合要求") : Backend.ok("密码强度不足，请修改密码"));
        backend.route("userService/updatePassword", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            String password = p.getOrDefault("password", "").trim();
            if (user == null) return Backend.fail("用户不存在");
            if (password.length() < 6) return Backend.fail("密码不能少于6位");
            if (password.equals(user.optString("password"))) return Backend.ok("新密码不能与旧密码相同").put("code", "1");
            user.put("password", password);
            return Backend.ok("修改成功").put("code", "0");
        });
        backend.route("userService/updatePasswordPGJD", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            String password = p.getOrDefault("password", "").trim(), mobile = p.getOrDefault("mobile", "").trim();
            if (user == null) return Backend.fail("用户不存在");
            if (!p.containsKey("password") && !p.containsKey("mobile")) {
                user.put("password", DEFAULT_PASSWORD);
                return Backend.ok("密码已重置为" + DEFAULT_PASSWORD);
            }
            if (p.containsKey("mobile") && !mobile.matches("1\\d{10}")) return Backend.fail("请输入正确的手机号码");
            if (password.length() < 6) return Backend.fail("密码不能少于6位");
            boolean changed = !password.equals(user.optString("password"));
            user.put("password", password);
            if (mobile.isEmpty()) return Backend.ok("修改成功");
            user.put("mobile", mobile).put("mFlag", "1");
            return Backend.ok(changed ? "修改成功，请重新登录" : "手机号码绑定成功");
        });
        backend.route("userService/queryUserPGJD", (p, id) -> {
            JSONObject user = backend.find("users", "loginName", p.getOrDefault("loginName", "").trim());
            if (user == null) return Backend.fail("未找到该用户");
            return Backend.ok("").put("yhlx", TYPE_NAMES[user.optInt("userType") % TYPE_NAMES.length]).put("user", new JSONObject()
                    .put("id", user.optString("id")).put("name", user.optString("userName"))
                    .put("loginName", user.optString("loginName")).put("officeName", user.optString("deptName")));
        });
        backend.route("userService/freezeAccount", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            if (user == null) return Backend.fail("用户不存在");
            if (user.optBoolean("frozen")) return Backend.fail("该账号已被冻结");
            user.put("frozen", true);
            return Backend.ok("冻结成功");
        });
        backend.route("userService/uploadImage", (p, id) -> {
            String image = p.getOrDefault("base64", "");
            if (image.isEmpty()) return Backend.fail("图片为空");
            String path = p.getOrDefault("path", "userImg") + "/" + (backend.files.size() + 1) + ".jpg";
            backend.files.put(path, Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
            return backend.url() + path;
        });
        backend.route("userService/updateUserInfo", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            if (user == null) return Backend.fail("用户不存在");
            user.put("email", p.getOrDefault("mail", "")).put("sex", Integer.parseInt(p.getOrDefault("sex", "3")));
            if (!p.getOrDefault("imagePath", "").isEmpty()) user.put("picImg", p.get("imagePath"));
            return Backend.ok("修改成功");
        });
        backend.route("userService/updateSmrz", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            if (user == null) return Backend.fail("用户不存在");
            user.put("sftgsmrz", p.getOrDefault("sftgsmrz", "1"));
            return Backend.ok("实名认证成功");
        });
        backend.route("userService/findBack", (p, id) -> {
            JSONObject user = backend.find("users", "loginName", p.getOrDefault("account", "").trim());
            if (user == null || !user.optString("userName").equals(p.getOrDefault("userName", "").trim())
                    || !user.optString("schoolId").equals(p.get("schoolId"))) {
                return Backend.fail("姓名、账号与学校不匹配");
            }
            user.put("password", DEFAULT_PASSWORD);
            return Backend.ok("密码已重置为" + DEFAULT_PASSWORD + "，请登录后修改");
        });
        backend.route("userService/getBindInfo", (p, id) -> {
            JSONObject userWQ = new JSONObject();
            for (String type : new String[]{"wx", "qq"}) {
                JSONObject bind = backend.find("bindings", "key", p.getOrDefault("userId", "") + type.toUpperCase());
                userWQ.put(type + "Openid", bind == null ? "" : bind.optString("openid"))
                        .put(type + "NickName", bind == null ? "" : bind.optString("nickName"))
                        .put(type + "HeadImgUrl", bind == null ? "" : bind.optString("headImgUrl"));
            }
            return Backend.ok("").put("userWQ", userWQ);
        });
        backend.route("userService/unBind", (p, id) -> backend.remove("bindings", "userId", p.getOrDefault("userId", ""),
                "loginType", p.getOrDefault("loginType", ""), "openid", p.getOrDefault("openid", "")) == 0
                ? Backend.fail("未绑定该账号") : Backend.ok("解除绑定成功"));
        backend.route("userService/validation/sendSms", (p, id) -> sendSms(backend, p.getOrDefault("phoneNumber", "")));
        backend.route("userService/validation/sendSmsPGJD", (p, id) -> sendSms(backend, p.getOrDefault("loginName", "")));
    }

    /** 8-16 characters with a digit, a lower and an upper case letter and a symbol. */
    static boolean strong(String password) {
        return password.matches("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9]).{8,16}");
    }

    /** Keeps a new code for the phone in the table smsCodes ({phone, code, userId}) and answers it. */
    private static JSONObject sendSms(Backend backend, String phone) throws Exception {
        JSONObject user = backend.find("users", "mobile", phone.trim());
        if (phone.trim().isEmpty() || user == null) return Backend.fail("该手机号未绑定账号");
        String code = String.format("%06d", random.nextInt(1000000));
        backend.remove("smsCodes", "phone", phone.trim());
        backend.add("smsCodes", new JSONObject().put("phone", phone.trim()).put("code", code).put("userId", user.optString("id")));
        return Backend.ok("验证码已发送").put("codeNum", code).put("userId", user.optString("id"));
    }
}
