/*
 * Wraps an Otto Bus so that events are always delivered on the Android main thread. Registration
 * passes straight through to the wrapped bus. Unregistering an object that is not registered is
 * logged instead of thrown. A post from a background thread is queued to a main-looper Handler as
 * an EventRunnable, which later posts the event on the wrapped bus.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus {
    private final Bus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        if (bus == null) {
            throw new NullPointerException("bus must not be null");
        }
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }

    @Override
    public void post(Object event) {
        // On the main thread, subscribers run before post returns; from any other thread, post
        // returns at once and delivery happens later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new EventRunnable(event));
        }
    }

    class EventRunnable implements Runnable {
        final Object event;

        EventRunnable(Object event) {
            this.event = event;
        }

        @Override
        public void run() {
            bus.post(event);
        }
    }
}
