// Stands in for the host's message service: joins the plug-in's side to an in-process client side.
package com.mathworks.messageservice;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageService {
    private final Gson gson = new Gson();
    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();
    private final Map<String, List<Subscriber>> clientSubscribers = new ConcurrentHashMap<>();

    public void subscribe(String channel, Subscriber subscriber) {
        add(subscribers, channel, subscriber);
    }

    public void clientSubscribe(String channel, Subscriber subscriber) {
        add(clientSubscribers, channel, subscriber);
    }

    public void publish(String channel, Object data) {
        deliver(clientSubscribers, channel, data);
    }

    public void clientPublish(String channel, Object data) {
        deliver(subscribers, channel, data);
    }

    private static void add(Map<String, List<Subscriber>> channels, String channel, Subscriber subscriber) {
        channels.computeIfAbsent(channel, name -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    private void deliver(Map<String, List<Subscriber>> channels, String channel, Object data) {
        Message message = new Message(gson.fromJson(gson.toJson(data), Map.class));
        for (Subscriber subscriber : channels.getOrDefault(channel, List.of())) {
            subscriber.handle(message);
        }
    }
}
