package com.evralio.uniplugin.event;

/**
 * One message on MyEventManager: who sent it and what it carries.
 */
public class MyEvent {
    private final String source;
    private final Object data;

    public MyEvent(String source, Object data) {
        this.source = source;
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }
}
