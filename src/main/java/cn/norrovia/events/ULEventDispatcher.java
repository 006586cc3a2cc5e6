package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's one event bus: modules talk to each other through it. Listeners with a higher
 * priority hear an event first; a listener that consumes the event stops it there.
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static final class Entry {
        final int priority;
        final ULEvent.Listener listener;

        Entry(int priority, ULEvent.Listener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addListener(String name, int priority, ULEvent.Listener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Entry(priority, listener));
    }

    public synchronized boolean hasListener(String name) {
        List<Entry> list = listeners.get(name);
        return list != null && !list.isEmpty();
    }

    /** Returns true when at least one listener heard the event. */
    public boolean dispatchEvent(String name, Object data) {
        List<Entry> list;
        synchronized (this) {
            List<Entry> registered = listeners.get(name);
            if (registered == null || registered.isEmpty()) {
                return false;
            }
            list = new ArrayList<>(registered);
        }
        ULEvent event = new ULEvent(name, data);
        for (Entry entry : list) {
            entry.listener.onEvent(event);
            if (event.consumed) {
                break;
            }
        }
        return true;
    }
}
