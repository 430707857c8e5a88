package app.user.expertcourse;

import android.content.Intent;

import app.garsavia.ListPageFragment;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;

import org.json.JSONObject;

/**
 * 我的收藏考试
 */
public class FavoriteExamFragment extends ListPageFragment {

    public FavoriteExamFragment() {
        super("收藏考试", "myApplicationService", "list", "name");
        params.put("type", "4");
        params.put("collectionType", "exam");
    }

    @Override
    public Intent detailIntent(JSONObject item) {
        Intent intent = new Intent(getActivity(), AWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ks_info.html?id=" + item.optString("objectId") + "&userId=" + LMApplication.getUid());
        intent.putExtra("name", "考试详情");
        return intent;
    }
}
