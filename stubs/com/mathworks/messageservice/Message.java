// Stands in for the host's message, as a subscriber receives it.
package com.mathworks.messageservice;

public class Message {
    private final Object data;

    public Message(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
