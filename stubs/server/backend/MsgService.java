package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** msgService/*: a user's system messages, and the guest book (my messages, one message, leaving one). */
class MsgService {
    static void register(final Backend backend) {
        backend.route("msgService/getMsgListByUserId", (p, id) -> Backend.ok("").put("list", Backend.page(Backend.newestFirst(
                backend.rows("msgs", "userId", p.getOrDefault("userId", "-"), "appType", p.get("appType"), "status", p.get("status")), "time"), p)));
        backend.route("msgService/getMessagesList", (p, id) -> Backend.ok("").put("list",
                Backend.newestFirst(backend.rows("messages", "userId", p.getOrDefault("userId", "-")), "createTime")));
        backend.route("msgService/getMessagesById", (p, id) -> {
            JSONObject message = backend.find("messages", "id", p.getOrDefault("msgId", ""));
            return message == null ? Backend.fail("留言不存在") : Backend.ok("").put("data", message);
        });
        backend.route("msgService/messages/ajax/add", (p, id) -> {
            String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
            if (backend.find("users", "id", p.getOrDefault("userId", "")) == null) return Backend.fail("用户不存在");
            if (title.isEmpty() || content.isEmpty()) return Backend.fail("标题和内容不能为空");
            backend.add("messages", new JSONObject().put("id", backend.nextId("messages", "m")).put("userId", p.get("userId"))
                    .put("title", title).put("content", content).put("lxdh", p.getOrDefault("lxdh", "")).put("status", "0")
                    .put("replyContent", "").put("createTime", System.currentTimeMillis()));
            return Backend.ok("留言成功");
        });
    }
}
