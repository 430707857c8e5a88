package backend;

/** jdxsService/*: domestic (cn) and international (en) news for visitors, newest first, paged. */
class JdxsService {
    static void register(final Backend backend) {
        backend.route("jdxsService/getJdxsCnPageForPortal", (p, id) -> Backend.ok("")
                .put("list", Backend.page(Backend.newestFirst(backend.rows("jdxs", "lang", "cn"), "time"), p)));
        backend.route("jdxsService/getJdxsEnPageForPortal", (p, id) -> Backend.ok("")
                .put("list", Backend.page(Backend.newestFirst(backend.rows("jdxs", "lang", "en"), "time"), p)));
    }
}
