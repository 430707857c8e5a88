/*
 * Checks how FriendlyReminderView reports states to its listener: clicks are ignored while it is
 * loading, and a click after an overtime or failure state reports a new state. The reported states
 * are recorded in order and compared at the end. Finally the test checks that hide makes the view
 * GONE.
 */
package com.fenvirex.FriendlyReminderView;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendlyReminderViewTest {

    @Test
    public void clickRetriesInTheShownStateOnlyWhenNotLoading() {
        // Built with a null attribute set, with no layout XML involved.
        FriendlyReminderView view = new FriendlyReminderView(RuntimeEnvironment.getApplication(), null);
        final List<Integer> states = new ArrayList<>();
        view.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        // Setting the listener starts the first load; a click while loading does nothing.
        view.performClick();
        view.setFriendlyReminderStateOvertime("超时");
        // The overtime text passed in is the text the view shows.
        assertEquals("超时", view.nameText.getText().toString());
        view.performClick();
        view.setFriendlyReminderStateFailure("暂无数据");
        view.performClick();
        // There are three entries: one from the first load started by setting the listener, then
        // one for each click after the overtime and failure states. The click made while loading
        // adds none.
        assertEquals(List.of(2, 3, 2), states);
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
    }
}
