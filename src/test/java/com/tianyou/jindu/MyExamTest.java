/*
 * Covers the exam-record screen reached from the profile tab. For sg001, each of five tabs lists
 * records whose click opens a result, practice, question or battle page. The second test seeds
 * long game and battle histories and a weekly entry with only a bank name, then checks that the
 * histories page and that the scoreless entry still renders. The last test shows student xs001
 * gets a single term-exam tab.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.DTabSpec.PMyExamActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 我的考试: exam records opening their analysis, the practice bank, level and battle history, the wrong-question book. */
public class MyExamTest extends ProfileTest {
    @Test
    public void examTabsListRecordsAndOpenTheirPages() {
        PMyExamActivity exams = open(dTab("sg001", "Sg@12345"), R.id.dtabExamLinearLayout, PMyExamActivity.class);
        View weekly = tab(exams, 0, "每周一答");
        AbsListView list = list(weekly, 1);
        assertEquals("第1周每周一答", text(list, 0, R.id.tv_xexam_title));
        assertEquals("考试分数：90", text(list, 0, R.id.tv_xexam_typeName));
        assertEquals(backend.url() + "infoAPP/result_info.html?recordsId=er1&userId=1001", openRow(list, 0, AWebViewActivity.class));
        // The first page already holds every weekly record, so pulling for more shows the
        // no-more-data toast and the count stays 1.
        pull(weekly, true);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());

        list = list(tab(exams, 1, "练习题库"), 1);
        assertEquals("禁毒常识练习", text(list, 0, R.id.tv_xcourse_courseName));
        assertEquals(backend.url() + "infoAPP/result_tk.html?bankId=p1&userId=1001", openRow(list, 0, AWebViewActivity.class));
        list = list(tab(exams, 2, "闯关记录"), 2);
        assertEquals("60分", text(list, 0, R.id.tv_xcourse_credit));
        assertEquals(backend.url() + "infoAPP/zx_info.html?id=4&userId=1001", openRow(list, 0, AWebViewActivity.class));
        list = list(tab(exams, 3, "错题本"), 1);
        assertEquals(backend.url() + "infoAPP/st_info.html?id=w1&userId=1001", openRow(list, 0, AWebViewActivity.class));
        list = list(tab(exams, 4, "对战历史"), 2);
        // The second battle row is the lost battle, and its result text must be red.
        TextView lost = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_srdz_sy);
        assertEquals("失败", lost.getText().toString());
        assertEquals(Color.RED, lost.getCurrentTextColor());
        assertEquals("8/10", text(list, 0, R.id.tv_xcourse_num));
        assertEquals(backend.url() + "infoAPP/zx_info.html?id=8&userId=1001", openRow(list, 0, AWebViewActivity.class));
    }

    @Test
    public void historiesLoadTheirNextPageAndARecordlessExamShowsItsTitle() throws Exception {
        // Adds 30 records of each kind for user 1001. With the 2 per kind the first test sees,
        // that makes 32. The first page shows 30, and one pull brings the count to 32.
        for (int i = 0; i < 30; i++) {
            for (String type : new String[]{"examGame", "examBattle"}) {
                backend.add("records", new JSONObject().put("userId", "1001").put("objectType", type).put("objectId", "o" + i).put("commitTime", i));
            }
        }
        // Every getMyExamList call gets one entry carrying only bankName, so the score label is
        // left with nothing after it.
        backend.route("examService/getMyExamList", (p, id) -> Backend.ok("").put("list",
                new JSONArray().put(new JSONObject().put("bankName", "第2周每周一答"))));
        PMyExamActivity exams = open(dTab("sg001", "Sg@12345"), R.id.dtabExamLinearLayout, PMyExamActivity.class);
        AbsListView weekly = list(tab(exams, 0, "每周一答"), 1);
        assertEquals("第2周每周一答 考试分数：", text(weekly, 0, R.id.tv_xexam_title) + " " + text(weekly, 0, R.id.tv_xexam_typeName));
        for (int index : new int[]{2, 4}) {
            View history = tab(exams, index, index == 2 ? "闯关记录" : "对战历史");
            AbsListView list = list(history, 30);
            pull(history, true);
            assertEquals(32, list.getCount());
        }
        exams = open(dTab("xs001", "Xs@12345"), R.id.dtabExamLinearLayout6, PMyExamActivity.class);
        AbsListView term = list(tab(exams, 0, "学期考试"), 1);
        // For the student's term tab the type text is empty, not a bare score label.
        assertEquals("第2周每周一答 ", text(term, 0, R.id.tv_xexam_title) + " " + text(term, 0, R.id.tv_xexam_typeName));
    }

    @Test
    public void studentTermExamsOpenTheirAnalysis() {
        PMyExamActivity exams = open(dTab("xs001", "Xs@12345"), R.id.dtabExamLinearLayout6, PMyExamActivity.class);
        AbsListView list = list(tab(exams, 0, "学期考试"), 1);
        // The student's pager holds one page only.
        assertEquals(1, exams.<androidx.viewpager.widget.ViewPager>findViewById(R.id.viewpager).getAdapter().getCount());
        assertEquals(backend.url() + "infoAPP/result_info.html?recordsId=er2&userId=1006", openRow(list, 0, AWebViewActivity.class));
    }
}
