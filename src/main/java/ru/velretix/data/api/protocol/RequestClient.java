/*
 * Wraps a Request's JSON in the single form field "request", passes it with the method name "api"
 * to AppUtils.callApi, and keeps the reply text for getResponse().
 */
package ru.velretix.data.api.protocol;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.common.utils.AppUtils;

/**
 * Sends one Request to the backend (see Request for the wire format) and keeps the reply text,
 * null when the call failed.
 */
public class RequestClient {

    public static final String API_METHOD = "api";

    private final Request request;
    private String response;

    public RequestClient(Request request) {
        this.request = request;
    }

    /**
     * Blocks until callApi returns. Any exception, whether from building the JSON or from the
     * call, leaves response null instead of propagating. Calling it again sends the request again.
     */
    public void execute() {
        try {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("request", request.toJson()));
            response = AppUtils.callApi(API_METHOD, params);
        } catch (Exception e) {
            response = null;
        }
    }

    public String getResponse() {
        return response;
    }
}
