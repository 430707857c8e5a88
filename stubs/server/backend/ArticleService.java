package backend;

/** articleService/*: news articles by category (jdzxType "0" or empty: all), newest first, paged. */
class ArticleService {
    static void register(final Backend backend) {
        backend.route("articleService/getArticleByPageForWork", (p, id) -> {
            String type = p.getOrDefault("jdzxType", "");
            return Backend.ok("").put("articleList", Backend.page(Backend.newestFirst(
                    backend.rows("articles", "jdzxType", type.equals("0") ? "" : type), "publishTime"), p));
        });
    }
}
