/*
 * Configures the list page for practice records: objectType examPractice, commit time as the
 * second line, rows open result_tk.html by bankId.
 */
package app.garsavia;

/**
 * 练习题库
 */
public class PracticeBankFragment extends ListPageFragment {

    public PracticeBankFragment() {
        super("练习题库", "examService/getRecordList", "list", "name");
        params.put("objectType", "examPractice");
        page = "result_tk.html?bankId=";
        infoKey = "commitTimeStr";
        pageName = "题库详情";
    }
}
