/*
 * Checks PagedListFragment's decisions about loading more rows and about positions past the total,
 * on a DoneOrdersFragment whose totalCount and allLoaded are set by hand.
 */
package ru.velretix.presentation.ui.account;

import org.junit.Test;

import ru.velretix.AppTestBase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PagedListFragmentTest extends AppTestBase {

    @Test
    public void loadsMoreOnlyWhenTheEndOfAWholePageBelowTheTotalIsShown() {
        PagedListFragment list = new DoneOrdersFragment();
        list.totalCount = 40;
        // The first two arguments add up to the last shown row. 10 and 5 reach 15, a whole page
        // below 40, while 5 and 5 reach only 10. 22 is not a whole page, and 30 of 30 has reached
        // the total.
        assertTrue(list.shouldLoadMore(10, 5, 15));
        assertFalse(list.shouldLoadMore(5, 5, 15));
        assertFalse(list.shouldLoadMore(17, 5, 22));
        list.allLoaded = true;
        assertFalse(list.shouldLoadMore(25, 5, 30));
        list.allLoaded = false;
        list.totalCount = 30;
        assertFalse(list.shouldLoadMore(25, 5, 30));
    }

    @Test
    public void beyondTheTotalOnlyOnceATotalHasArrived() {
        PagedListFragment list = new DoneOrdersFragment();
        // Before a total arrives nothing counts as beyond it. With a total of 17, position 17 is
        // beyond it and position 16 is not.
        assertFalse(list.isBeyondTotal(15));
        list.totalCount = 17;
        assertFalse(list.isBeyondTotal(16));
        assertTrue(list.isBeyondTotal(17));
    }
}
