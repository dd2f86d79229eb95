/*
 * Holds one referral entry (username, amount and time, all strings) and writes them under keys of
 * the same names in getJson. ReferalsMessage converts lists of these with Gson, which reads the
 * fields directly rather than calling getJson.
 */
package ru.velretix.data.api.protocol.v1;

import org.json.JSONException;

import ru.velretix.data.api.protocol.Message;

public class ReferalsListMessage extends Message {
    private String username;
    private String amount;
    private String time;

    public String getAmount() {
        return amount;
    }


    public Object getJson() throws JSONException {
        put("username", username);
        put("amount", amount);
        put("time", time);
        return getMessage();
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
