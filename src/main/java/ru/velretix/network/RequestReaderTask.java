/*
 * Groundy background task that executes the request stored under the request parameter and puts a
 * RequestReader over its response into the result data under requestReader. It always reports
 * success.
 */
package ru.velretix.network;

import com.telly.groundy.GroundyTask;

import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.RequestReader;

public class RequestReaderTask extends GroundyTask {
    private static final String TAG = RequestReaderTask.class.getSimpleName();

    @Override
    protected boolean doInBackground() {
        Request request = (Request) getParameters().getSerializable("request");
        RequestClient client = new RequestClient(request);
        client.execute();
        RequestReader reader = new RequestReader(client.getResponse());
        getResultData().putSerializable("requestReader", reader);
        return true;
    }
}
