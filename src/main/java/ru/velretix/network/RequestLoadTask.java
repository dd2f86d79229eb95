/*
 * Runs one protocol request on a background thread, then passes a RequestReader over its response
 * to the callback on the main thread, with no dialog. It neither checks for cancellation nor
 * catches exceptions, so a failure in the reader or the callback propagates from onPostExecute.
 */
package ru.velretix.network;

import android.os.AsyncTask;

import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;

public class RequestLoadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = RequestLoadTask.class.getSimpleName();
    private RequestClient client;
    private ResponseCallback callback;

    public RequestLoadTask(Request request, ResponseCallback callback) {
        this.callback = callback;
        client = new RequestClient(request);
    }

    protected Void runRequest(Void[] voids) {
        client.execute();
        return null;
    }

    protected void deliverResult(Void result) {
        RequestReader reader = new RequestReader(client.getResponse());
        reader.setCallback(callback);
        callback.onResponse(reader);
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
