package backend;

import org.json.JSONArray;

import java.util.Map;

/** resourceService/*: study resources by type and scope, an expert's uploads and literature. */
class ResourceService {
    static void register(final Backend backend) {
        backend.route("resourceService/getResourceList", (p, id) -> Backend.ok("")
                .put("resourceList", Backend.page(resources(backend, p, null), p)));
        backend.route("resourceService/getZjwxList", (p, id) -> Backend.ok("")
                .put("resourceList", Backend.page(resources(backend, p, p.getOrDefault("uploadUserId", "-")), p)));
        backend.route("resourceService/getMyExpertSubmitList", (p, id) -> Backend.ok("").put("resourceList",
                CourseService.withHistory(backend, backend.rows("courses", "uploadUserId", p.getOrDefault("userId", "-")), p.get("userId"))));
    }

    /** Resources of resType (all if empty) within the first scope named (all if none), newest first. */
    private static JSONArray resources(Backend backend, Map<String, String> p, String uploader) {
        return Backend.newestFirst(Backend.inScope(backend.rows("resources", "resType", p.get("resType"), "uploadUserId", uploader),
                p.get("scope")), "uploadTime");
    }
}
