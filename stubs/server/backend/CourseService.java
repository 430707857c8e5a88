package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** courseService/*: courses by scope, a user's courses with their study history, and expert live courses. */
class CourseService {
    static final String[] SCOPES = {"public", "jdsg", "sjskxy", "jdsgj", "public", "public", "xs"};

    static void register(final Backend backend) {
        backend.route("courseService/getStudyCourseList", (p, id) -> {
            JSONObject user = backend.find("users", "id", p.getOrDefault("userId", ""));
            if (user == null) return Backend.fail("用户不存在");
            return Backend.ok("").put("courseKpointList", withHistory(backend,
                    Backend.inScope(backend.db.optJSONArray("courses"), SCOPES[user.optInt("userType") % SCOPES.length]), user.optString("id")));
        });
        backend.route("courseService/getJdxyCourseList", (p, id) -> Backend.ok("").put("kpointList",
                withHistory(backend, Backend.page(Backend.inScope(backend.db.optJSONArray("courses"), p.get("scope")), p), p.get("userId"))));
        backend.route("courseService/getCourseList", (p, id) -> Backend.ok("").put("kpointList",
                Backend.page(Backend.inScope(backend.db.optJSONArray("courses"), p.get("scope")), p)));
        backend.route("courseService/getMyStudyCourseList", (p, id) -> {
            JSONArray history = backend.rows("studyHistory", "userId", p.getOrDefault("userId", "-")), courses = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject course = backend.find("courses", "kpointId", history.getJSONObject(i).optString("kpointId"));
                if (course != null) courses.put(course);
            }
            return Backend.ok("").put("courseKpointList", withHistory(backend, courses, p.get("userId")));
        });
        backend.route("courseService/getExpertZbList", (p, id) -> Backend.ok("").put("courseKpointList",
                withHistory(backend, backend.rows("lives", "examination", p.getOrDefault("examination", "-")), p.get("userId"))));
        backend.route("courseService/getMyExpertZbList", (p, id) -> Backend.ok("").put("courseKpointList", withHistory(backend,
                backend.rows("lives", "examination", p.getOrDefault("examination", "2"), "userId", p.getOrDefault("userId", "-")), p.get("userId"))));
    }

    /** Copies of the courses, each with the user's courseStudyhistory {isOver, playedTime} where there is one. */
    static JSONArray withHistory(Backend backend, JSONArray courses, String userId) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = new JSONObject(courses.getJSONObject(i).toString());
            JSONArray history = userId == null || userId.isEmpty() ? new JSONArray()
                    : backend.rows("studyHistory", "userId", userId, "kpointId", course.optString("kpointId"));
            if (history.length() > 0) course.put("courseStudyhistory", history.getJSONObject(0));
            list.put(course);
        }
        return list;
    }
}
