package backend;

/** sysService/*: the province/city/county tree (the table "area"). */
class SysService {
    static void register(final Backend backend) {
        backend.route("sysService/getArea", (p, id) -> Backend.ok("").put("area", backend.db.getJSONObject("area")));
    }
}
