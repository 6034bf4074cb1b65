/*
 * Checks MainThreadEventBus as a singleton list of EventListener objects: post reaches each
 * registered listener, registering twice counts once, and unregister and clear stop delivery.
 * clear() runs first because the singleton keeps listeners from earlier tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfraMainThreadEventBusTest {

    @Test
    public void deliversToRegisteredListenersUntilUnregistered() {
        final List<Object> byOnEvent = new ArrayList<>();
        final List<Object> byPicture = new ArrayList<>();
        EventListener first = new EventListener() {
            @Override
            public void onEvent(Object event) {
                byOnEvent.add(event);
            }
        };
        EventListener second = new EventListener() {
            @Override
            public void onPictureSelected(Object event) {
                byPicture.add(event);
            }
        };
        MainThreadEventBus bus = MainThreadEventBus.getInstance();
        bus.clear();
        bus.register(first);
        // The second registration of the same listener is not added again: one post gives first
        // exactly one event.
        bus.register(first);
        bus.register(second);

        Event event = new Event();
        event.type = 3;
        event.path = "/sdcard/a.jpg";
        // first receives the Event through onEvent and second through onPictureSelected; the plain
        // String posted later also reaches onPictureSelected, so that call does not depend on type
        // 3.
        bus.post(event);
        assertEquals(1, byOnEvent.size());
        assertEquals(event, byPicture.get(0));

        bus.unregister(first);
        bus.post("second");
        assertEquals(1, byOnEvent.size());
        assertEquals(2, byPicture.size());

        bus.clear();
        // After clear nothing is delivered, so byPicture stays at 2.
        bus.post("third");
        assertEquals(2, byPicture.size());
    }
}
