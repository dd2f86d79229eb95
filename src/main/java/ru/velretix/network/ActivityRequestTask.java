/*
 * Runs one protocol request off the main thread while the activity shows a loading dialog, then
 * hands the response to a callback. onPreExecute builds the dialog unless the task is silent.
 * doInBackground executes the RequestClient unless the task was cancelled, and onPostExecute wraps
 * the response in a RequestReader for the callback.
 */
package ru.velretix.network;

import android.os.AsyncTask;
import android.widget.Toast;

import ru.velretix.R;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.presentation.ui.activity.BaseActivity;

public class ActivityRequestTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = ActivityRequestTask.class.getSimpleName();
    private RequestClient protocolClient;
    private BaseActivity activity;
    private String requestTitle;
    private ResponseCallback callback;
    private boolean silent = false;
    private boolean retry = false;
    // id of the dialog shown while the request runs
    private int dialogId = 14;

    public ActivityRequestTask(BaseActivity activity, Request request, ResponseCallback callback) {
        requestTitle = request.getTitle();
        this.activity = activity;
        this.callback = callback;
        protocolClient = new RequestClient(request);
    }

    protected Void runRequest(Void[] voids) {
        if(!isCancelled()) {
            protocolClient.execute();
        }
        return null;
    }

    /**
     * Any exception from reading the response or from the callback becomes a short unknown-error
     * toast. The dialog is dismissed in every case unless the task is silent.
     */
    protected void deliverResult(Void result) {
        try {
            RequestReader reader = new RequestReader(protocolClient.getResponse());
            reader.setCallback(callback);
            callback.onResponse(reader);
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), R.string.tym_msg_unknown, Toast.LENGTH_SHORT).show();
        } finally {
            if(!silent) {
                activity.dismissLoadingDialog(dialogId);
            }
        }
    }

    /**
     * Must be called before execute, because onPreExecute and deliverResult both read this flag.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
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
        if(!silent) {
            if(retry) {
                dialogId = 17;
            }
            // No dialog is built for an activity that is already finishing.
            if(!activity.isFinishing()) {
                activity.buildDialog(dialogId, null, requestTitle);
            }
        }
    }

    /**
     * Reports the AsyncTask status, such as RUNNING or FINISHED.
     */
    @Override
    public String toString() {
        return String.valueOf(getStatus());
    }
}
