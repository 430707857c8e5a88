package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** questionsService/*: the Q&A list (newest first, paged) and posting a question. */
class QuestionsService {
    static void register(final Backend backend) {
        backend.route("questionsService/questions/getQuestionsByPageType", (p, id) -> {
            JSONArray questions = Backend.page(Backend.newestFirst(withReplies(backend, backend.rows("questions")), "addTime"), p);
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                JSONObject user = backend.find("users", "id", question.optString("userId"));
                question.put("userName", user == null ? "" : user.optString("userName"))
                        .put("modelTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(question.optLong("addTime"))));
            }
            return Backend.ok("").put("list", questions);
        });
        backend.route("questionsService/add", (p, id) -> {
            String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
            if (backend.find("users", "id", p.getOrDefault("userId", "")) == null) return Backend.fail("用户不存在");
            if (title.isEmpty() || content.isEmpty()) return Backend.fail("标题和内容不能为空");
            backend.add("questions", new JSONObject().put("id", backend.nextId("questions", "q")).put("userId", p.get("userId"))
                    .put("title", title).put("content", content).put("addTime", System.currentTimeMillis()));
            return Backend.ok("提问成功");
        });
    }

    /** Copies of the questions, each with replyCount = its number of answers. */
    static JSONArray withReplies(Backend backend, JSONArray questions) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = new JSONObject(questions.getJSONObject(i).toString());
            list.put(question.put("replyCount", String.valueOf(backend.rows("answers", "questionId", question.optString("id")).length())));
        }
        return list;
    }
}
