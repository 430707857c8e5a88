package app.garsavia;

import org.json.JSONObject;

/**
 * 错题本
 */
public class WrongQuestionFragment extends ListPageFragment {

    public WrongQuestionFragment() {
        super("错题本", "examService/getRecordList", "list", "name");
        params.put("objectType", "examWrong");
        page = "st_info.html?id=";
        pageName = "试题详情";
    }

    @Override
    public String itemInfo(JSONObject item) {
        return item.optString("commitTimeStr");
    }
}
