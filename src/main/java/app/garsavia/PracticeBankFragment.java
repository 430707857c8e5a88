package app.garsavia;

import android.content.Intent;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;

import org.json.JSONObject;

/**
 * 练习题库
 */
public class PracticeBankFragment extends ListPageFragment {

    public PracticeBankFragment() {
        super("练习题库", "examService/getRecordList", "list", "name");
        params.put("objectType", "examPractice");
    }

    @Override
    public String itemInfo(JSONObject item) {
        return item.optString("commitTimeStr");
    }

    @Override
    public Intent detailIntent(JSONObject item) {
        Intent intent = new Intent(getActivity(), AWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/result_tk.html?bankId=" + item.optString("objectId") + "&userId=" + LMApplication.getUid());
        intent.putExtra("name", "题库详情");
        return intent;
    }
}
