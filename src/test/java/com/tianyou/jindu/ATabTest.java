/*
 * End-to-end checks of tab A against the local backend. Each test either logs in or builds the
 * main shell for a user type and id, then opens tab "0" and reads the screen once its asynchronous
 * loads have landed. The tests cover the credit totals and task rows, how task buttons react to
 * counts and user type, a task answer without a list, and the course list an expert sees. Sub-tab
 * requests are observed by registering a SubTabs subscriber on the default EventBus around the
 * clicks. Screens started by buttons are read from Robolectric's queue of started activities.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.ATabSpecActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.XExpertZbActivity;
import com.ixbeto.DTabSpec.PersonActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.common.event.MessageEvent;
import backend.Backend;

/** Tab A: the credits and tasks of the day; for the expert, the course list. */
public class ATabTest extends AppTest {
    /** The B sub-tabs the shell is told to open. */
    public static class SubTabs {
        /**
         * Positions in posting order, so a test can assert the exact sequence of sub-tabs
         * requested.
         */
        public final List<Integer> opened = new ArrayList<>();

        /**
         * Without a thread mode the subscriber runs on the posting thread, so clicks made on the
         * main thread fill the list before performClick returns.
         */
        @Subscribe
        public void on(MessageEvent event) {
            opened.add(event.getPosition());
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Rows come from an asynchronous load, so this waits until the list has more than index
     * children. A row that never appears fails through waitFor's ten-second timeout.
     */
    static View row(ATabSpecActivity tab, int index) {
        waitFor(() -> tab.listView.getChildCount() > index);
        return tab.listView.getChildAt(index);
    }

    /**
     * Takes the next intent from the activity's queue of started activities, so each call consumes
     * one; it returns null when none is left.
     */
    static Intent started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void creditsAndTasksShowAndTheirButtonsLeadOn() throws Exception {
        TabMainActivity main = login("sg001", "Sg@12345");
        ActivityController<ATabSpecActivity> controller = MainShellTest.openTab(main, "0", ATabSpecActivity.class);
        ATabSpecActivity tab = controller.get();
        // Waits for the day's credit to show, then joins the other totals with spaces and compares
        // them in one assertion.
        waitFor(() -> tab.tvScore.getText().toString().equals("2学分"));
        assertEquals("本月应得/已得 20/35分 本月评价：良好 100分 120分", tab.sumScoreTextView.getText() + " " + tab.tvSumScore.getText()
                + " " + tab.pjqkTextView.getText() + " " + tab.aTextView.getText() + " " + tab.bTextView.getText());

        // Row 1 is the video task; its name, progress and button texts are joined and compared at
        // once.
        View video = row(tab, 1);
        assertEquals("观看视频 已完成1分/上限2分 去学习", text(video, R.id.tvTaskName) + " "
                + text(video, R.id.tvCompleteCount) + " " + text(video, R.id.tvButtonName));
        SubTabs subTabs = new SubTabs();
        // Registered only around the click, and unregistered in finally, so the default bus keeps
        // no stale subscriber if the click throws.
        EventBus.getDefault().register(subTabs);
        try {
            video.findViewById(R.id.tvButtonName).performClick();
        } finally {
            EventBus.getDefault().unregister(subTabs);
        }
        // Clicking the video task switches the shell to tab "1" and posts sub-tab 0.
        assertEquals("1", main.getTabHost().getCurrentTabTag());
        assertEquals(List.of(0), subTabs.opened);

        // Row 4's button starts a screen whose "date" extra holds the page URL with the user id,
        // and whose "name" extra holds its title.
        row(tab, 4).findViewById(R.id.tvButtonName).performClick();
        Intent game = started(tab);
        assertEquals(backend.url() + "infoAPP/examGame.html?userId=1001 闯关", game.getStringExtra("date") + " " + game.getStringExtra("name"));
        tab.findViewById(R.id.zAtabRelativeLayout).performClick();
        // The rules screen is built from the intent the tab started, and the URL it loads into its
        // WebView is checked.
        AWebViewActivity rules = Robolectric.buildActivity(AWebViewActivity.class, started(tab)).setup().get();
        assertEquals(backend.url() + "infoAPP/jf_info.html?userId=1001&userType=1", shadowOf(rules.webView).getLastLoadedUrl());
        tab.findViewById(R.id.iv_back_person).performClick();
        assertEquals(PersonActivity.class.getName(), started(tab).getComponent().getClassName());

        // Changing the backend record, then pausing and resuming, shows that the tab reloads its
        // credits on resume.
        backend.find("credits", "userId", "1001").put("todayCredit", "5");
        controller.pause().resume();
        waitFor(() -> tab.tvScore.getText().toString().equals("5学分"));
    }

    @Test
    public void studentsSeeTheirTotalAgainstTheFullCreditAndNoEvaluation() {
        TabMainActivity main = MainShellTest.shellOf("6", "1006");
        ATabSpecActivity tab = MainShellTest.openTab(main, "0", ATabSpecActivity.class).get();
        waitFor(() -> tab.tvSumScore.getText().toString().equals("85"));
        assertEquals("学习总学分(满分:100)", tab.sumScoreTextView.getText().toString());
        assertEquals(View.GONE, tab.pjqkTextView.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.newAddLinearLayout).getVisibility());
        // INVISIBLE rather than GONE: this block keeps its space in the layout.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.xuefenLinearLayout).getVisibility());
    }

