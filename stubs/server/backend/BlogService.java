package backend;

import org.json.JSONObject;

/** blogService/*: following and unfollowing a user, and posting a blog. */
class BlogService {
    static void register(final Backend backend) {
        backend.route("blogService/toFollowOrUnfollow", (p, id) -> {
            String userId = p.getOrDefault("userId", ""), followed = p.getOrDefault("followUserId", "");
            if (backend.find("users", "id", userId) == null || backend.find("users", "id", followed) == null) {
                return Backend.fail("用户不存在");
            }
            if (userId.equals(followed)) return Backend.fail("不能关注自己");
            boolean following = backend.rows("follows", "userId", userId, "followUserId", followed).length() > 0;
            if ("1".equals(p.get("type"))) {
                if (following) return Backend.fail("已关注该用户");
                backend.add("follows", new JSONObject().put("userId", userId).put("followUserId", followed)
                        .put("followtime", System.currentTimeMillis()));
                return Backend.ok("关注成功");
            }
            if (!following) return Backend.fail("未关注该用户");
            backend.remove("follows", "userId", userId, "followUserId", followed);
            return Backend.ok("已取消关注");
        });
        backend.route("blogService/toAddBlog", (p, id) -> {
            String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
            if (backend.find("users", "id", p.getOrDefault("userId", "")) == null) return Backend.fail("用户不存在");
            if (title.isEmpty() || content.isEmpty()) return Backend.fail("标题和内容不能为空");
            long now = System.currentTimeMillis();
            backend.add("blogs", new JSONObject().put("id", backend.nextId("blogs", "b")).put("userId", p.get("userId")).put("title", title)
                    .put("content", content).put("summary", p.getOrDefault("summary", "").trim()).put("keyWords", "")
                    .put("nearestModifyDate", now));
            return Backend.ok("发表成功");
        });
    }
}
