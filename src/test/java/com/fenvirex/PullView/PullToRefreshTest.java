/*
 * Drives a PullToRefreshListView with synthetic drags and records the mode each onRefresh call
 * reports. The tests cover which pull direction each Mode allows, that a short pull starts
 * nothing, that a pull from the end needs the list scrolled to its end, and that setRefreshing
 * fires once until onRefreshComplete. setUp builds a fresh view and listener for every test, so
 * refresh state never carries between tests.
 */
package com.fenvirex.PullView;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    PullToRefreshListView view;
    /**
     * Filled by the listener in call order; getCurrentMode tells which end each refresh came from.
     */
    List<PullToRefreshBase.Mode> refreshes = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add(refreshView.getCurrentMode());
            }
        });
    }

    /**
     * Sends down, a move to the midpoint, a move to toY, then up, 50 ms apart at a fixed x. A toY
     * greater than fromY is a downward drag, which pulls from the start; a smaller one pulls from
     * the end.
     */
    void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullDirectionSetsCurrentModeAndRefreshes() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        // A 200 px downward drag on the empty list gives PULL_FROM_START.
        drag(100, 300);
        // Ends the first refresh so the next drag can start another.
        view.onRefreshComplete();
        drag(300, 100);
        assertEquals(List.of(PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Mode.PULL_FROM_END), refreshes);
        // A pull shorter than the pull distance starts nothing.
        view.onRefreshComplete();
        drag(100, 130);
        assertEquals(2, refreshes.size());
    }

    @Test
    public void pullsOnlyInDirectionsTheModeAllows() {
        // With PULL_FROM_START an upward drag is ignored, and with PULL_FROM_END a downward one
        // is, so neither adds a refresh.
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(300, 100);
        assertEquals(0, refreshes.size());
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        drag(100, 300);
        assertEquals(0, refreshes.size());
    }

    @Test
    public void pullFromEndNeedsTheListAtItsEndAndStartAtItsTop() {
        List<String> rows = new ArrayList<>();
        // Fifty rows overflow the 400 px height, so after layout the list shows its top but not
        // its end.
        for (int i = 0; i < 50; i++) rows.add("row " + i);
        view.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        view.setMode(PullToRefreshBase.Mode.BOTH);
        // An explicit measure and layout give the list real child positions to judge its ends by.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        drag(100, 300);
        view.onRefreshComplete();
        drag(300, 100);
        // Only the downward pull counts; the upward one is ignored because the list is not at its
        // end.
        assertEquals(List.of(PullToRefreshBase.Mode.PULL_FROM_START), refreshes);
    }

    @Test
    public void setRefreshingFiresOnceUntilComplete() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(300, 100);
        view.onRefreshComplete();
        // As the screens reload page 1: narrow to PULL_FROM_START, then refresh.
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The second call in a row adds nothing, because the view is already refreshing.
        view.setRefreshing(false);
        view.setRefreshing(false);
        // A drag made while the refresh is still running adds nothing either.
        drag(100, 300);
        // The refresh started by setRefreshing reports the narrowed mode, PULL_FROM_START.
        assertEquals(List.of(PullToRefreshBase.Mode.PULL_FROM_END, PullToRefreshBase.Mode.PULL_FROM_START), refreshes);
        view.onRefreshComplete();
        // Once the refresh completes, setRefreshing fires again, which makes three.
        view.setRefreshing(false);
        assertEquals(3, refreshes.size());
    }
}
