/*
 * Checks the referral screen against the test backend. After logging in, the test waits for the
 * list to load, then reads the header and referral rows and the link, code and total fields, and
 * exercises the copy and share actions. A second test points the client at a path the backend does
 * not serve and expects the failure to be reported by the dialog alone.
 */
package ru.velretix.presentation.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.velretix.AppTestBase;
import ru.velretix.R;
import ru.velretix.common.utils.ApiClient;
import ru.velretix.presentation.views.ReferalsAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnersActivityTest extends AppTestBase {

    private static final String LINK = "https://velretix.example/r/IVAN7";

    @Test
    public void showsReferralsCopiesAndSharesTheLink() throws Exception {
        logIn();
        PartnersActivity a = Robolectric.buildActivity(PartnersActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.partners_list);
        // The adapter is set only once the referral data has arrived, so its presence marks that
        // loading is done.
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // Row 0 is the header with the link, code and total.
        assertEquals(3, rows.getCount());
        assertEquals("olga@example.com", title(rows, 1, list));
        assertEquals("sergey@example.com", title(rows, 2, list));
        // The adapter's own header row, when asked for, comes before the first referral.
        ReferalsAdapter referrals = (ReferalsAdapter) ((HeaderViewListAdapter) rows).getWrappedAdapter();
        referrals.showHeader = true;
        // With showHeader on, the inner count grows from 2 to 3 and the first referral moves from
        // position 0 to position 1.
        assertEquals(3, referrals.getCount());
        assertEquals("olga@example.com", title(referrals, 1, list));
        TextView link = (TextView) a.findViewById(R.id.partner_link);
        assertEquals(LINK, link.getText().toString());
        assertEquals("IVAN7", ((TextView) a.findViewById(R.id.partner_code)).getText().toString());
        // The backend adds up the referrals' amounts and formats the sum with two decimals,
        // rounding half up, which gives the 12.50 in this text.
        assertEquals("Всего приглашено: 12.50 рублей", ((TextView) a.findViewById(R.id.total_partners)).getText().toString());

        link.performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the link as its first item, and the toast confirms the copy.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.text_is_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.share_partner_link).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, so the send intent itself is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("со мной: " + LINK));
    }

    @Test
    public void unreachableServerShowsTheErrorDialogOnly() throws Exception {
        logIn();
        // Every path under this prefix misses /api and gets a 404.
        System.setProperty(ApiClient.API_URL_PROPERTY, backend.getUrl() + "none/");
        PartnersActivity a = Robolectric.buildActivity(PartnersActivity.class).setup().get();
        waitUntil(() -> a.getString(R.string.tym_msg_retrieve_response).equals(latestDialogMessage()));
        // The failure must not also produce the generic unknown-error toast.
        assertNotEquals(a.getString(R.string.tym_msg_unknown), ShadowToast.getTextOfLatestToast());
    }

    private static String title(ListAdapter rows, int position, ListView list) {
        // getView with a null convertView inflates a fresh row, so the title comes from a view
        // built for exactly that position.
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.transaction_title)).getText().toString();
    }
}
