// Stand-in for HermesEventBus (xiaofei.library.hermeseventbus), which no registry serves.
// It hands every call on to greenrobot EventBus's default bus; events stay in this process.
package xiaofei.library.hermeseventbus;

import org.greenrobot.eventbus.EventBus;

public class HermesEventBus {

    private static final HermesEventBus INSTANCE = new HermesEventBus();

    private HermesEventBus() {
    }

    public static HermesEventBus getDefault() {
        return INSTANCE;
    }

    private EventBus bus() {
        return EventBus.getDefault();
    }

    public void register(Object subscriber) {
        bus().register(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus().isRegistered(subscriber);
    }

    public void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }

    public void postSticky(Object event) {
        bus().postSticky(event);
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return bus().removeStickyEvent(eventType);
    }

    /** Drops the sticky events; subscribers unregister themselves. */
    public void destroy() {
        bus().removeAllStickyEvents();
    }
}
