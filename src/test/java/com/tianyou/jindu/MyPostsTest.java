/*
 * Tests the post lists reached from the profile tab: questions, answers, blogs, opinions and help.
 * post fills BSubmitActivity with a type extra, sends it, confirms the result dialog and expects
 * the form to close. The list screen is then refreshed with a top pull and shows the new entry
 * first. One test seeds a blog with no date and strips the second-level menus from the first help
 * menu. It checks that the blog list still builds every row and the help list ends with none.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BSubmitActivity;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.ixbeto.DTabSpec.PMyAnswerActivity;
import com.ixbeto.DTabSpec.PMyBlogActivity;
import com.ixbeto.DTabSpec.PMyHelpActivity;
import com.ixbeto.DTabSpec.PMyQuestionActivity;
import com.ixbeto.DTabSpec.PMySuggestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** 我的提问, 我的回答, 我的博客, 我的意见, 使用帮助: each list loads, refreshes and opens its page; posts show in their list. */
public class MyPostsTest extends ProfileTest {
    /** Fills in and sends the form of BSubmitActivity (type 2: a question, 3: an opinion), then confirms its answer. */
    private static void post(int type, String title, String content) {
        // An explicit intent is used so the type extra is already present when setup runs.
        BSubmitActivity form = Robolectric.buildActivity(BSubmitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BSubmitActivity.class).putExtra("type", type)).setup().get();
        ((EditText) form.findViewById(R.id.et_bsubmit_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_bsubmit_content)).setText(content);
        form.findViewById(R.id.tv_submit).performClick();
        // The result dialog arrives after the send; pressing its positive button is what closes
        // the form.
        waitFor(() -> dialogMessage() != null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void postedQuestionShowsInMyQuestions() {
        PMyQuestionActivity questions = open(dTab("sg001", "Sg@12345"), R.id.dtabQuestLinearLayout, PMyQuestionActivity.class);
        AbsListView list = list(questions.getWindow().getDecorView(), 1);
        assertEquals("1条回答", text(list, 0, R.id.tv_pmyquestion_num));
        post(2, "毒品成瘾能治愈吗", "想了解戒治的成功率。");
        // A top pull reloads from the first page, so the new question appears at row 0 with no
        // answers and the count goes from 1 to 2. A later bottom pull finds nothing more and keeps
        // 2.
        pull(questions.getWindow().getDecorView(), false);
        assertEquals(2, list.getCount());
        assertEquals("毒品成瘾能治愈吗", text(list, 0, R.id.tv_pmyquestion_title));
        assertEquals("0条回答", text(list, 0, R.id.tv_pmyquestion_num));
        assertEquals(backend.url() + "infoAPP/wd_info.html?id=q4&userId=1001", openRow(list, 0, AWebViewActivity.class));
        pull(questions.getWindow().getDecorView(), true);
        assertEquals(2, list.getCount());
    }

    @Test
    public void postedOpinionShowsInMySuggestions() {
        PMySuggestActivity opinions = open(dTab("xy001", "Xy@12345"), R.id.dtabSuggLinearLayout2, PMySuggestActivity.class);
        AbsListView list = list(opinions.getWindow().getDecorView(), 1);
        // An opinion takes no title, so null is passed and only the content is checked.
        post(3, null, "希望能下载课程离线观看。");
        pull(opinions.getWindow().getDecorView(), false);
        assertEquals(2, list.getCount());
        assertEquals("希望能下载课程离线观看。", text(list, 0, R.id.tv_pmyquestion_content));
    }

    @Test
    public void aBlogWithoutADateAndHelpWithoutSubMenusLeaveTheListsStanding() throws Exception {
        backend.add("blogs", new JSONObject().put("id", "b9").put("userId", "1001").put("title", "未发布"));
        backend.db.getJSONArray("helpMenus").getJSONObject(0).remove("menuTwo");
        DTabSpecActivity dTab = dTab("sg001", "Sg@12345");
        AbsListView blogs = list(open(dTab, R.id.dtabBlogLinearLayout, PMyBlogActivity.class).getWindow().getDecorView(), 3);
        // Building each of the three rows is the check: a blog without a date must not throw while
        // its view is made.
        for (int i = 0; i < 3; i++) text(blogs, i, R.id.tv_pmyblog_title);
        int[] asked = {0};
        // The count lets the test wait until the menu request has been made exactly once before
        // reading the list.
        backend.route("helpMenuService/getHelpMenuList", (p, id) -> {
            asked[0]++;
            return Backend.ok("").put("list", backend.db.getJSONArray("helpMenus"));
        });
        PMyHelpActivity help = open(dTab, R.id.dtabHelpLinearLayout, PMyHelpActivity.class);
        settle(() -> asked[0] == 1);
        // With menuTwo removed from the first menu, the help list shows no rows rather than
        // failing.
        assertEquals(0, pullView(help.getWindow().getDecorView()).getRefreshableView().getCount());
    }

    @Test
    public void answersBlogsAndHelpOpenTheirPages() {
        DTabSpecActivity dTab = dTab("sg001", "Sg@12345");
        AbsListView list = list(open(dTab, R.id.dtabAnswerLinearLayout, PMyAnswerActivity.class).getWindow().getDecorView(), 1);
        assertEquals("戒断反应怎么缓解？", text(list, 0, R.id.tv_pmyquestion_title));
        assertEquals("【我的回答】在医生指导下进行，并保持规律作息。", text(list, 0, R.id.tv_pmyquestion_content));
        assertEquals(backend.url() + "infoAPP/wd_info.html?id=q2&userId=1001", openRow(list, 0, AWebViewActivity.class));
        list = list(open(dTab, R.id.dtabBlogLinearLayout, PMyBlogActivity.class).getWindow().getDecorView(), 2);
        assertEquals("社区帮教心得", text(list, 0, R.id.tv_pmyblog_title));
        assertEquals(backend.url() + "infoAPP/bk_info.html?id=b1&userId=1001", openRow(list, 0, AWebViewActivity.class));
        list = list(open(dTab, R.id.dtabHelpLinearLayout, PMyHelpActivity.class).getWindow().getDecorView(), 3);
        // The third help row opens the help-menu page by its menuId, on a path outside infoAPP.
        assertEquals("学分如何计算", text(list, 2, R.id.tv_pmytitle));
        assertEquals(backend.url() + "helpMenu/page/helpMenu-mobile.html?menuId=m3", openRow(list, 2, AWebViewActivity.class));
    }
}
