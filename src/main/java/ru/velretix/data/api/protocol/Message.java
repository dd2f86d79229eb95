/*
 * Gives every protocol message a lazily created JSON object that subclasses fill in getJson() and
 * that Request then nests under the message's class name.
 */
package ru.velretix.data.api.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the protocol messages. getJson() fills the message's JSON object through put() and
 * returns it. Replies are read back into the same classes with Gson, field by field, so the JSON
 * object itself is transient.
 */
public abstract class Message implements Serializable {

    /**
     * Transient, so after Java serialization it comes back null and getMessage() makes a fresh
     * one, which getJson() refills from the fields.
     */
    private transient JSONObject message;

    public JSONObject getMessage() {
        if (message == null) {
            message = new JSONObject();
        }
        return message;
    }

    /**
     * A null value removes the key, as org.json does.
     */
    public void put(String key, Object value) {
        try {
            // Callers never see a JSONException from put; repeated getJson() calls overwrite the
            // same keys in the same object.
            getMessage().put(key, value);
        } catch (JSONException e) {
        }
    }

    public abstract Object getJson() throws JSONException;
}
