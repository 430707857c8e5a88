/*
 * Robolectric tests drive the teacher's class screen, its student screen, the screen that sets a
 * student's password and the class list fragment of tab "1", all against the backend stub that
 * AppTest provides. Each test logs in as the teacher, builds a screen from the intent its tab
 * carries, waits with waitFor for the asynchronous load, and compares whole lists at once through
 * texts(). texts() flattens every TextView into one '|'-separated string. A screen that a tap
 * starts is built from the shadow's next started intent, so the tap must come before openClass or
 * open reads that intent. Several tests change backend records, a route or the base URL between
 * pause and resume to show what a reload does.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.BTabSpec.BTabSpecActivity;
import com.ixbeto.CTabSpec.CAccountActivity;
import com.ixbeto.CTabSpec.CAlterPasActivity;
import com.ixbeto.CTabSpec.CTabSpecActivity;
import com.ixbeto.DTabSpec.LoginActivity;
import com.ixbeto.DTabSpec.PersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import app.study.ClassListFragment;
import backend.Backend;

/** The teacher's C tab (classes, students, freezing, new passwords) and the class list of the B tab. */
public class CTabTest extends AppTest {
    /** Logs in as the teacher and takes the intent of a tab of the main screen, as the host would. */
    private Intent teacherTab(String tag) {
        TabMainActivity main = login("js001", "Js@12345");
        // The tab spec's shadow keeps the content intent it was given, so an activity built from
        // it gets the extras the tab host would pass.
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag(tag))).getContentAsIntent();
    }

    private ActivityController<CTabSpecActivity> classesScreen() {
        ActivityController<CTabSpecActivity> controller = Robolectric.buildActivity(CTabSpecActivity.class, teacherTab("2")).setup();
        // classList is the loaded JSON array, and this wait needs it to be non-empty, so the
        // helper suits only a teacher with classes; the empty-class test builds its screen itself
        // for that reason.
        waitFor(() -> controller.get().classList.length() > 0);
        return controller;
    }

    /** Taps a row of the class list and opens the student screen that it starts. */
    private CAccountActivity openClass(CTabSpecActivity classes, int row) {
        ListView list = classes.classListView;
        // Rows are looked up as laid-out children, so a row index equals a list position only
        // while the list is scrolled to the top, and getChildAt gives null past the last row.
        list.performItemClick(list.getChildAt(row), row, 0);
        // getNextStartedActivity removes the intent it returns, so each tap is opened once and a
        // later call sees the following start.
        return Robolectric.buildActivity(CAccountActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
    }

    private static View row(CAccountActivity students, int row) {
        return students.listView.getChildAt(row);
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The texts of every TextView under the view, in order, each followed by '|'. */
    private static String texts(View view) {
        // Any TextView subclass, buttons and edit fields included, ends the descent and adds its
        // own text, so a row holding a name view and an account view yields "name|account|".
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup leaves the loop at once and adds the empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String loginRefusal(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A refused login is reported in a dialog, and that dialog's message is what this returns.
        waitFor(() -> dialogMessage() != null);
        return dialogMessage();
    }

    @Test
    public void classesShowTheirStudentCountAndOpenTheirStudents() {
        CTabSpecActivity classes = classesScreen().get();
        // Each class row shows grade and class name followed by its student count.
        assertEquals("初二1班|学生数：2人|初二2班|学生数：1人|", texts(classes.classListView));

        // Row 1 is the second class, whose only student is listed with the row's two actions.
        CAccountActivity students = openClass(classes, 1);
        assertTrue(texts(students.titleView).contains("初二2班|"));
        assertEquals("周同学|账号：xs003|修改密码|冻结账号|", texts(students.listView));

        // The back icon starts the personal centre rather than finishing the screen.
        classes.findViewById(R.id.iv_back_person).performClick();
        assertEquals(PersonActivity.class.getName(), shadowOf(classes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeacherWithoutClassesAndAClassWithoutStudentsShowEmpty() throws Exception {
        // asked counts calls to the replacement route, so the test can wait until exactly one load
        // has been answered before it checks the empty list.
        int[] asked = {0};
        JSONObject teacher = new JSONObject().put("userName", "赵老师");
        // The replacement route answers with a teacher object that has no classList key at all.
        backend.route("teacherService/getTeacher", (p, id) -> {
            asked[0]++;
            return Backend.ok("").put("teacher", teacher);
        });
        ActivityController<CTabSpecActivity> controller = Robolectric.buildActivity(CTabSpecActivity.class, teacherTab("2")).setup();
        settle(() -> asked[0] == 1);
        assertEquals(0, controller.get().classListView.getChildCount());

        // The route's lambda returns this same object, so adding classList here changes the next
        // answer without routing again.
        teacher.put("classList", new JSONArray().put(new JSONObject().put("gradeName", "初二").put("className", "3班")));
        // Pausing and resuming the screen reloads the class list.
        controller.pause().resume();
        waitFor(() -> controller.get().classList.length() == 1);
        assertEquals("初二3班|学生数：0人|", texts(controller.get().classListView));
        CAccountActivity students = openClass(controller.get(), 0);
        assertTrue(texts(students.titleView).contains("初二3班|"));
        assertEquals(0, students.listView.getChildCount());

        BTabSpecActivity tab = Robolectric.buildActivity(BTabSpecActivity.class, teacherTab("1")).setup().get();
        ClassListFragment fragment = (ClassListFragment) tab.tabAdapter.getItem(0);
        waitFor(() -> fragment.classes.length() == 1);
        // The fragment also lists the single class, shown as a group with zero students.
        assertEquals(0, fragment.listView.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void classListIsReloadedOnResumeAndAFailureIsShownInADialog() throws Exception {
        ActivityController<CTabSpecActivity> controller = classesScreen();
        // After the reload the second class shows 0 students, so a frozen student is no longer
        // counted.
        backend.find("users", "id", "1008").put("frozen", true);
        controller.pause().resume();
        waitFor(() -> texts(controller.get().classListView).contains("学生数：0人"));

        // Pointing the base URL at a path the stub does not serve makes the reload fail with HTTP
        // 404, and the dialog reports that status code.
        LMApplication.baseUrl = backend.url() + "gone/";
        controller.pause().resume();
        waitFor(() -> dialogMessage() != null);
        assertEquals("请求失败，服务器异常(404)", dialogMessage());
        // The failed reload leaves the list as the previous load built it, with the second class
        // still at 0.
        assertEquals("初二1班|学生数：2人|初二2班|学生数：0人|", texts(controller.get().classListView));
    }

    @Test
    public void freezingAStudentRemovesTheRowAndStopsTheirLogin() {
        CAccountActivity students = openClass(classesScreen().get(), 0);
        assertEquals("刘同学|账号：xs001|修改密码|冻结账号|孙同学|账号：xs002|修改密码|冻结账号|", texts(students.listView));

        // In each row, the view with id tvAccountName is the one that freezes the student.
        row(students, 0).findViewById(R.id.tvAccountName).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("冻结成功", dialogMessage());
        // The row stays until the success dialog is confirmed; it is removed only after OK.
        assertEquals(2, students.listView.getChildCount());
        clickOk();
        assertEquals("孙同学|账号：xs002|修改密码|冻结账号|", texts(students.listView));

        assertEquals("该账号已被冻结", loginRefusal("xs001", "Xs@12345"));
    }

    @Test
    public void freezeActsOnTheRowShownAndARefusalKeepsIt() throws Exception {
        CAccountActivity students = openClass(classesScreen().get(), 0);
        row(students, 0).findViewById(R.id.tvAccountName).performClick();
        waitFor(() -> dialogMessage() != null);
        clickOk();
        // after the removal the row now first is 孙同学, and its button freezes 孙同学
        row(students, 0).findViewById(R.id.tvAccountName).performClick();
        waitFor(() -> dialogMessage() != null);
        // Student 1007 is the one now shown in row 0, so the backend confirms that the tap froze
        // the row on screen, not the row first loaded there.
        assertTrue(backend.find("users", "id", "1007").optBoolean("frozen"));
        clickOk();
        assertEquals("", texts(students.listView));

        // a student frozen elsewhere meanwhile: the server refuses, the toast says so and the row stays
        CAccountActivity again = openClass(classesScreen().get(), 1);
        // The student is frozen on the backend after the list has loaded, so the screen still
        // shows them.
        backend.find("users", "id", "1008").put("frozen", true);
        row(again, 0).findViewById(R.id.tvAccountName).performClick();
        waitFor(() -> "该账号已被冻结".equals(ShadowToast.getTextOfLatestToast()));
        // The refused freeze leaves the row in place.
        assertEquals("周同学|账号：xs003|修改密码|冻结账号|", texts(again.listView));
    }

    @Test
    public void teacherSetsAStudentsNewPassword() {
        CAccountActivity students = openClass(classesScreen().get(), 0);
        // In each row, the view with id tvButtonName opens the password screen for that row's
        // student.
        row(students, 1).findViewById(R.id.tvButtonName).performClick();
        CAlterPasActivity alter = Robolectric.buildActivity(CAlterPasActivity.class,
                shadowOf(students).getNextStartedActivity()).setup().get();
        assertEquals("孙同学", alter.nickNameView.getText().toString());

        // Seven characters are refused on the client with a toast; eight characters are sent.
        alter.passwordInput.setText("Ab@1234");
        alter.submitView.performClick();
        assertEquals("新密码不能少于8位!", ShadowToast.getTextOfLatestToast());
        alter.passwordInput.setText("Ab@12345");
        alter.submitView.performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("修改成功", dialogMessage());
        clickOk();
        // Confirming the success dialog finishes the screen.
        assertTrue(alter.isFinishing());

        // The student can then sign in with the new password, and the session uid is theirs.
        login("xs002", "Ab@12345");
        assertEquals("1007", LMApplication.getUid());
    }

    @Test
    public void passwordLengthCountsTheTrimmedTextAndAServerRefusalKeepsTheScreen() {
        // The intent is built by hand with the extras data and userId, without going through the
        // student list.
        Intent intent = new Intent().putExtra("data", "孙同学").putExtra("userId", "1007");
        login("js001", "Js@12345");
        CAlterPasActivity alter = Robolectric.buildActivity(CAlterPasActivity.class, intent).setup().get();
        // An empty field is refused before the length is checked.
        alter.submitView.performClick();
        assertEquals("新密码不能为空!", ShadowToast.getTextOfLatestToast());

        // the length counts the trimmed text that is sent
        alter.passwordInput.setText("  abc   ");
        alter.submitView.performClick();
        // "  abc   " is eight characters as typed but three after trimming, so it is refused.
        assertEquals("新密码不能少于8位!", ShadowToast.getTextOfLatestToast());
        // Once the user is deleted the request is refused, the toast shows the reason, and the
        // screen stays open.
        backend.remove("users", "id", "1007");
        alter.passwordInput.setText("abcdefgh");
        alter.submitView.performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alter.isFinishing());
    }

    @Test
    public void classListFragmentExpandsTheClassesToTheirStudentsAndCredits() {
        BTabSpecActivity tab = Robolectric.buildActivity(BTabSpecActivity.class, teacherTab("1")).setup().get();
        ClassListFragment fragment = (ClassListFragment) tab.tabAdapter.getItem(0);
        // Both of the teacher's classes are loaded before the list is read.
        waitFor(() -> fragment.classes.length() == 2);
        ExpandableListView list = fragment.listView;
        // Groups start expanded, so their student rows are laid out without a tap.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Each student row reads rank, name, total and the three parts, and each total is the sum
        // of its parts: 30+40+15 = 85 and 20+12+10 = 42.
        assertTrue(texts(list).startsWith("初二1班|1|刘同学|总学分：85|课程学分:30分  考试学分:40分  资源学分:15分|"
                + "2|孙同学|总学分：42|课程学分:20分  考试学分:12分  资源学分:10分|初二2班|"));
        // Position 0 is the first group header, so children 1 and 2 are the first- and
        // second-ranked students, and each gets a different badge image.
        assertEquals(R.mipmap.wancheng2x, badge(list.getChildAt(1)));
        assertEquals(R.mipmap.wancheng3x, badge(list.getChildAt(2)));
    }

    private static int badge(View row) {
        // Reads the resource id that the icon's background drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_pmyfens_icon)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void classListFragmentWithoutClassesSaysSo() throws Exception {
        // With an empty classes table, the fragment shows its reminder text once loading has
        // finished, instead of an empty list.
        backend.db.put("classes", new JSONArray());
        BTabSpecActivity tab = Robolectric.buildActivity(BTabSpecActivity.class, teacherTab("1")).setup().get();
        ClassListFragment fragment = (ClassListFragment) tab.tabAdapter.getItem(0);
        waitFor(() -> !fragment.reminderView.loading);
        assertEquals("暂无数据", fragment.reminderView.nameText.getText().toString());
        assertEquals(View.VISIBLE, fragment.reminderView.getVisibility());
    }
}
