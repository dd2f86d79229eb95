/*
 * Carries a list of AppOrder objects plus a count, and turns them into an appsList JSON array and
 * a count value when getJson runs.
 */
package ru.velretix.data.api.protocol.v1;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.velretix.data.api.protocol.Message;

public class AppsListMessage extends Message {
    
    private final static String TAG = AppsListMessage.class.getSimpleName();
    
    /**
     * addApp and setAppsList keep this in step with the list, but setCount can set it to any value
     * on its own.
     */
    private int count;
    private List<AppOrder> appsList;
    
    /**
     * setAppsList must run first because appsList starts null. Each add also raises count by one.
     */
    public void addApp(AppOrder order) {
        appsList.add(order);
        count++;
    }

    public List<AppOrder> getAppsList() {
        return appsList;
    }


    public int getCount() {
        return count;
    }


    /**
     * Each order is written to a string by Gson and reparsed as an org.json JSONObject. A null
     * appsList makes the loop throw NullPointerException.
     */
    public Object getJson() throws JSONException {
        Gson gson = new Gson();
        JSONArray appsArray = new JSONArray();

        for (AppOrder appOrder : appsList) {
            appsArray.put(new JSONObject(gson.toJson(appOrder)));
        }

        put("appsList", appsArray);
        put("count", count);
        
        return getMessage();
    }


    public void setAppsList(List<AppOrder> appsList) {
        this.appsList = appsList;
        count = appsList.size();
    }


    public void setCount(int count) {
        this.count = count;
    }
}
