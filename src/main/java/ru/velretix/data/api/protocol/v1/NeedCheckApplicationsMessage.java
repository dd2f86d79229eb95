/*
 * Collects package-name strings and a response flag, and writes them as an appsListPackages JSON
 * array and an isResponse int when getJson runs.
 */
package ru.velretix.data.api.protocol.v1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.velretix.data.api.protocol.Message;

public class NeedCheckApplicationsMessage extends Message {
    /**
     * Starts as an empty ArrayList so addPackage works without setup. setAppsList stores the
     * caller's list object itself, so later addPackage calls add to that caller's list.
     */
    private List<String> appsListPackages = new ArrayList<String>();
    private int isResponse = 0;

    public void addPackage(String pack) {
        appsListPackages.add(pack);
    }

    public int getIsResponse() {
        return isResponse;
    }


    public Object getJson() throws JSONException {
        // The array is built from the current list on each call, so packages added later appear on
        // the next call.
        put("appsListPackages", new JSONArray(appsListPackages));
        put("isResponse", getIsResponse());
        return getMessage();
    }

    public List getPackagesList() {
        return appsListPackages;
    }

    public void setAppsList(List appsList) {
        this.appsListPackages = appsList;
    }

    public void setIsResponse(int isResponse) {
        this.isResponse = isResponse;
    }
}
