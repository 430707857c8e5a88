/*
 * Checks the course screens the profile tab opens for each kind of user. Student xs001 gets a
 * plain list. sg001 and xy001 get tabs for on-demand, live and all courses, and xy001's on-demand
 * list is paged. Expert zj001 sees own lives and uploads. Rows are matched on name, progress or
 * duration text, and on the player URL their click opens, which carries the uid of the login.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;

import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.ixbeto.DTabSpec.PGarsaViaActivity;
import com.ixbeto.DTabSpec.PMyCourseActivity;
import com.ixbeto.DTabSpec.PSgXyCourseActivity;

import org.junit.Test;

/** 我的课程: the student's courses with progress, the tabs of types 1 and 2, and the expert's lives and uploads. */
public class MyCoursesTest extends ProfileTest {
    @Test
    public void studentCoursesShowProgressAndOpenThePlayer() {
        PMyCourseActivity courses = open(dTab("xs001", "Xs@12345"), R.id.dtabCoueseLinearLayout6, PMyCourseActivity.class);
        AbsListView list = list(courses.getWindow().getDecorView(), 1);
        assertEquals("识别新型毒品", text(list, 0, R.id.tv_xcourse_courseName));
        // The student row uses a plain colon while sg001's on-demand row uses a full-width colon;
        // each is matched exactly as shown.
        assertEquals("完成度:22%", text(list, 0, R.id.tv_xcourse_pro));
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1006&kpointId=kp3",
                openRow(list, 0, CWebViewActivity.class));
    }

    @Test
    public void courseTabsListStudiedAndLiveCourses() {
        PSgXyCourseActivity courses = open(dTab("sg001", "Sg@12345"), R.id.dtabCourseLinearLayout, PSgXyCourseActivity.class);
        AbsListView onDemand = list(tab(courses, 0, "点播课程"), 1);
        assertEquals("完成度：100%", text(onDemand, 0, R.id.tv_xcourse_pro));
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1001&kpointId=kp1",
                openRow(onDemand, 0, CWebViewNewActivity.class));
        AbsListView live = list(tab(courses, 1, "直播课程"), 1);
        assertEquals("社区戒毒实务（直播中）", text(live, 0, R.id.tv_xcourse_courseName));
        // The all-courses tab must hold exactly as many rows as the on-demand tab.
        assertEquals(onDemand.getCount(), list(tab(courses, 2, "全部课程"), 1).getCount());
    }

    @Test
    public void addictCoursesArePaged() {
        PSgXyCourseActivity courses = open(dTab("xy001", "Xy@12345"), R.id.dtabCourseLinearLayout2, PSgXyCourseActivity.class);
        View onDemand = tab(courses, 0, "点播课程");
        // The first page shows 10 courses. A pull with true loads the next page, which adds one
        // more, for 11.
        AbsListView list = list(onDemand, 10);
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1002&kpointId=kp1", openRow(list, 0, CWebViewNewActivity.class));
        pull(onDemand, true);
        assertEquals(11, list.getCount());
    }

    @Test
    public void expertCoursesListOwnLivesAndUploads() {
        PGarsaViaActivity courses = open(dTab("zj001", "Zj@12345"), R.id.dtabCourseLinearLayout4, PGarsaViaActivity.class);
        AbsListView lives = list(tab(courses, 0, "我的直播"), 1);
        assertEquals(1, lives.getCount());
        // Matched exactly as shown, with its unpadded minute and second parts.
        assertEquals("时长:01:0:0", text(lives, 0, R.id.tv_xcourse_time));
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1004&kpointId=lv3", openRow(lives, 0, CWebViewActivity.class));
        View uploads = tab(courses, 1, "我的上传");
        // The uploads tab holds 2 rows, and its first row opens its own kpointId kp10 rather than
        // a live one.
        AbsListView list = list(uploads, 2);
        assertEquals("社工帮扶实务", text(list, 0, R.id.tv_xcourse_courseName));
        assertEquals(backend.url() + "infoAPP/play_course_new.html?userId=1004&kpointId=kp10", openRow(list, 0, CWebViewActivity.class));
    }
}
