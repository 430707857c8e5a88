package backend;

import org.json.JSONObject;

/** messageService/*: posting an opinion (listed by myApplicationService type 12). */
class MessageService {
    static void register(final Backend backend) {
        backend.route("messageService/add", (p, id) -> {
            String content = p.getOrDefault("content", "").trim();
            if (backend.find("users", "id", p.getOrDefault("userId", "")) == null) return Backend.fail("用户不存在");
            if (content.isEmpty()) return Backend.fail("内容不能为空");
            backend.add("opinions", new JSONObject().put("userId", p.get("userId")).put("content", content)
                    .put("createTime", System.currentTimeMillis()));
            return Backend.ok("提交成功");
        });
    }
}