    @Test
    public void taskButtonsFollowTheCountsAndOpenTheirSubTab() throws Exception {
        // Eight tasks, one per credit source, replace the backend's task list. Their order fixes
        // the row indexes used below: row 0 is weekExam and row 7 is uploadTeachPlan.
        String[] sources = {"weekExam", "readArticle", "questionsResource", "likeBlog", "ideaCredit", "login", "examBattle", "uploadTeachPlan"};
        JSONArray tasks = new JSONArray();
        for (String source : sources) {
            // A goal of 2.5 against progress of 1.5 keeps the decimals: the bar shows them scaled
            // by ten, as max 25 and progress 15.
            tasks.put(new JSONObject().put("taskName", source).put("creditUnit", "次").put("goalCount", "2.5")
                    .put("creditSource", source).put("buttonName", "去完成").put("userTypes", "2"));
            // login and examBattle get the full 2.5 and so count as complete; every other source
            // stays at 1.5.
            backend.add("taskProgress", new JSONObject().put("userId", "1002").put("creditSource", source)
                    .put("completeCount", source.equals("examBattle") || source.equals("login") ? "2.5" : "1.5"));
        }
        backend.db.put("tasks", tasks);
        TabMainActivity main = MainShellTest.shellOf("2", "1002");
        ATabSpecActivity tab = MainShellTest.openTab(main, "0", ATabSpecActivity.class).get();

        ProgressBar progress = row(tab, 0).findViewById(R.id.view_probar);
        assertEquals("25 15", progress.getMax() + " " + progress.getProgress());
        // Row 5 is login: it is complete, so its button shows the done text, is disabled, and its
        // bar is full.
        TextView login = row(tab, 5).findViewById(R.id.tvButtonName);
        assertEquals("已完成", login.getText().toString());
        ProgressBar done = row(tab, 5).findViewById(R.id.view_probar);
        assertEquals(done.getMax(), done.getProgress());
        assertFalse(login.isEnabled());
        // Row 6 is examBattle: although complete, its button keeps a label of its own instead of
        // the done text.
        TextView battle = row(tab, 6).findViewById(R.id.tvButtonName);
        assertEquals("继续对战", battle.getText().toString());

        SubTabs subTabs = new SubTabs();
        EventBus.getDefault().register(subTabs);
        try {
            // Clicks rows 0 to 4 in order; each click posts one sub-tab position.
            for (int i = 0; i < 5; i++) row(tab, i).findViewById(R.id.tvButtonName).performClick();
            // Row 7, the teaching-plan upload, only shows a toast and posts nothing.
            row(tab, 7).findViewById(R.id.tvButtonName).performClick();
            assertEquals("手机端不能上传教案,需在电脑端上传", ShadowToast.getTextOfLatestToast());
            // After switching to user type "1", row 4 (ideaCredit) posts 9 instead of the 6 it
            // posted before, so the target depends on user type.
            LMApplication.setUType("1");
            row(tab, 4).findViewById(R.id.tvButtonName).performClick();
        } finally {
            EventBus.getDefault().unregister(subTabs);
        }
        assertEquals(List.of(2, 3, 7, 6, 6, 9), subTabs.opened);
        // examBattle's button, clicked after unregistering, starts a page whose URL carries the
        // user id.
        battle.performClick();
        assertEquals(backend.url() + "srdz/main.html?userId=1002", started(tab).getStringExtra("date"));
    }

    @Test
    public void aTaskAnswerWithoutAListLeavesTheListEmpty() {
        int[] asked = {0};
        // Replaces the task route with an answer that has no task list, and counts calls so the
        // test knows when the request was made.
        backend.route("taskUserService/getUserTask/", (p, id) -> {
            asked[0]++;
            return Backend.ok("");
        });
        TabMainActivity main = MainShellTest.shellOf("1", "1001");
        ATabSpecActivity tab = MainShellTest.openTab(main, "0", ATabSpecActivity.class).get();
        // No view change marks an answer without a list as handled, so settle waits for the
        // request and then half a second more.
        settle(() -> asked[0] == 1);
        assertEquals(0, tab.listView.getChildCount());
    }

    @Test
    public void expertATabListsAndPagesCoursesAndOpensOne() throws Exception {
        // Ten courses fill the first page; a pull from the end must load more, as the count
        // growing from 10 to 14 shows.
        for (int i = 0; i < 10; i++) {
            backend.add("courses", new JSONObject().put("kpointId", "px" + i).put("name", "公开课" + i)
                    .put("playTime", 3725).put("credit", "1").put("imgUrl", "").put("scope", "public"));
        }
        TabMainActivity main = login("zj001", "Zj@12345");
        XExpertZbActivity courses = MainShellTest.openTab(main, "0", XExpertZbActivity.class).get();
        waitFor(() -> courses.courses.length() == 10);
        // Narrowing to PULL_FROM_END before setRefreshing makes the refresh load the next page
        // instead of reloading page 1.
        courses.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        courses.listView.setRefreshing(false);
        waitFor(() -> courses.courses.length() == 14);
        // Row 0 is built straight from the adapter. Its time shows hours padded and seconds not,
        // as in 00:21:0.
        View first = courses.adapter.getView(0, null, courses.listView.getRefreshableView());
        assertEquals("禁毒知识第一讲 时长:00:21:0 学分:2", text(first, R.id.tv_xcourse_courseName) + " "
                + text(first, R.id.tv_xcourse_time) + " " + text(first, R.id.tv_xcourse_person));

        // An item click on position 0 starts a web screen whose URL carries the expert's user id
        // and the course's kpointId.
        courses.listView.getRefreshableView().performItemClick(first, 0, 0);
        Intent play = started(courses);
        assertEquals(CWebViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1004&kpointId=kp1", play.getStringExtra("date"));
    }
}
