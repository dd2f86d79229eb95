/*
 * Groups two callback interfaces. One receives a finished request's reader or a request to resend.
 * The other receives a task's result, cancel, finish or retry.
 */
package ru.velretix.data.api.protocol;

/**
 * Callbacks of the request tasks and of the dialogs that rerun them.
 */
public class ResponseCallbacks {

    public interface ResponseCallback {
        void onResponse(RequestReader reader);

        void onRetry();
    }

    public interface ResultHandler {
        void onResult(Object result);

        void onCancel();

        void onFinish();

        void onRetry();
    }
}
