package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 事件消息: what EventBroadcaster hands to its observers, a type and an optional payload.
 * </Pre>
 */
public class EventMessage {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
