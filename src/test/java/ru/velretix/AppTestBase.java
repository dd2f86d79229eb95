/*
 * Gives each Robolectric test a freshly started backend, points ApiClient's address property at it
 * and clears the app's static caches, then stops the backend afterwards. Helpers log in through
 * the real protocol classes and pump the main looper and the Groundy service until a condition
 * holds. Others read the last dialog or make a package's activity answer an intent.
 */
package ru.velretix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telly.groundy.GroundyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.velretix.backend.BackendServer;
import ru.velretix.common.utils.ApiClient;
import ru.velretix.common.utils.UserPreferences;
import ru.velretix.data.api.protocol.Request;
import ru.velretix.data.api.protocol.RequestClient;
import ru.velretix.data.api.protocol.RequestReader;
import ru.velretix.data.api.protocol.v1.ActionMessage;
import ru.velretix.data.api.protocol.v1.LoginMessage;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;
import ru.velretix.presentation.ui.account.AccountFragment;
import ru.velretix.presentation.ui.account.DoneOrdersFragment;
import ru.velretix.presentation.ui.account.NeedInstallAppsFragment;
import ru.velretix.presentation.ui.activity.AppDetailActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend replacement on this machine, with the app pointed at it
 * and its static caches empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() {
        // BackendServer.start gets 0; the address the app uses is whatever getUrl() reports.
        backend = BackendServer.start(0);
        // Set before any request. ApiClient reads it on each call, so every app request in the
        // test reaches this backend.
        System.setProperty(ApiClient.API_URL_PROPERTY, backend.getUrl());
        // These caches are static and outlive a test, so without this one test's data would appear
        // in the next.
        NeedInstallAppsFragment.clearCache();
        DoneOrdersFragment.clearCache();
        AccountFragment.clearCachedBalance();
        AppDetailActivity.clearCache();
    }

    @After
    public void stopBackend() {
        // Runs after every test, a failed one included.
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the seeded user in through the app's own request classes and saves the session.
     */
    protected UserInfoMessage logIn(String login, String password) throws Exception {
        // Built like the app's own requests: the action, the credentials and an empty
        // UserInfoMessage, whose reply carries the session.
        Request request = new Request();
        LoginMessage credentials = new LoginMessage();
        credentials.setLogin(login);
        credentials.setPassword(password);
        request.addMessage(new ActionMessage("login"));
        request.addMessage(credentials);
        request.addMessage(new UserInfoMessage());
        RequestClient client = new RequestClient(request);
        // Runs synchronously on the test thread.
        client.execute();
        // A failed call leaves a null response, which readMessage turns into ResponseException; an
        // error reply throws ServerErrorException, so the test stops here.
        UserInfoMessage user = (UserInfoMessage) new RequestReader(client.getResponse()).readMessage(UserInfoMessage.class);
        // Stores the user from the reply, so screens started later in the test find a saved
        // session.
        new UserPreferences(context()).saveUserInfo(user);
        return user;
    }

    protected UserInfoMessage logIn() throws Exception {
        return logIn("user@example.com", "secret");
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on. The host
     * starts no services here, so the task service is started for each task the app queued.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Only a started GroundyService is taken off the queue and run here; startCommand
            // delivers the queued intent, and with it the task.
            Intent queued = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            if (queued != null && GroundyService.class.getName().equals(queued.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                // One queued task is started per pass, so several tasks run over successive
                // passes.
                Robolectric.buildService(GroundyService.class, queued).create().startCommand(0, 1);
            }
            // Runs what has been posted to the main thread, such as the results TaskReceiver
            // posts.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline passes without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short pause lets work on other threads progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * The message of the dialog shown last, or null.
     */
    protected static String latestDialogMessage() {
        MaterialDialog dialog = latestDialog();
        // A dismissed dialog, or one without content text, counts as none.
        if (dialog == null || !dialog.isShowing() || dialog.getContentView() == null) {
            return null;
        }
        return dialog.getContentView().getText().toString();
    }

    protected static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Makes an activity of the package pkg answer the intent, as an installed app would.
     */
    protected static void resolves(Intent intent, String pkg) {
        // Only intents equal to the one given resolve to this entry; the activity name is the
        // package plus ".Main", e.g. com.example.game.Main.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
