package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** taskUserService/*: the daily credit tasks of a user type, with the user's progress on each. */
class TaskUserService {
    static void register(final Backend backend) {
        backend.route("taskUserService/getUserTask/", (p, id) -> {
            JSONObject user = backend.find("users", "id", id);
            if (user == null) return Backend.fail("用户不存在");
            JSONArray tasks = backend.db.optJSONArray("tasks"), list = new JSONArray();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (!("," + task.optString("userTypes") + ",").contains("," + user.optString("userType") + ",")) continue;
                JSONArray done = backend.rows("taskProgress", "userId", id, "creditSource", task.optString("creditSource"));
                list.put(new JSONObject(task.toString()).put("completeCount",
                        done.length() == 0 ? "0" : done.getJSONObject(0).optString("completeCount")));
            }
            return Backend.ok("").put("list", list);
        });
    }
}
