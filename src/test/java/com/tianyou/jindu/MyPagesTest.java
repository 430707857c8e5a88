/*
 * Exercises several pages of the profile tab. The expert's literature grid passes its page through
 * intent extras and reports no more data on a second page. An empty message history shows the
 * reminder view. A full message history is paged 10 at a time. The study-report list opens report
 * pages. The credit pages load a web page or close from the title bar.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.ixbeto.DTabSpec.PMyScoreActivity;
import com.ixbeto.DTabSpec.PMyStudyActivity;
import com.ixbeto.DTabSpec.PScoreActivity;
import com.ixbeto.DTabSpec.XZjwxActivity;
import com.ixbeto.ETabSpec.MessageHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 我的文献, 全部消息, 学习报表, 我的学分 and 学分: lists to their pages, and the credit pages. */
public class MyPagesTest extends ProfileTest {
    @Test
    public void expertLiteratureOpensItsPageAndEmptyMessagesSaySo() {
        DTabSpecActivity dTab = dTab("zj001", "Zj@12345");
        XZjwxActivity literature = open(dTab, R.id.myArticleLinearLayout4, XZjwxActivity.class);
        assertEquals("我的文献", ((LMTitleView) literature.findViewById(R.id.lMTitleView)).titleTextView.getText().toString());
        AbsListView grid = list(literature.getWindow().getDecorView(), 1);
        assertEquals("成瘾研究文献", text(grid, 0, R.id.tv_xhelp_name));
        Intent page = clickRow(grid, 0, CWebViewActivity.class);
        // The page URL travels in the "date" extra together with type "flash", so the test reads
        // the intent instead of building the web screen.
        assertEquals(backend.url() + "infoAPP/ziyuan.html?userId=1004&resourceId=r5", page.getStringExtra("date"));
        assertEquals("flash", page.getStringExtra("type"));
        pull(literature.getWindow().getDecorView(), true);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getCount());

        MessageHistoryActivity messages = open(dTab, R.id.myMessageLinearLayout4, MessageHistoryActivity.class);
        FriendlyReminderView reminder = messages.findViewById(R.id.friendlyReminderView);
        // The reminder reaches state 2 only after the empty answer arrives; only then is its
        // visibility and text checked.
        waitFor(() -> reminder.state == 2);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        assertEquals("暂无数据", reminder.nameText.getText().toString());
    }

    @Test
    public void allMessagesArePagedAndOpenTheirPage() throws Exception {
        // Ten extra messages for user 1001 fill the first page of 10. One pull adds the single
        // remaining message, an unread one, at row 10, and a further pull reports no more data
        // with the count held at 11.
        for (int i = 0; i < 10; i++) {
            backend.add("msgs", new JSONObject().put("id", "n" + i).put("userId", "1001").put("appType", "626").put("status", "1")
                    .put("title", "通知" + i).put("sendTime", "2024-06-01 08:00").put("sender", "禁毒办").put("time", 1717200000000L + i));
        }
        MessageHistoryActivity messages = open(dTab("sg001", "Sg@12345"), R.id.myMessageLinearLayout, MessageHistoryActivity.class);
        AbsListView list = list(messages.getWindow().getDecorView(), 10);
        assertEquals("【已读】", text(list, 0, R.id.tvXmsgType));
        pull(messages.getWindow().getDecorView(), true);
        assertEquals(11, list.getCount());
        assertEquals("【未读】", text(list, 10, R.id.tvXmsgType));
        assertEquals("学期考试即将开始", text(list, 10, R.id.tv_xnotice_title));
        assertEquals(backend.url() + "infoAPP/msg_info.html?id=ms3&userId=1001&appType=626", openRow(list, 10, AWebViewActivity.class));
        pull(messages.getWindow().getDecorView(), true);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, list.getCount());
    }

    @Test
    public void studyReportAndCreditPages() {
        // The login sets the uid, because these screens are built directly and not opened through
        // the profile tab.
        login("sg001", "Sg@12345");
        PMyStudyActivity reports = Robolectric.buildActivity(PMyStudyActivity.class).setup().get();
        AbsListView list = list(reports.getWindow().getDecorView(), 2);
        assertEquals("5月学习报表", text(list, 0, R.id.tv_pmyquestion_title));
        // This report URL is not built from backend.url(), unlike the other pages here.
        assertEquals("https://www.portal.example/infoAPP/bk_info.html?id=rp1", openRow(list, 0, BWebViewActivity.class));

        PMyScoreActivity credit = Robolectric.buildActivity(PMyScoreActivity.class).setup().get();
        // The credit page loads dh.html with the uid into its web view during setup.
        assertEquals(backend.url() + "infoAPP/dh.html?userId=1001",
                shadowOf((WebView) credit.findViewById(R.id.atab_webview)).getLastLoadedUrl());
        PScoreActivity score = Robolectric.buildActivity(PScoreActivity.class).setup().get();
        ((LMTitleView) score.findViewById(R.id.lMTitleView)).leftRelativeLayout.performClick();
        assertTrue(score.isFinishing());
    }
}
