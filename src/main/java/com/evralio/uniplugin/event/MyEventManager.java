package com.evralio.uniplugin.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide message bus: listeners are kept under a key (a new one replaces the old), and
 * postMsg hands each message to every listener, on the poster's thread.
 */
public class MyEventManager {
    private static final MyEventManager INSTANCE = new MyEventManager();
    private final Map<String, MyListener> listeners = new LinkedHashMap<>();

    public static MyEventManager getMyEventManager() {
        return INSTANCE;
    }

    public synchronized void addListener(String key, MyListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    public static void postMsg(Object data, String source) {
        List<MyListener> copy;
        synchronized (INSTANCE) {
            copy = new ArrayList<>(INSTANCE.listeners.values());
        }
        MyEvent event = new MyEvent(source, data);
        for (MyListener listener : copy) {
            listener.onChange(event);
        }
    }
}
