package cn.dradaria.fitapp.utils;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * EventCenter carries the socket relay (events 7 and 8) and HomeActivity's listener; a removed
 * listener must hear nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    private final List<Object> heard = new ArrayList<>();
    private final EventListener listener = (event, args) -> heard.add(event + ":" + args[0]);

    @After
    public void tearDown() {
        EventCenter.removeListener(listener);
    }

    @Test
    public void listenerHearsItsEventsUntilRemoved() {
        EventCenter.addListenerForEvents(listener, 7, 16);
        EventCenter.dispatchEvent(7, "request");
        EventCenter.dispatchEvent(8, "reply");
        EventCenter.dispatchEvent(16, "space");
        assertEquals(2, heard.size());
        assertEquals("7:request", heard.get(0));

        EventCenter.removeListener(listener);
        EventCenter.dispatchEvent(7, "again");
        EventCenter.dispatchEvent(16, "again");
        assertEquals(2, heard.size());
    }

    /** HomeActivity's event-16 listener removes itself while it handles the event. */
    @Test
    public void listenerLeavingDuringDispatchKeepsTheEventForTheNext() {
        EventListener leaving = new EventListener() {
            @Override
            public void onEvent(int event, Object... args) {
                EventCenter.removeListener(this);
            }
        };
        EventCenter.addListenerForEvent(leaving, 16);
        EventCenter.addListenerForEvent(listener, 16);
        EventCenter.dispatchEvent(16, "space");
        assertEquals(1, heard.size());
        assertEquals("16:space", heard.get(0));
    }
}
