/*
 * Collects messages in order and remembers the action of the last ActionMessage added as the
 * title. toJson() turns them into one JSON object keyed by each message's simple class name. The
 * class is Serializable so that a whole request can travel in a Bundle to a background task.
 */
package ru.velretix.data.api.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.velretix.data.api.protocol.v1.ActionMessage;

/**
 * An ordered list of messages sent to the backend in one call.
 *
 * Wire format: the request is one JSON object whose keys are the messages' class names in the
 * order they were added, each holding that message's getJson(), e.g.
 * {"UserInfoMessage": {"token": "...", "userId": 7, ...}, "ActionMessage": {"current": "get_balance", ...}}.
 * RequestClient posts it as the form field "request". The reply has the same form, the reply
 * messages under their class names with their fields' names as keys, or, on failure,
 * {"error": {"code": 4, "message": "..."}}.
 */
public class Request implements Serializable {

    private final List<Message> messages = new ArrayList<Message>();
    /**
     * Stays "" when no ActionMessage is ever added.
     */
    private String title = "";

    public void addMessage(Message message) {
        messages.add(message);
        // A later ActionMessage replaces the title, e.g. adding "login" and then "get_balance"
        // leaves "get_balance".
        if (message instanceof ActionMessage) {
            title = ((ActionMessage) message).getCurrent();
        }
    }

    /**
     * The action the request carries.
     */
    public String getTitle() {
        return title;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Message message : messages) {
            // Keys are simple class names, so two messages of one class share a key and the later
            // one replaces the earlier. getJson() runs here at send time, so fields set after
            // addMessage are still sent.
            json.put(message.getClass().getSimpleName(), message.getJson());
        }
        return json.toString();
    }
}
