package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** myApplicationService: the "my ..." lists of a user, chosen by type (and collectionType for favourites);
 * also as myApplicationService/{type}/{userId}/{collectionType}. */
class MyApplicationService {
    static void register(final Backend backend) {
        Backend.Handler handler = (p, id) -> {
            if (!id.isEmpty()) {
                String[] parts = (id + "/-/-/-").split("/");
                p = new HashMap<>(p);
                p.put("type", parts[0]);
                p.put("userId", parts[1]);
                p.put("collectionType", parts[2]);
            }
            return Backend.ok("").put("list", list(backend, p));
        };
        backend.route("myApplicationService", handler);
        backend.route("myApplicationService/", handler);
    }

    private static JSONArray list(Backend backend, Map<String, String> p) throws Exception {
        String me = p.getOrDefault("userId", "");
        JSONArray list = new JSONArray();
        if (backend.find("users", "id", me) == null) return list;
        switch (p.getOrDefault("type", "")) {
            case "3":
                return Backend.newestFirst(QuestionsService.withReplies(backend, backend.rows("questions", "userId", me)), "addTime");
            case "4":
                return Backend.newestFirst(backend.rows("favorites", "userId", me, "collectionType", p.getOrDefault("collectionType", "-")), "addTime");
            case "5":
                JSONArray answers = backend.rows("answers", "userId", me);
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject question = backend.find("questions", "id", answers.getJSONObject(i).optString("questionId"));
                    list.put(new JSONObject(answers.getJSONObject(i).toString())
                            .put("questionsTitle", question == null ? "" : question.optString("title")));
                }
                return Backend.newestFirst(list, "addTime");
            case "6":
            case "7":
                boolean follows = p.get("type").equals("6");
                JSONArray rows = backend.rows("follows", follows ? "userId" : "followUserId", me);
                for (int i = 0; i < rows.length(); i++) {
                    String other = rows.getJSONObject(i).optString(follows ? "followUserId" : "userId");
                    JSONObject user = backend.find("users", "id", other);
                    list.put(new JSONObject().put("username", user == null ? "" : user.optString("userName"))
                            .put("followtime", rows.getJSONObject(i).optLong("followtime"))
                            .put(follows ? "followUserId" : "userId", other)
                            .put("focusFlag", backend.rows("follows", "userId", me, "followUserId", other).length() > 0 ? 1 : 0));
                }
                return Backend.newestFirst(list, "followtime");
            case "8":
                return Backend.newestFirst(backend.rows("reports", "userId", me), "addTime");
            case "9":
                return Backend.newestFirst(backend.rows("blogs", "userId", me), "nearestModifyDate");
            case "12":
                return Backend.newestFirst(backend.rows("opinions", "userId", me), "createTime");
            default:
                return list;
        }
    }
}
