package backend;

/** classService/*: the schools of a county. */
class ClassService {
    static void register(final Backend backend) {
        backend.route("classService/getSchoolListByAreaCode", (p, id) -> {
            String code = p.getOrDefault("code", "");
            return code.isEmpty() ? Backend.fail("请选择区县") : Backend.ok("").put("list", backend.rows("schools", "areaCode", code));
        });
    }
}
