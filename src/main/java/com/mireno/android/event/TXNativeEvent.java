/*
 * Plain EventBus message identified by a string type, received through onRecvNativeMessage in the
 * base activity and fragment.
 */
package com.mireno.android.event;

/**
 * 应用内部消息事件，eventType 标识消息类型（如 "update_msg_count"）。
 */
public class TXNativeEvent {

    public String eventType;

    public TXNativeEvent(String eventType) {
        // A null type becomes "", so receivers can call equals on eventType without a null check.
        this.eventType = eventType == null ? "" : eventType;
    }

    @Override
    public String toString() {
        return "TXNativeEvent{eventType=" + eventType + "}";
    }
}
