package backend;

/** voteService/*: the questionnaires, newest first. */
class VoteService {
    static void register(final Backend backend) {
        backend.route("voteService/vote/getList", (p, id) -> Backend.ok("")
                .put("list", Backend.newestFirst(backend.rows("votes"), "createTime")));
    }
}
