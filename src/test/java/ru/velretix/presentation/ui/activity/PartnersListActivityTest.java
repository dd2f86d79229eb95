/*
 * Checks that the partners list has one row, the offer wall, and that clicking it starts the SDK's
 * OffersActivity.
 */
package ru.velretix.presentation.ui.activity;

import android.widget.ListView;

import com.adscendmedia.sdk.ui.OffersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.velretix.AppTestBase;
import ru.velretix.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PartnersListActivityTest extends AppTestBase {

    @Test
    public void offerWallRowOpensTheOffersScreen() throws Exception {
        logIn();
        PartnersListActivity a = Robolectric.buildActivity(PartnersListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Robolectric does not lay out the ListView by itself. populateItems creates its child
        // views, so getChildCount and getChildAt have rows to see.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        assertEquals(OffersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
