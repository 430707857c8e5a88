/*
 * Tests the follow screen from sg001's profile tab, with a following tab and a fans tab, each row
 * having a button. Unfollowing passes a confirm dialog and a result dialog, then the row leaves
 * the list. Following a fan back relabels that fan's button, and the new follow appears once the
 * following tab is refreshed. A follow already deleted in the backend is refused, and the list
 * keeps its rows.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;

import com.ixbeto.DTabSpec.PMyFocusActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;

/** 我的关注: who I follow and my fans; unfollow after the confirm dialog, follow a fan back; the lists then change. */
public class MyFocusTest extends ProfileTest {
    /**
     * Makes a fresh row view from the adapter and clicks its button. This relies on the adapter
     * attaching the same listener the shown row has.
     */
    private static void button(AbsListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.tvButtonName).performClick();
    }

    @Test
    public void followsAndFansWithoutATimeStillShow() throws Exception {
        // The list requests get one entry with no time field, and both tabs must still render it.
        backend.route("myApplicationService", (p, id) -> Backend.ok("").put("list", new JSONArray().put(new JSONObject()
                .put("username", "钱专家").put("userId", "1009").put("followUserId", "1009").put("focusFlag", 1))));
        PMyFocusActivity focus = open(dTab("sg001", "Sg@12345"), R.id.dtabFocusLinearLayout, PMyFocusActivity.class);
        assertEquals("钱专家", text(list(tab(focus, 0, "我关注的"), 1), 0, R.id.tv_pmyfens_title));
        assertEquals("已关注", text(list(tab(focus, 1, "我的粉丝"), 1), 0, R.id.tvButtonName));
    }

    @Test
    public void unfollowAndFollowBackChangeTheLists() {
        PMyFocusActivity focus = open(dTab("sg001", "Sg@12345"), R.id.dtabFocusLinearLayout, PMyFocusActivity.class);
        View followTab = tab(focus, 0, "我关注的");
        AbsListView follows = list(followTab, 2);
        assertEquals("钱专家", text(follows, 0, R.id.tv_pmyfens_title));
        assertEquals("取消关注", text(follows, 0, R.id.tvButtonName));
        button(follows, 0);
        assertEquals("是否取消关注？", dialogMessage());
        // The negative button dismisses the confirm without unfollowing, so the button is clicked
        // again to confirm for real.
        press(AlertDialog.BUTTON_NEGATIVE);
        button(follows, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "已取消关注".equals(dialogMessage()));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> follows.getCount() == 1);
        assertEquals("赵专家", text(follows, 0, R.id.tv_pmyfens_title));

        AbsListView fans = list(tab(focus, 1, "我的粉丝"), 2);
        assertEquals("已关注", text(fans, 0, R.id.tvButtonName));
        assertEquals("李学员", text(fans, 1, R.id.tv_pmyfens_title));
        assertEquals("关注他", text(fans, 1, R.id.tvButtonName));
        button(fans, 1);
        waitFor(() -> "关注成功".equals(dialogMessage()));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "已关注".equals(text(fans, 1, R.id.tvButtonName)));
        // A pull with false refreshes from the top, bringing the new follow 李学员 to row 0.
        pull(followTab, false);
        assertEquals("李学员", text(follows, 0, R.id.tv_pmyfens_title));

        // The follow of user 1004 is deleted only in the backend while row 1 still shows it.
        // Confirming the unfollow is refused with a dialog, and the count stays at 2.
        backend.remove("follows", "userId", "1001", "followUserId", "1004");
        button(follows, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "未关注该用户".equals(dialogMessage()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, follows.getCount());
    }
}
