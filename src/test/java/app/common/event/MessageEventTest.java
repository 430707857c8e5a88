/*
 * Checks that a MessageEvent posted on the default EventBus reaches a subscriber method of the
 * test itself. The method stores the event in a field, and the assertions read that field after
 * the test unregisters.
 */
package app.common.event;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageEventTest {

    /**
     * Set only by handleEvent. If the event is never delivered it stays null, and the first
     * assertion fails with a NullPointerException.
     */
    private MessageEvent received;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        received = event;
    }

    @Test
    public void postedEventReachesSubscriber() {
        EventBus.getDefault().register(this);
        try {
            // Robolectric runs the test on the main thread, so a MAIN-mode subscriber is called
            // directly from post, before post returns; no looper idling is needed.
            EventBus.getDefault().post(new MessageEvent("2", 7));
        } finally {
            // The default bus is a process-wide singleton, so unregistering in finally keeps it
            // from holding this test instance after the test ends.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("2", received.getType());
        assertEquals(7, received.getPosition());
    }
}
