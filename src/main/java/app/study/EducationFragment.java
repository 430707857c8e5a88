package app.study;

import android.content.Intent;

import app.garsavia.ListPageFragment;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.BTabSpec.CWebViewActivity;

import org.json.JSONObject;

/**
 * 戒毒学员教育资源
 */
public class EducationFragment extends ListPageFragment {

    public EducationFragment() {
        super("戒毒学员教育", "resourceService/getResourceList", "resourceList", "resourceName");
        params.put("resType", "education");
        params.put("order", "NEW");
        params.put("pageSize", "30");
        params.put("pageNum", "1");
    }

    @Override
    public String itemInfo(JSONObject item) {
        return "浏览量:" + item.optString("pageViewCount");
    }

    @Override
    public Intent detailIntent(JSONObject item) {
        Intent intent = new Intent(getActivity(), CWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid() + "&resourceId=" + item.optString("resourceId"));
        intent.putExtra("name", "资源详情");
        return intent;
    }
}
