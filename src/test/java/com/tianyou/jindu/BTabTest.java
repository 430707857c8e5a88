/*
 * Robolectric tests of the study tab. Each test logs in as one of the test accounts and builds
 * BTabSpecActivity from the intent that the main screen's tab host holds under tag "1", or builds
 * a list screen directly. The tests then drive its pager pages and the screens those pages open,
 * checking row text and the intent each click starts. The list helpers find a pull-to-refresh list
 * in a root view, wait for its load, draw rows through its adapter and read the next started
 * intent. checkList points LMApplication.baseUrl at a second Backend that refuses, then stops it
 * to cause a timeout, and restores the test backend at the end. The main and bTab fields are
 * reassigned by every bTab call, and page needs bTab to have run first.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BSubmitActivity;
import com.ixbeto.BTabSpec.BTabSpecActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.ixbeto.BTabSpec.XCourseActivity;
import com.ixbeto.BTabSpec.XExamActivity;
import com.ixbeto.BTabSpec.XExpertZbActivity;
import com.ixbeto.BTabSpec.XNewsActivity;
import com.ixbeto.BTabSpec.XResourceActivity;
import com.ixbeto.BTabSpec.XWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.study.ExamFragment;
import app.study.ExamFragment2;
import app.study.ExpertLiveFragment2;
import backend.Backend;


/** The B tab (study): the pager of each user type, its lists, the screens they open and the rules of their lists. */
public class BTabTest extends AppTest {
    /**
     * The screen returned by the last login; tabIntent reads its tab host, so a login must come
     * before any tab lookup.
     */
    TabMainActivity main;
    /**
     * Kept so that the next bTab call can end this activity, and so that tests can call
     * pause().resume() to make the shown fragment load again.
     */
    ActivityController<BTabSpecActivity> bTab;

    /** Logs in and starts the activity that TabMainActivity's tab "1" names, as the tab host would. */
    BTabSpecActivity bTab(String account, String password) {
        // One test logs in as several users in a row, so the earlier activity is paused, stopped
        // and destroyed before the next login.
        if (bTab != null) bTab.pause().stop().destroy();
        main = login(account, password);
        // The content intent of the tab spec is used, so the activity gets the same extras that
        // the tab host would give it; setup() takes it through create, start and resume.
        bTab = Robolectric.buildActivity(BTabSpecActivity.class, tabIntent("1")).setup();
        return bTab.get();
    }

    /**
     * Reads, through two shadows, the intent that the tab spec with this tag was built with; tags
     * "0" and "1" are the ones used here.
     */
    Intent tabIntent(String tag) {
        return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** Shows page i of the pager and returns the root view of its fragment. */
    View page(int i) {
        BTabSpecActivity tab = bTab.get();
        // Without smooth scrolling; the pager may create the fragment's view only later, which is
        // why the next line waits for it.
        tab.viewPager.setCurrentItem(i, false);
        waitFor(() -> tab.fragments.get(i).getView() != null);
        return tab.fragments.get(i).getView();
    }

    /** Builds the screen an intent names (or, for an intent that names none, the given screen). */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // A bare intent (no component) is accepted as is, which lets tests build a list screen
        // with hand-made extras; setClass then replaces any component but keeps the extras.
        if (intent.getComponent() != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent.setClass(LMApplication.context, screen)).setup().get();
    }

    static PullToRefreshBase<?> list(View root) {
        // Looks for myGridView first, then pullToRefreshGridView, then pullToRefreshListView; if a
        // root has none of the three, the result is null and the callers fail on it.
        View list = root.findViewById(R.id.myGridView);
        if (list == null) list = root.findViewById(R.id.pullToRefreshGridView);
        return (PullToRefreshBase<?>) (list != null ? list : root.findViewById(R.id.pullToRefreshListView));
    }

    static FriendlyReminderView reminder(View root) {
        return root.findViewById(R.id.friendlyReminderView);
    }

