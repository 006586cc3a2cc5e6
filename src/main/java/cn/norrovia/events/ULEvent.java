package cn.norrovia.events;

/**
 * One event on the bus: its name, its data, and whether a listener consumed it.
 */
public class ULEvent {
    public final String name;
    public Object data;
    boolean consumed;

    public ULEvent(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    /** Stops the event from reaching the listeners after this one. */
    public void consume() {
        consumed = true;
    }

    public interface Listener {
        void onEvent(ULEvent event);
    }
}
