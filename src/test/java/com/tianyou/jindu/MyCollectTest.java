/*
 * Opens the favourites screen from sg001's profile tab and walks its six tabs in order; each holds
 * one row. Each row's name is checked and the row is clicked. The page URL it opens is compared,
 * except for the last kind, whose click must start nothing. Each entry of the table holds the tab
 * title, the expected row name and the URL tail after infoAPP/, with null meaning no page.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;

import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.DTabSpec.PMyCollectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 我的收藏: one tab a kind of favourite, each row opening its page. */
public class MyCollectTest extends ProfileTest {
    @Test
    public void favouritesByKindOpenTheirPages() {
        PMyCollectActivity collect = open(dTab("sg001", "Sg@12345"), R.id.dtabCollectLinearLayout, PMyCollectActivity.class);
        String[][] tabs = {
                {"课程", "禁毒知识第一讲", "play_course_new.html?userId=1001&kpointId=kp1&type=1"},
                {"试题", "冰毒的主要成分是什么？", "st_info.html?id=st1&userId=1001"},
                {"文章", "警惕新型毒品伪装", "zx_info.html?id=a1&userId=1001"},
                {"资源", "禁毒宣传片", "ziyuan.html?userId=1001&resourceId=r1"},
                {"考试", "第1周每周一答", "ks_info.html?id=e1&userId=1001"},
                {"机构", "银川市戒毒所", null}};
        for (int i = 0; i < tabs.length; i++) {
            AbsListView list = list(tab(collect, i, tabs[i][0]), 1);
            assertEquals(1, list.getCount());
            assertEquals(tabs[i][1], text(list, 0, R.id.tv_xcourse_courseName));
            if (tabs[i][2] == null) {
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                // The kind with a null URL tail is still clicked, and no activity may be started.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } else {
                // Course and resource rows (indexes 0 and 3) open CWebViewActivity; every other
                // kind opens AWebViewActivity.
                Class<?> page = i == 0 || i == 3 ? CWebViewActivity.class : AWebViewActivity.class;
                assertEquals(backend.url() + "infoAPP/" + tabs[i][2], openRow(list, 0, page));
            }
        }
    }
}