    static View root(Activity screen) {
        // The first child of the content frame is the layout the screen set as its content.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for the list's first load and returns how many rows it shows. */
    static int loaded(View root) {
        // Both the reminder's loading flag and the list's refresh must be over, because one of
        // them can end before the other.
        waitFor(() -> !reminder(root).loading && !list(root).isRefreshing());
        // The count comes from the refreshable view, that is, the rows its adapter holds after the
        // load.
        return list(root).getRefreshableView().getCount();
    }

    static String text(View root, int position, int id) {
        AbsListView rows = list(root).getRefreshableView();
        // A null convertView gives a freshly built row, so the text belongs to that position
        // alone.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** Draws the rows one after another into one view, as a scrolling list recycles it, and returns it. */
    static View recycled(View root, int... rows) {
        AbsListView list = list(root).getRefreshableView();
        View view = null;
        // Each call after the first passes the previous result as convertView. For rows (1, 0),
        // row 1 is drawn and then row 0 is drawn into the same view, so anything the adapter fails
        // to reset shows up in the result.
        for (int row : rows) view = list.getAdapter().getView(row, view, list);
        return view;
    }

    /** A finished row's bar is full, and an unfinished row shows no done mark. */
    static void assertFullThenNotDone(View root, int unfinished, int finished, int unstudied) {
        // The unfinished row's view is reused for the finished row; the bar must end at its max
        // and not keep the smaller progress it had.
        ProgressBar bar = recycled(root, unfinished, finished).findViewById(R.id.view_probar);
        assertEquals(bar.getMax(), bar.getProgress());
        // The finished row's view is reused for the unstudied row; the image must be the
        // xweiwancheng mipmap and not the finished row's mark.
        ImageView done = recycled(root, finished, unstudied).findViewById(R.id.wanchenImageView);
        assertEquals(R.mipmap.xweiwancheng, shadowOf(done.getDrawable()).getCreatedFromResId());
    }

    /** Waits for the list's load, checks how many rows it shows, and that a click on the first opens the page. */
    static View opens(View root, int rows, Class<?> screen, String page, String name) {
        assertEquals(rows, loaded(root));
        // A click at position 0 with a null view and id 0, the same as tapping the first row.
        list(root).getRefreshableView().performItemClick(null, 0, 0);
        // next(root) takes the intent that the click started from the screen owning the list.
        assertOpens(screen, page, name, next(root));
        return root;
    }

    /** Clicks each tile, which opens the screen with the tile's category (extra and name) and returns "extra name;" each. */
    static String tiles(View root, Class<?> screen, String extra, int... tiles) {
        StringBuilder opened = new StringBuilder();
        for (int tile : tiles) {
            // Each click's intent is consumed at once, so the next tile reads only its own intent;
            // for the flash tile the appended part is "flash Flash;".
            Intent category = click(root, tile);
            assertEquals(screen.getName(), category.getComponent().getClassName());
            opened.append(category.getStringExtra(extra)).append(' ').append(category.getStringExtra("name")).append(';');
        }
        return opened.toString();
    }

    static Intent click(View root, int id) {
        // The view must be clickable by id in this root; findViewById returns null otherwise and
        // the click throws.
        root.findViewById(id).performClick();
        return next(root);
    }

    static Intent next(View root) {
        // getNextStartedActivity takes the oldest intent not yet read off the queue, so every call
        // returns a different intent. The cast needs the view to have been inflated with its
        // activity as context.
        return shadowOf((Activity) root.getContext()).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, String page, String name, Intent intent) {
        // Compared as one joined string, so that a failure shows class, address and title
        // together; the "date" extra holds the page address, which is baseUrl + "infoAPP/" + page.
        assertEquals(screen.getName() + " " + LMApplication.baseUrl + "infoAPP/" + page + " " + name,
                intent.getComponent().getClassName() + " " + intent.getStringExtra("date") + " " + intent.getStringExtra("name"));
    }

    /** A pull from the start or, as the list does when pulled up at its end, from the end. */
    static void pull(PullToRefreshBase<?> list, boolean up) {
        // Cleared first, so that a toast left from an earlier step cannot pass for this pull's
        // result.
        ShadowToast.reset();
        // The mode is set by hand because setRefreshing does not take a direction; PULL_FROM_END
        // asks for the next page and PULL_FROM_START for page 1.
        list.currentMode = up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START;
        list.setRefreshing(false);
        waitFor(() -> !list.isRefreshing());
    }

    /** A tap on the reminder shown in place of the list, which loads the list again. */
    static void retry(FriendlyReminderView reminder, String shown) {
        reminder.performClick();
        waitFor(() -> !reminder.loading);
        // The reminder's state and its text are joined, e.g. "2 暂无数据" or "3 网络连接超时，请稍后重试".
        assertEquals(shown, reminder.state + " " + reminder.nameText.getText());
    }

    /** Adds copies of a row of a table, so that lists of it run past a page. */
    void grow(String table, int row, int copies) throws Exception {
        // Edits the backend's table in place, so grow must run before the login that loads the
        // lists.
        JSONArray rows = backend.db.getJSONArray(table);
        for (int i = 0; i < copies; i++) {
            JSONObject copy = new JSONObject(rows.getJSONObject(row).toString());
            // Every id-like key gets the suffix "-i" so the copies stay distinct rows; a key "r1"
            // becomes "r1-0", "r1-1" and so on.
            for (String key : new String[]{"id", "kpointId", "resourceId", "articleId"}) {
                if (copy.has(key)) copy.put(key, copy.getString(key) + "-" + i);
            }
            rows.put(copy);
        }
    }

    /**
     * The rules of a list with a pull-down and a pull-up: pages of `size` appended on each pull-up up to
     * `total` rows, then a toast for the empty page after the last (a list that is not paged is loaded
     * again whole), page 1 again on a pull-down, a refusal in a toast on a pull-up and in the reminder on a
     * pull-down, and a tap on the reminder loading again, to "暂无数据" or the timeout.
     */
    void checkList(View root, String path, int size, int total) throws Exception {
        PullToRefreshBase<?> list = list(root);
        // The first load must show exactly one page.
        assertEquals(size, loaded(root));
        // With size 30 and total 64, the pull-ups show 60 and then 64 rows. When size equals
        // total, the loop does not run.
        for (int shown = size; shown < total; ) {
            pull(list, true);
            shown = Math.min(shown + size, total);
            assertEquals(shown, list.getRefreshableView().getCount());
        }
        // One pull-up past the end. A paged list toasts "暂无更多数据" and keeps its rows; a list that
        // is not paged reloads whole, so only its count is checked.
        pull(list, true);
        if (total > size) assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(total, list.getRefreshableView().getCount());
        // A pull-down goes back to page 1, e.g. from 64 rows to 30.
        pull(list, false);
        assertEquals(size, list.getRefreshableView().getCount());

        Backend refusing = new Backend();
        // The refusing server answers only this path with a failure; the list's other calls are
        // not routed there.
        refusing.route(path, (p, id) -> Backend.fail("服务维护中"));
        LMApplication.baseUrl = refusing.url();
        pull(list, true);
        // On a pull-up, a refusal is shown only as a toast.
        assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());
        pull(list, false);
        // On a pull-down, the refusal replaces the list with the reminder, in state 2 with the
        // server's message.
        assertEquals("2 服务维护中", reminder(root).state + " " + reminder(root).nameText.getText());
        // An ok answer with no list makes the reminder's retry show "暂无数据".
        refusing.route(path, (p, id) -> Backend.ok(""));
        retry(reminder(root), "2 暂无数据");
        // Once the server is stopped, the next retry can only time out, which gives state 3.
        refusing.stop();
        retry(reminder(root), "3 网络连接超时，请稍后重试");
        // Points the app back at the shared backend for the next checkList or test.
        LMApplication.baseUrl = backend.url();
    }

    @Test
    public void pagerFollowsTheUserTypeAndTheSubTabTheMainScreenNames() {
        // Each row holds an account, its password and its expected tab titles joined by single
        // spaces.
        String[][] users = {{"xy001", "Xy@12345", "课程 资源 考试 资讯 专家 公告 问卷调查"},
                {"zj001", "Zj@12345", "专家 公告 问答 直播预告 直播列表 直播回放 问卷调查"}, {"js001", "Js@12345", "我的班级 公告"},
                {"xs001", "Xs@12345", "课程 资源 考试 公告 问卷调查"},
                {"sg001", "Sg@12345", "课程 资源 考试 资讯 专家 公告 帮扶教案 问答 直播 面授 问卷调查"}};
        for (String[] user : users) {
            BTabSpecActivity tab = bTab(user[0], user[1]);
            StringBuilder titles = new StringBuilder();
            // Joins the tab texts in pager order, with a space between titles and none in front.
            for (int i = 0; i < tab.tabLayout.getTabCount(); i++) titles.append(i > 0 ? " " : "").append(tab.tabLayout.getTabAt(i).getText());
            assertEquals(user[2], titles.toString());
        }
        // After the loop the main screen is sg001's; asking it for sub-tab 7 must switch the host
        // to tab "1" and move the pager there.
        main.selectTabAndNotify(7);
        waitFor(() -> bTab.get().viewPager.getCurrentItem() == 7);
        assertEquals("1", main.getTabHost().getCurrentTabTag());
        assertTrue(bTab.get().tabLayout.getTabAt(7).isSelected());
    }

    @Test
    public void myCoursesShowProgressAndLeadToAllCourses() {
        bTab("sg001", "Sg@12345");
        // sg001's course page shows 11 rows, and the first row opens kp1 in CWebViewNewActivity.
        View courses = opens(page(0), 11, CWebViewNewActivity.class, "play_course_new.html?userId=1001&kpointId=kp1", "课程详情");
        assertEquals("禁毒知识第一讲 完成度：100%", text(courses, 0, R.id.tv_xcourse_courseName) + " " + text(courses, 0, R.id.tv_xcourse_pro));
        assertEquals("完成度：45%", text(courses, 1, R.id.tv_xcourse_pro));
        // Row 1 (45%) is drawn first and row 0 (100%) second into the same view, so the full bar
        // must replace the partial one.
        ProgressBar bar = recycled(courses, 1, 0).findViewById(R.id.view_probar);
        assertEquals(bar.getMax(), bar.getProgress());
        // The header opens XCourseActivity, which shows 10 rows, and its first row opens the same
        // course in CWebViewActivity.
        opens(root(start(XCourseActivity.class, click(courses, R.id.headLinearLayout))), 10,
                CWebViewActivity.class, "play_course_new.html?userId=1001&kpointId=kp1", "课程详情");
    }

    @Test
    public void expertsLiveTabListsTheirCourses() {
        main = login("zj001", "Zj@12345");
        // For the expert account, tab "0" must name XExpertZbActivity; start asserts this before
        // building it.
        opens(root(start(XExpertZbActivity.class, tabIntent("0"))), 4, CWebViewActivity.class, "play_course_new.html?userId=1004&kpointId=kp1", "课程详情");
    }

    @Test
    public void resourceTilesOpenTheirCategoryAndCellsTheResource() {
        bTab("sg001", "Sg@12345");
        View resources = opens(page(1), 4, CWebViewActivity.class, "ziyuan.html?userId=1001&resourceId=r1", "资源详情");
        assertEquals("禁毒宣传片", text(resources, 0, R.id.tv_xhelp_name));
        // The expected tiles in click order, each as its "resType" extra followed by its name.
        assertEquals("flash Flash;audio 音频;picture 图片;document 文档;ppt PPT;animation 动画;game 游戏;cartoon 漫画;video 视频;",
                tiles(resources, XResourceActivity.class, "resType", R.id.flashLinearLayout, R.id.yinpinLinearLayout,
                        R.id.imageLinearLayout, R.id.wendangLinearLayout, R.id.pptLinearLayout, R.id.donghuaLinearLayout,
                        R.id.gameLinearLayout, R.id.manhuaLinearLayout, R.id.shipingLinearLayout));
        // The video tile's extras are copied into a bare intent, so both XResourceActivity and
        // XWebActivity can be built from the same category.
        Intent videos = click(resources, R.id.shipingLinearLayout);
        for (Class<? extends Activity> screen : new Class[]{XResourceActivity.class, XWebActivity.class}) {
            opens(root(start(screen, new Intent().putExtras(videos))), 1,
                    CWebViewActivity.class, "ziyuan.html?userId=1001&resourceId=r1", "资源详情");
        }
    }

    @Test
    public void examButtonsOpenTheExamAndItsQuestionBank() {
        bTab("sg001", "Sg@12345");
        // The fragment is taken from the list before page(2) shows it; the wait below holds until
        // group 0 has two exams.
        ExamFragment weekly = (ExamFragment) bTab.get().fragments.get(2);
        page(2);
        waitFor(() -> weekly.expandList.getExpandableListAdapter().getChildrenCount(0) == 2);
        View row = weekly.examAdapter.getChildView(0, 0, false, null, weekly.expandList);
        // In sg001's weekly exams, the row's question-bank button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_xexam_tiku).getVisibility());
        assertOpens(CWebViewNewActivity.class, "ks_info.html?id=e1&userId=1001", "考试详情", click(row, R.id.tv_xexam_status));
        // A click on group 0 starts XExamActivity, read from the fragment's view.
        weekly.expandList.performItemClick(null, 0, 0);
        View all = root(start(XExamActivity.class, next(weekly.getView())));
        assertEquals(2, loaded(all));
        View first = list(all).getRefreshableView().getAdapter().getView(0, null, list(all).getRefreshableView());
        assertEquals(View.GONE, first.findViewById(R.id.tv_xexam_tiku).getVisibility());
        // In the full list, the same status button opens AWebViewActivity, where the weekly page
        // opened CWebViewNewActivity.
        assertOpens(AWebViewActivity.class, "ks_info.html?id=e1&userId=1001", "考试详情", click(first, R.id.tv_xexam_status));

        bTab("xs001", "Xs@12345");
        // For xs001 the exam page is an ExamFragment2, whose rows show the question-bank button
        // and open result_tk.html.
        ExamFragment2 term = (ExamFragment2) bTab.get().fragments.get(2);
        page(2);
        waitFor(() -> term.mListView.getExpandableListAdapter().getChildrenCount(0) == 2);
        row = term.mAdapter.getChildView(0, 0, false, null, term.mListView);
        assertOpens(AWebViewActivity.class, "result_tk.html?bankId=e3&userId=1006", "题库详情", click(row, R.id.tv_xexam_tiku));
        term.mListView.performItemClick(null, 0, 0);
        all = root(start(XExamActivity.class, next(term.getView())));
        assertEquals(2, loaded(all));
        first = list(all).getRefreshableView().getAdapter().getView(0, null, list(all).getRefreshableView());
        // In xs001's full exam list, the question-bank button is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_xexam_tiku).getVisibility());
        assertOpens(AWebViewActivity.class, "result_tk.html?bankId=e3&userId=1006", "题库详情", click(first, R.id.tv_xexam_tiku));
    }

    @Test
    public void newsTilesOpenTheirCategoryAndRowsTheArticle() {
        bTab("sg001", "Sg@12345");
        View news = opens(page(3), 4, AWebViewActivity.class, "zx_info.html?id=a1&userId=1001", "资讯详情");
        assertEquals("警惕新型毒品伪装", text(news, 0, R.id.tv_xnews_title));
        assertEquals("1 警示资讯;2 案例分享;3 感动人生;4 帮扶政策;", tiles(news, XNewsActivity.class, "type",
                R.id.jszxLinearLayout, R.id.alfxLinearLayout, R.id.gdrsLinearLayout, R.id.bfzcLinearLayout));
        opens(root(start(XNewsActivity.class, click(news, R.id.bfzcLinearLayout))), 1, AWebViewActivity.class, "zx_info.html?id=a4&userId=1001", "资讯详情");
    }

    @Test
    public void expertsNoticesPlansAndQuestionnairesOpenTheirPages() {
        bTab("sg001", "Sg@12345");
        opens(page(4), 2, CWebViewNewActivity.class, "zj_info.html?id=1004&userId=1001", "专家详情");
        opens(page(5), 3, AWebViewActivity.class, "gg_info.html?id=n1&userId=1001", "公告详情");
        opens(page(6), 1, AWebViewActivity.class, "ziyuan.html?userId=1001&resourceId=r3", "帮扶教案详情");
        View votes = opens(page(10), 2, CWebViewActivity.class, "vote_info_list.html?voteId=v1&userId=1001", "问卷调查");
        assertEquals("完成度：40%", text(votes, 0, R.id.tv_xcourse_pro));
    }

    /**
     * Fills the three fields and returns either the toast that the submit click raised or, if
     * there was none, the message of the dialog that follows.
     */
    static String submit(BSubmitActivity form, String title, String content, String summary) {
        ((EditText) form.findViewById(R.id.et_bsubmit_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_bsubmit_content)).setText(content);
        ((EditText) form.findViewById(R.id.et_bsubmit_summary)).setText(summary);
        // Reset so that only this click's toast counts, which tells a refused form from a sent
        // one.
        ShadowToast.reset();
        form.findViewById(R.id.tv_submit).performClick();
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        waitFor(() -> dialogMessage() != null);
        return dialogMessage();
    }

    @Test
    public void askedQuestionShowsInTheQuestionList() {
        bTab("sg001", "Sg@12345");
        View questions = opens(page(7), 3, AWebViewActivity.class, "wd_info.html?id=q3&userId=1001", "问答详情");
        assertEquals("学分怎么计算？", text(questions, 0, R.id.tv_xquestion_title));

        Intent ask = click(questions, R.id.rl_submit);
        // The ask button opens the form with type 2.
        assertEquals(2, ask.getIntExtra("type", 0));
        BSubmitActivity form = start(BSubmitActivity.class, ask);
        // A type 2 form hides the summary row.
        assertEquals(View.GONE, form.findViewById(R.id.summaryRelativeLayout).getVisibility());
        // A title of one space is refused, and the content check comes only after the title check.
        assertEquals("请输入1-15个字", submit(form, " ", "内容", ""));
        assertEquals("请输入1-300个字", submit(form, "标题", "", ""));
        assertEquals("提问成功", submit(form, "戒毒后如何就业？", "想了解帮扶政策。", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
        // A pull-down reloads page 1; the count goes from 3 to 4 and the new question is first.
        pull(list(questions), false);
        assertEquals(4, list(questions).getRefreshableView().getCount());
        assertEquals("戒毒后如何就业？", text(questions, 0, R.id.tv_xquestion_title));
    }

    @Test
    public void blogAndOpinionFormsPostWhatTheirTypeAsks() throws Exception {
        login("sg001", "Sg@12345");
        BSubmitActivity blog = start(BSubmitActivity.class, new Intent().putExtra("type", 1));
        // For type 1 the summary is required too; an empty one is refused even with title and
        // content set.
        assertEquals("请输入1-100个字", submit(blog, "禁毒心得", "学习体会", ""));
        // A blank title is refused with "标题和内容不能为空".
        assertEquals("标题和内容不能为空", submit(blog, "  ", "学习体会", "摘要"));
        assertEquals("发表成功", submit(blog, "禁毒心得", "学习体会", "摘要"));
        // The sent post is stored under the logged-in user, 1001.
        assertEquals("1001", backend.find("blogs", "title", "禁毒心得").getString("userId"));

        BSubmitActivity opinion = start(BSubmitActivity.class, new Intent().putExtra("type", 3));
        // A type 3 form hides the title row, so only its content is checked.
        assertEquals(View.GONE, opinion.findViewById(R.id.tileRelativeLayout).getVisibility());
        assertEquals("请输入1-300个字", submit(opinion, "", "", ""));
        assertEquals("提交成功", submit(opinion, "", "希望增加视频课程", ""));
        assertEquals("1001", backend.find("opinions", "content", "希望增加视频课程").getString("userId"));
    }

    @Test
    public void liveCoursesPreviewLiveAndReplay() {
        bTab("zj001", "Zj@12345");
        // The expert's pages 3, 4 and 5 are the preview, live and replay lists.
        View preview = page(3);
        assertEquals(1, loaded(preview));
        assertEquals("禁毒形势分析（预告） 讲师:赵专家", text(preview, 0, R.id.tv_xcourse_courseName) + " " + text(preview, 0, R.id.tv_xcourse_person));
        View live = page(4);
        assertEquals(1, loaded(live));
        assertEquals("社区戒毒实务（直播中）", text(live, 0, R.id.tv_xcourse_courseName));
        // A replay opens lv3 in CWebViewNewActivity, with 0% shown as its progress.
        View replays = opens(page(5), 2, CWebViewNewActivity.class, "play_course_new.html?userId=1004&kpointId=lv3", "课程详情");
        assertEquals("讲师:赵专家 完成度：0%", text(replays, 0, R.id.tv_xcourse_person) + " " + text(replays, 0, R.id.tv_xcourse_pro));

        bTab("sg001", "Sg@12345");
        // For sg001, page 8 is an ExpertLiveFragment2 with one row.
        assertTrue(bTab.get().fragments.get(8) instanceof ExpertLiveFragment2);
        assertEquals(1, loaded(page(8)));
        // sg001's page 9 is a WebView itself, which loads ms_main.html from the backend.
        assertEquals(LMApplication.baseUrl + "infoAPP/ms_main.html", shadowOf((WebView) page(9)).getLastLoadedUrl());
    }

    @Test
    public void recycledRowsShowTheProgressOfTheirOwnCourse() throws Exception {
        // lv3 gets a half-played history that is not over, and lv4 one that is over. The added lv5
        // has no history, so the replay rows read unfinished, finished, unstudied at positions 0,
        // 1 and 2.
        backend.find("lives", "kpointId", "lv3").put("courseStudyhistory", new JSONObject().put("isOver", 0).put("playedTime", 1800));
        backend.find("lives", "kpointId", "lv4").put("courseStudyhistory", new JSONObject().put("isOver", 1));
        backend.add("lives", new JSONObject().put("kpointId", "lv5").put("name", "回放").put("examination", "2").put("liveTime", 600).put("playTime", 600));
        // The first vote is half done (1800 of 3600), and v3 is added without any history; the
        // test expects the votes in the same unfinished, finished, unstudied order.
        backend.db.getJSONArray("votes").getJSONObject(0).put("playTime", 3600).getJSONObject("courseStudyhistory").put("playedTime", 1800);
        backend.add("votes", new JSONObject().put("id", "v3").put("title", "问卷").put("createTime", 1));
        bTab("zj001", "Zj@12345");
        View replays = page(5);
        assertEquals(3, loaded(replays));
        assertFullThenNotDone(replays, 0, 1, 2);
        View votes = page(6);
        assertEquals(3, loaded(votes));
        assertFullThenNotDone(votes, 0, 1, 2);
    }

    @Test
    public void typeOneListsPageAndShowTheirStates() throws Exception {
        // 30 copies push each list past a 30-row page; resources grow from rows 0 and 2, giving 64
        // rows on page 1 and 31 on page 6.
        grow("resources", 0, 30);
        grow("resources", 2, 30);
        grow("articles", 0, 30);
        grow("users", 2, 30);
        grow("notices", 0, 30);
        grow("questions", 0, 30);
        bTab("sg001", "Sg@12345");
        // The course list is not paged, so its size and total are both 11.
        checkList(page(0), "courseService/getStudyCourseList", 11, 11);
        checkList(page(1), "resourceService/getResourceList", 30, 64);
        checkList(page(3), "articleService/getArticleByPageForWork", 30, 34);
        checkList(page(4), "userExpertService/getUserExpert", 30, 32);
        checkList(page(5), "noticeService/getNoticeForPortal", 30, 33);
        checkList(page(6), "resourceService/getResourceList", 30, 31);
        checkList(page(7), "questionsService/questions/getQuestionsByPageType", 30, 33);
        // The questionnaire list holds only 2 rows, so no page is added.
        checkList(page(10), "voteService/vote/getList", 2, 2);
    }

    @Test
    public void typeTwoAndExpertListsPageAndShowTheirStates() throws Exception {
        bTab("xy001", "Xy@12345");
        // For xy001, courses come in pages of 10 out of 11 rows.
        checkList(page(0), "courseService/getJdxyCourseList", 10, 11);
        bTab("zj001", "Zj@12345");
        checkList(page(3), "courseService/getExpertZbList", 1, 1);
        checkList(page(4), "courseService/getExpertZbList", 1, 1);
        checkList(page(5), "courseService/getExpertZbList", 2, 2);
    }

    @Test
    public void listScreensPageAndShowTheirStates() throws Exception {
        grow("resources", 0, 30);
        grow("articles", 0, 30);
        grow("exams", 2, 20);
        login("sg001", "Sg@12345");
        // Both screens fetch the same course path, 10 rows per page out of 11.
        checkList(root(start(XCourseActivity.class, new Intent())), "courseService/getCourseList", 10, 11);
        checkList(root(start(XExpertZbActivity.class, new Intent())), "courseService/getCourseList", 10, 11);
        Intent videos = new Intent().putExtra("resType", "video").putExtra("name", "视频");
        checkList(root(start(XResourceActivity.class, new Intent(videos))), "resourceService/getResourceList", 30, 31);
        checkList(root(start(XWebActivity.class, new Intent(videos))), "resourceService/getResourceList", 30, 31);
        checkList(root(start(XNewsActivity.class, new Intent().putExtra("type", "1"))), "articleService/getArticleByPageForWork", 30, 31);
        // The exam table grows by 20 copies to 22 rows, in pages of 20; the "date" extra "3" picks
        // the exam list.
        checkList(root(start(XExamActivity.class, new Intent().putExtra("date", "3"))), "examService/getExamList", 20, 22);
    }

    @Test
    public void examListsShowRefusalTimeoutAndNoExams() throws Exception {
        bTab("sg001", "Sg@12345");
        ExamFragment weekly = (ExamFragment) bTab.get().fragments.get(2);
        page(2);
        // The weekly page first loads the 2 exams of the shared backend.
        waitFor(() -> weekly.examList.length() == 2);
        Backend refusing = new Backend();
        refusing.route("examService/getExamList", (p, id) -> Backend.fail("服务维护中"));
        LMApplication.baseUrl = refusing.url();
        // Pausing and resuming the tab makes the fragment fetch again, now from the refusing
        // server.
        bTab.pause().resume();
        waitFor(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the next fetch can only time out.
        refusing.stop();
        bTab.pause().resume();
        waitFor(() -> "网络连接超时，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        LMApplication.baseUrl = backend.url();
        int[] asked = {0};
        // The first answer puts the string "none" where the list should be. On the second, put
        // with null adds no "list" key. Neither may clear the 2 exams already shown.
        backend.route("examService/getExamList", (p, id) -> Backend.ok("").put("list", asked[0]++ == 0 ? "none" : null));
        bTab.pause().resume();
        settle(() -> asked[0] == 1);
        bTab.pause().resume();
        settle(() -> asked[0] == 2);
        assertEquals(2, weekly.examList.length());
        // An empty array is a real empty list; it shows the imageZwst image and leaves group 0
        // without rows.
        backend.route("examService/getExamList", (p, id) -> Backend.ok("").put("list", new JSONArray()));
        bTab.pause().resume();
        waitFor(() -> weekly.getView().findViewById(R.id.imageZwst).getVisibility() == View.VISIBLE);
        assertEquals(0, weekly.expandList.getExpandableListAdapter().getChildrenCount(0));

        bTab("xs001", "Xs@12345");
        ExamFragment2 term = (ExamFragment2) bTab.get().fragments.get(2);
        // Routed before page 2 is first shown, so xs001's first exam load is refused.
        backend.route("examService/getExamList", (p, id) -> Backend.fail("服务维护中"));
        ShadowToast.reset();
        page(2);
        waitFor(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, term's list has no rows in group 0.
        assertEquals(0, term.mListView.getExpandableListAdapter().getChildrenCount(0));
    }
}
