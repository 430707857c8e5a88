package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** userExpertService/*: the experts (users of type 4), paged. */
class UserExpertService {
    static void register(final Backend backend) {
        backend.route("userExpertService/getUserExpert", (p, id) -> {
            JSONArray experts = backend.rows("users", "userType", "4"), list = new JSONArray();
            for (int i = 0; i < experts.length(); i++) {
                JSONObject expert = experts.getJSONObject(i);
                if (expert.optBoolean("frozen")) continue;
                list.put(new JSONObject().put("userId", expert.optString("id")).put("userName", expert.optString("userName"))
                        .put("picImg", expert.optString("picImg")).put("deptName", expert.optString("deptName")));
            }
            return Backend.ok("").put("list", Backend.page(list, p));
        });
    }
}
