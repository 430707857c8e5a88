/*
 * Sets up the shared list page for favourited exams, with collectionType exam and an exam details
 * page for items.
 */
package app.user.expertcourse;

import app.garsavia.ListPageFragment;

/**
 * 我的收藏考试
 */
public class FavoriteExamFragment extends ListPageFragment {

    public FavoriteExamFragment() {
        super("收藏考试", "myApplicationService", "list", "name");
        params.put("type", "4");
        params.put("collectionType", "exam");
        page = "ks_info.html?id=";
        pageName = "考试详情";
    }
}
