/*
 * Drives the guest book screens against a Backend, starting from the same login through dTab and
 * reaching each screen with open and a layout id on that tab. The first test fills the
 * leave-a-message form one field at a time and checks the toast each step gives. It then reads the
 * reply state of rows in my messages and opens two of them, one whose reply request is rerouted to
 * answer empty. The second test covers the server refusing a blank title, and the list's reminder
 * when the backend is stopped and then replaced.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.ixbeto.DTabSpec.WdlyActivity;
import com.ixbeto.DTabSpec.WdlyxqActivity;
import com.ixbeto.DTabSpec.WylyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 我要留言 / 我的留言: a message left shows in my messages with its reply state, and opens with its reply. */
public class GuestBookTest extends ProfileTest {
    @Test
    public void leftMessageShowsInMyMessagesAndOpensWithItsReply() {
        DTabSpecActivity dTab = dTab("sg001", "Sg@12345");
        WylyActivity form = open(dTab, R.id.wylyLinearLayout1, WylyActivity.class);
        // With both fields empty the content toast shows first, so content is checked before
        // title.
        form.findViewById(R.id.tv_wyly_save).performClick();
        assertEquals("请填写留言内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.wylyEditText)).setText("考试成绩什么时候公布？");
        form.findViewById(R.id.tv_wyly_save).performClick();
        assertEquals("请填写留言标题！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.lytitleEditText)).setText("成绩查询");
        // The valid save runs inside starts with DTabSpecActivity, so saving is expected to lead
        // back to the tab screen.
        starts(DTabSpecActivity.class, () -> form.findViewById(R.id.tv_wyly_save).performClick());
        assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());

        WdlyActivity messages = open(dTab, R.id.wdlyLinearLayout1, WdlyActivity.class);
        // The message just left is expected at row 0, the top of the list.
        AbsListView list = list(messages.getWindow().getDecorView(), 3);
        assertEquals("成绩查询", text(list, 0, R.id.tv_pmyquestion_title));
        assertEquals("未回复", text(list, 0, R.id.tv_pmyquestion_num));
        // Row 2 is a message the backend already holds with a reply, so both reply states are seen
        // in one list.
        assertEquals("已回复", text(list, 2, R.id.tv_pmyquestion_num));
        // The detail screen is built from the intent that tapping row 2 starts.
        WdlyxqActivity message = Robolectric.buildActivity(WdlyxqActivity.class, clickRow(list, 2, WdlyxqActivity.class)).setup().get();
        TextView reply = message.findViewById(R.id.replyContentTextView);
        // The reply text arrives after the screen is set up, so it is compared only once it is
        // non-empty.
        waitFor(() -> reply.getText().length() > 0);
        assertEquals("每天凌晨更新。", reply.getText().toString());
        assertEquals("咨询学分", ((TextView) message.findViewById(R.id.liuyanTitleText)).getText().toString());

        // A one-element array lets the lambda below count calls, since a captured local must be
        // effectively final.
        int[] asked = {0};
        // The new message at row 0 has no reply, and this route makes the detail request answer
        // with an empty body while counting each request.
        backend.route("msgService/getMessagesById", (p, id) -> {
            asked[0]++;
            return Backend.ok("");
        });
        WdlyxqActivity empty = Robolectric.buildActivity(WdlyxqActivity.class, clickRow(list, 0, WdlyxqActivity.class)).setup().get();
        // Waiting until exactly one request was made keeps the empty check below from running
        // before the answer came.
        settle(() -> asked[0] == 1);
        assertEquals("", ((TextView) empty.findViewById(R.id.replyContentTextView)).getText().toString());
    }

    @Test
    public void serverRefusalAndOutageAreShown() throws Exception {
        DTabSpecActivity dTab = dTab("sg001", "Sg@12345");
        WylyActivity form = open(dTab, R.id.wylyLinearLayout1, WylyActivity.class);
        ((EditText) form.findViewById(R.id.wylyEditText)).setText("内容");
        ((EditText) form.findViewById(R.id.lytitleEditText)).setText("  ");
        form.findViewById(R.id.tv_wyly_save).performClick();
        waitFor(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal no screen is started and the form stays open.
        assertNull(shadowOf(form).getNextStartedActivity());

        // With the backend stopped, the list request fails and the reminder reaches state 3 with
        // the timeout text.
        backend.stop();
        WdlyActivity messages = open(dTab, R.id.wdlyLinearLayout1, WdlyActivity.class);
        FriendlyReminderView reminder = messages.findViewById(R.id.friendlyReminderView);
        waitFor(() -> reminder.state == 3);
        assertEquals("网络连接超时，请稍后重试", reminder.nameText.getText().toString());
        // baseUrl must point at the new Backend before the reminder is tapped, or the retry would
        // go to the stopped one.
        backend = new Backend();
        LMApplication.baseUrl = backend.url();
        reminder.performClick();
        // The retry fills the list from the new backend and the reminder is hidden.
        list(messages.getWindow().getDecorView(), 2);
        assertEquals(View.GONE, reminder.getVisibility());
    }
}
