/*
 * Runs ActivityRequestTask and its loading dialog on a LoginActivity hosted by Robolectric, with
 * the backend from AppTestBase answering. The first test checks that a reply handler that throws
 * still closes the dialog and ends with the unknown-error toast. The second checks that dismissing
 * a loading dialog leaves the screen open.
 */
package ru.velretix.network;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.ResponseCallbacks.ResponseCallback;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.presentation.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ActivityRequestTaskTest extends AppTestBase {

    @Test
    public void failingReplyHandlerClosesTheLoadingDialogAndSaysSo() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Request request = new Request();
        request.addMessage(new ActionMessage("forgot_password"));
        // The handler throws on purpose, so the test covers the case where the reply arrives but
        // handling it fails.
        new ActivityRequestTask(screen, request, new ResponseCallback() {
            @Override
            public void onResponse(RequestReader reader) {
                throw new IllegalStateException("broken handler");
            }

            @Override
            public void onRetry() {
            }
        }).execute();
        // This is read right after execute(), and the assertion checks that the newest dialog is
        // the one showing the query-in-progress text.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tym_msg_query_in_progress),
                ((TextView) loading.findViewById(R.id.text)).getText().toString());
        // The test waits instead of idling once, because the dialog closes only after the reply
        // comes back.
        waitUntil(() -> !loading.isShowing());
        assertEquals(screen.getString(R.string.tym_msg_unknown), ShadowToast.getTextOfLatestToast());
    }

    /** The loading dialog that closes the screen when cancelled leaves it open once its load is done. */
    @Test
    public void finishedLoadKeepsTheScreenOpen() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The id 17 links the dialog built here with the one dismissed on the next line.
        screen.buildDialog(17, null, "");
        screen.dismissLoadingDialog(17);
        // Lets posted work run, so a finish posted by the dismissal would show up in
        // isFinishing().
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }
}
