package app.garsavia;

import org.json.JSONObject;

/**
 * 练习题库
 */
public class PracticeBankFragment extends ListPageFragment {

    public PracticeBankFragment() {
        super("练习题库", "examService/getRecordList", "list", "name");
        params.put("objectType", "examPractice");
        page = "result_tk.html?bankId=";
        pageName = "题库详情";
    }

    @Override
    public String itemInfo(JSONObject item) {
        return item.optString("commitTimeStr");
    }
}
