/*
 * Wraps a list of Transaction objects. getJson converts each one through Gson into an org.json
 * object inside a transList array.
 */
package ru.velretix.data.api.protocol.v1;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.velretix.data.api.protocol.Message;

public class TransactionsMessage extends Message {

    /**
     * Protected, so subclasses can fill it directly. It stays null until set, and getJson then
     * throws NullPointerException when it iterates.
     */
    protected List<Transaction> transList;

    public Object getJson() throws JSONException {
        Gson gson = new Gson();
        JSONArray transArray = new JSONArray();

        for (Transaction transaction : transList) {
            transArray.put(new JSONObject(gson.toJson(transaction)));
        }
        put("transList", transArray);
        return getMessage();
    }

    public List<Transaction> getTransList() {
        return transList;
    }


    public void setTransList(List<Transaction> transList) {
        this.transList = transList;
    }
}
