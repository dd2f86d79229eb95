package ru.velretix.network;

import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.RequestReader;

public class RequestReaderTask extends com.peltadex.groundy.c {
    private static final String TAG = RequestReaderTask.class.getSimpleName();

    @Override
    protected boolean h() {
        Request request = (Request) d().getSerializable("request");
        RequestClient client = new RequestClient(request);
        client.execute();
        RequestReader reader = new RequestReader(client.getResponse());
        b().putSerializable("requestReader", reader);
        return true;
    }
}
