package app.garsavia;

import android.content.Intent;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;

import org.json.JSONObject;

/**
 * 错题本
 */
public class WrongQuestionFragment extends ListPageFragment {

    public WrongQuestionFragment() {
        super("错题本", "examService/getRecordList", "list", "name");
        params.put("objectType", "examWrong");
    }

    @Override
    public String itemInfo(JSONObject item) {
        return item.optString("commitTimeStr");
    }

    @Override
    public Intent detailIntent(JSONObject item) {
        Intent intent = new Intent(getActivity(), AWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/st_info.html?id=" + item.optString("objectId") + "&userId=" + LMApplication.getUid());
        intent.putExtra("name", "试题详情");
        return intent;
    }
}
