/*
 * Sets up the shared list page for favourited organisations; unlike the exam list, it sets no
 * details page.
 */
package app.user.expertcourse;

import app.garsavia.ListPageFragment;

/**
 * 我的收藏机构
 */
public class FavoriteOrgFragment extends ListPageFragment {

    public FavoriteOrgFragment() {
        super("收藏机构", "myApplicationService", "list", "name");
        params.put("type", "4");
        params.put("collectionType", "org");
    }
}
