package com.evbetor.suckhoe24lib.utils;

/**
 * An EventBus message that carries one object.
 */
public class MessageEventBus<T> {
    private T Data;

    public MessageEventBus(T data) {
        Data = data;
    }

    public T getData() {
        return Data;
    }
}
