/*
 * Parses a reply string and uses Gson to turn the message stored under a class's simple name into
 * an instance of that class. Unreadable text, a server error and a missing message each raise
 * their own exception.
 */
package ru.velretix.data.api.protocol;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import ru.velretix.common.exceptions.NotFoundMessageException;
import ru.velretix.common.exceptions.ResponseException;
import ru.velretix.common.exceptions.ServerErrorException;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;

/**
 * Reads the messages of one reply (see Request for the wire format).
 */
public class RequestReader implements Serializable {

    private final String response;
    /**
     * Transient, so a reader passed through a Bundle arrives without a callback and the receiver
     * has to set one again.
     */
    private transient ResponseCallback callback;

    public RequestReader(String response) {
        this.response = response;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * The text is parsed anew on every call, so several message classes can be read from one
     * reply.
     */
    public Object readMessage(Class<?> messageClass) throws NotFoundMessageException, ResponseException, ServerErrorException {
        JSONObject reply;
        try {
            // A null response, as a failed RequestClient leaves, fails here too and becomes a
            // ResponseException.
            reply = new JSONObject(response);
        } catch (Exception e) {
            throw new ResponseException("No readable response");
        }
        // Checked before the lookup, so an error reply throws ServerErrorException even if it also
        // holds the message; a missing code reads as 0.
        JSONObject error = reply.optJSONObject("error");
        if (error != null) {
            throw new ServerErrorException(error.optInt("code"), error.optString("message"));
        }
        JSONObject message = reply.optJSONObject(messageClass.getSimpleName());
        if (message == null) {
            throw new NotFoundMessageException(messageClass.getSimpleName());
        }
        // Gson fills fields by name and ignores other keys; fields the reply lacks keep the values
        // the class's constructor gives, e.g. "" in UserInfoMessage.
        return new Gson().fromJson(message.toString(), messageClass);
    }
}
