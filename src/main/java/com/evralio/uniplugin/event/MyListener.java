package com.evralio.uniplugin.event;

public interface MyListener {
    void onChange(MyEvent event);
}
