/*
 * Holds a referral code, a total, a link and a list of ReferalsListMessage entries, and writes
 * them as JSON in getJson. The list entries go through Gson field by field, not through their own
 * getJson.
 */
package ru.velretix.data.api.protocol.v1;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.velretix.data.api.protocol.Message;

public class ReferalsMessage extends Message {

    private String code;
    private String total;
    private String url;
    /**
     * Stays null until setReferalsList is called. getJson needs it set, and an empty list gives an
     * empty referalsList array.
     */
    private List<ReferalsListMessage> referalsList;

    public String getCode() {
        return code;
    }


    /**
     * Each entry is written to a string by Gson and reparsed as an org.json JSONObject. Null
     * fields, such as an unset time, are left out because Gson drops nulls by default. A null list
     * makes the loop throw NullPointerException.
     */
    public Object getJson() throws JSONException {
        Gson gson = new Gson();
        JSONArray referalsArray = new JSONArray();

        for (ReferalsListMessage referal : referalsList) {
            referalsArray.put(new JSONObject(gson.toJson(referal)));
        }
        put("referalsList", referalsArray);
        put("total", total);
        put("url", url);
        put("code", code);
        return getMessage();
    }

    public List<ReferalsListMessage> getReferalsList() {
        return referalsList;
    }

    public String getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReferalsList(List<ReferalsListMessage> referalsList) {
        this.referalsList = referalsList;
    }


    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
