/*
 * Configures the list page for wrong-answer records: objectType examWrong, commit time as the
 * second line, rows open st_info.html by id.
 */
package app.garsavia;

/**
 * 错题本
 */
public class WrongQuestionFragment extends ListPageFragment {

    public WrongQuestionFragment() {
        super("错题本", "examService/getRecordList", "list", "name");
        params.put("objectType", "examWrong");
        page = "st_info.html?id=";
        infoKey = "commitTimeStr";
        pageName = "试题详情";
    }
}
