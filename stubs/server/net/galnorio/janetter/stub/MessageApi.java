/*
 * MessageApi - stands in for Twitter's direct message events endpoints (API v1.1) as twitter4j 4.0.7
 * calls them: GET direct_messages/events/list.json (count, cursor), POST direct_messages/events/new.json
 * (a JSON event body), GET direct_messages/events/show.json?id= and DELETE
 * direct_messages/events/destroy.json?id=. Part of TwitterStubServer (registered from its constructor).
 * A message is seen by its sender and its recipient; deleting it removes it for the one who deletes.
 * As the stand-in's account settings say (allow_dms_from "following"), a message is accepted only when
 * the recipient follows the sender.
 */
package net.galnorio.janetter.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class MessageApi {
    static final class Message { long id, senderId, recipientId, createdAt; String text; final Set<Long> deletedFor = new HashSet<>(); }

    private final TwitterStubServer s;
    private final TreeMap<Long, Message> messages = new TreeMap<>();
    /**
     * Here ids count up by one from a fixed start, unlike Twitter's time-based event ids, so an id
     * says nothing about when its message was sent.
     */
    private long nextId = 9000000;

    private MessageApi(TwitterStubServer s) { this.s = s; }

    static void register(TwitterStubServer s) {
        MessageApi m = new MessageApi(s);
        s.api.put("GET /1.1/direct_messages/events/list.json", m::list);
        s.api.put("POST /1.1/direct_messages/events/new.json", m::create);
        s.api.put("GET /1.1/direct_messages/events/show.json", (me, p) -> {
            Message msg = m.visible(me, p.get("id"));
            return msg == null ? s.error(404, 34, "Sorry, that page does not exist.") : s.json(TwitterStubServer.obj("event", m.eventJson(msg)));
        });
        s.api.put("DELETE /1.1/direct_messages/events/destroy.json", (me, p) -> {
            Message msg = m.visible(me, p.get("id"));
            if (msg == null) return s.error(404, 34, "Sorry, that page does not exist.");
            msg.deletedFor.add(me.id);
            return TwitterStubServer.text(204, "application/json;charset=utf-8", "");
        });
    }

    /** Newest first; the cursor is the id of the first message of the next page. */
    private TwitterStubServer.Reply list(TwitterStubServer.User me, Map<String, String> p) {
        int count = Math.min(50, Integer.parseInt(p.getOrDefault("count", "20")));
        long from = p.containsKey("cursor") ? Long.parseLong(p.get("cursor")) : Long.MAX_VALUE;
        List<Object> events = new ArrayList<>();
        String next = null;
        // Every kept message can be listed here, however old. Twitter's events list returned only
        // events from the last 30 days.
        for (Message msg : messages.headMap(from, true).descendingMap().values()) {
            if (!isVisible(me, msg)) continue;
            if (events.size() == count) { next = String.valueOf(msg.id); break; }
            events.add(eventJson(msg));
        }
        Map<String, Object> out = TwitterStubServer.obj("events", events);
        if (next != null) out.put("next_cursor", next);
        return s.json(out);
    }

    private TwitterStubServer.Reply create(TwitterStubServer.User me, Map<String, String> p) {
        JsonObject create;
        long recipientId;
        String text;
        try {
            create = JsonParser.parseString(p.get("body")).getAsJsonObject().getAsJsonObject("event").getAsJsonObject("message_create");
            recipientId = create.getAsJsonObject("target").get("recipient_id").getAsLong();
            text = create.getAsJsonObject("message_data").get("text").getAsString();
        } catch (RuntimeException e) {
            return s.error(400, 214, "event.message_create: invalid or missing fields.");
        }
        TwitterStubServer.User to = s.users.get(recipientId);
        if (to == null) return s.error(404, 108, "Cannot find specified user.");
        if (text.isEmpty()) return s.error(400, 214, "event.message_create.message_data.text: must not be empty.");
        if (text.codePointCount(0, text.length()) > 10000) return s.error(403, 354, "The text of your direct message is over the max character limit.");
        if (to.id != me.id && !to.friends.contains(me.id)) return s.error(403, 150, "You cannot send messages to users who are not following you.");
        Message msg = new Message();
        msg.id = nextId++; msg.senderId = me.id; msg.recipientId = to.id; msg.text = text;
        msg.createdAt = System.currentTimeMillis();
        messages.put(msg.id, msg);
        return s.json(TwitterStubServer.obj("event", eventJson(msg)));
    }

    private Message visible(TwitterStubServer.User me, String id) {
        Message msg;
        try {
            msg = messages.get(Long.parseLong(id));
        } catch (RuntimeException e) {
            return null;
        }
        return msg != null && isVisible(me, msg) ? msg : null;
    }

    private static boolean isVisible(TwitterStubServer.User me, Message msg) {
        return (msg.senderId == me.id || msg.recipientId == me.id) && !msg.deletedFor.contains(me.id);
    }

    private Map<String, Object> eventJson(Message msg) {
        return TwitterStubServer.obj("type", "message_create", "id", String.valueOf(msg.id),
                "created_timestamp", String.valueOf(msg.createdAt),
                "message_create", TwitterStubServer.obj("target", TwitterStubServer.obj("recipient_id", String.valueOf(msg.recipientId)),
                        "sender_id", String.valueOf(msg.senderId),
                        "message_data", TwitterStubServer.obj("text", msg.text, "entities", s.entitiesJson(msg.text))));
    }
}
