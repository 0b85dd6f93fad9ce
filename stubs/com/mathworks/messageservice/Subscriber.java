// Stands in for the host's message subscriber.
package com.mathworks.messageservice;

public interface Subscriber {
    void handle(Message message);
}
