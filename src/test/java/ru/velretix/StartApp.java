/*
 * Starts the backend server, sets the API URL system property to its address and runs the nested
 * Session class through JUnitCore, which lets Robolectric host the app's activities. Session
 * builds TabsActivity and follows the activity it starts if that activity is LoginActivity. It
 * then prints every visible TextView in the shown window and draws the window's decor view into a
 * PNG file. Failures are printed as stack traces and give exit status 1, and the backend is
 * stopped before the process exits.
 */
package ru.velretix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ru.velretix.backend.BackendServer;
import ru.velretix.common.utils.ApiClient;
import ru.velretix.presentation.ui.activity.LoginActivity;
import ru.velretix.presentation.ui.activity.TabsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the backend replacement on this machine, points the app at it and
 * runs the launcher TabsActivity under Robolectric. Logged out, it opens the login screen, whose
 * texts are printed and whose screenshot is written (target/app.png, or -Dscreenshot=FILE).
 */
public class StartApp {
    public static void main(String[] args) {
        BackendServer backend = BackendServer.start(0);
        // The property must be set before Session runs, because the activities built there send
        // their requests to this URL.
        System.setProperty(ApiClient.API_URL_PROPERTY, backend.getUrl());
        System.out.println("backend: " + backend.getUrl());
        // Session runs as a JUnit test class because Robolectric sets up its Android environment
        // through its test runner.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        backend.stop();
        // The exit status is 0 only when every test in Session passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw() render real pixels into the bitmap, so the screenshot
     * shows the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void start() throws Exception {
            TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
            // Runs work posted to the main looper, so an activity started from a posted task is
            // recorded before it is read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(tabs).getNextStartedActivity();
            System.out.println("TabsActivity opened: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
            android.app.Activity shown = tabs;
            // Only a LoginActivity intent is followed. Any other started activity leaves the tabs
            // window as the one shown.
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
                ShadowLooper.idleMainLooper();
            }
            View root = shown.getWindow().getDecorView();
            dump(root, "");
            // The bitmap takes the decor view's laid-out size, so the whole window is drawn.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screenshot system property overrides the default path. The parent folder isn't
            // created here, so it must already exist.
            File out = new File(System.getProperty("screenshot", "target/app.png"));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }

        private static void dump(View v, String indent) {
            // A hidden or gone view is skipped together with all of its children.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    // Each nesting level adds two spaces, so the printout follows the shape of the
                    // view tree.
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
