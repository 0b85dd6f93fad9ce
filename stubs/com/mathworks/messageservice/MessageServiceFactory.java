// Stands in for the host's factory of its one message service.
package com.mathworks.messageservice;

public class MessageServiceFactory {
    private static final MessageService messageService = new MessageService();

    public static MessageService getMessageService() {
        return messageService;
    }
}
