/*
 * Checks that an OptionsPicker with three linked wheels refills the later wheels as earlier ones
 * turn and hands the final indexes to the select listener on submit. The data is a tree: top items
 * A and B, the second-level lists under each, and the third-level lists under those. Each turn is
 * simulated with raw touch events on a WheelView.
 */
package app.common.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvirex.Pickerview.lib.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsPickerTest {

    /**
     * Wraps the items in a mutable ArrayList, because setPicker takes ArrayLists and List.of alone
     * is immutable.
     */
    static ArrayList<String> list(String... items) {
        return new ArrayList<>(List.of(items));
    }

    /**
     * Drags upward by exactly one item height over 100 ms (down, move, up), which the test relies
     * on to move the wheel forward one item.
     */
    static void turnOneItem(WheelView wheel) {
        long t = SystemClock.uptimeMillis();
        float y = 200, up = y - wheel.getItemHeight();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, up, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, up, 0));
    }

    @Test
    public void turningLinkedWheelsAndSubmittingReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous listener can write into it. It starts at 0,0,0, the same as
        // the initial selection, so only the final 1,1,1 shows that the wheels really turned.
        final int[] chosen = new int[3];
        OptionsPicker picker = new OptionsPicker.OptionsPickerBuilder(activity, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                chosen[0] = options1;
                chosen[1] = options2;
                chosen[2] = options3;
            }
        }).setSelectedIndexes(0, 0, 0).build();
        ArrayList<ArrayList<String>> cities = new ArrayList<>(List.of(list("A1"), list("B1", "B2")));
        ArrayList<ArrayList<ArrayList<String>>> counties = new ArrayList<>(List.of(
                new ArrayList<>(List.of(list("A1a"))),
                new ArrayList<>(List.of(list("B1a"), list("B2a", "B2b")))));
        picker.setPicker(list("A", "B"), cities, counties);
        picker.show(true);

        turnOneItem(picker.wheels[0]);
        // After the first wheel moves to B, the second wheel must hold B's two entries, which
        // proves the wheels are linked.
        assertEquals(List.of("B1", "B2"), picker.wheels[1].items);
        turnOneItem(picker.wheels[1]);
        // The third wheel now holds the two entries under B2, so one turn reaches index 1.
        turnOneItem(picker.wheels[2]);
        // The listener receives the indexes only when submit is clicked.
        picker.submitView.performClick();
        assertEquals("1,1,1", chosen[0] + "," + chosen[1] + "," + chosen[2]);
    }
}
