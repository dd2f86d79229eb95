/*
 * Checks the main tabbed screen. Without a session it opens login. With a session it shows the
 * balance with a ruble sign in the action bar and keeps the pager page and the three bar panels in
 * step. PANELS is ordered by page index, so assertShows can require that only the panel at the
 * current page is selected.
 */
package ru.velretix.presentation.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.presentation.views.RubleSpan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TabsActivityTest extends AppTestBase {

    @Test
    public void startedLoggedOutOpensLogin() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // With no saved session, the screen starts LoginActivity as soon as it is set up.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static final int[] PANELS = {R.id.action_bar_frame_new, R.id.action_bar_frame_done,
            R.id.action_bar_frame_account};

    private static void assertShows(TabsActivity tabs, int page) {
        assertEquals(page, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < PANELS.length; i++) {
            assertEquals("panel " + i, i == page, tabs.findViewById(PANELS[i]).isSelected());
        }
    }

    @Test
    public void barShowsBalanceWithRubleSignAndSwitchesPages() throws Exception {
        logIn();
        ActivityController<TabsActivity> screen = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = screen.get();
        TextView amount = (TextView) tabs.findViewById(R.id.action_bar_account_amount);
        waitUntil(() -> "120.50 \u20BD".equals(amount.getText().toString()));
        Spanned text = (Spanned) amount.getText();
        RubleSpan[] signs = text.getSpans(0, text.length(), RubleSpan.class);
        assertEquals(1, signs.length);
        // "120.50 " with its trailing space is 7 characters long, so the single RubleSpan starts
        // at index 7, over the ruble sign.
        assertEquals(7, text.getSpanStart(signs[0]));
        // Back in front, the bar shows the balance last saved, and the login stays the user's name.
        tabs.session.setBalance("99.00");
        // No wait follows the pause and resume: the balance saved in the session is shown as soon
        // as the screen returns.
        screen.pause().resume();
        assertEquals("99.00 \u20BD", amount.getText().toString());
        assertEquals("Иван", tabs.getLogin());

        assertShows(tabs, 0);
        // Visiting pages 2, 1 and 0 covers every panel, and each click must move both the pager
        // and the selection.
        for (int page : new int[]{2, 1, 0}) {
            tabs.findViewById(PANELS[page]).performClick();
            assertShows(tabs, page);
        }
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
        assertShows(tabs, 1);
    }
}
