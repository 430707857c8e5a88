package backend;

/** noticeService/*: the portal's notices, newest first, paged. */
class NoticeService {
    static void register(final Backend backend) {
        backend.route("noticeService/getNoticeForPortal", (p, id) -> Backend.ok("")
                .put("list", Backend.page(Backend.newestFirst(backend.rows("notices"), "createTime"), p)));
    }
}
