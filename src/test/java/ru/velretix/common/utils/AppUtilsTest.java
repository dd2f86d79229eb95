/*
 * Checks two Russian formatting helpers with fixed inputs: the ruble word chosen for an amount,
 * and how formatDuration splits a number of seconds into parts.
 */
package ru.velretix.common.utils;

import org.junit.Test;

import ru.velretix.AppTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AppUtilsTest extends AppTestBase {

    @Test
    public void formatRublesAgreesWithTheWholeRubles() {
        // Amounts and words are paired by index. 11 takes the plural even though it ends in 1, 21
        // takes the singular, and 12.50 gets the word for 12.
        String[] amounts = {"1", "2", "5", "11", "21", "12.50", "111"};
        String[] words = {"рубль", "рубля", "рублей", "рублей", "рубль", "рублей", "рублей"};
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], words[i], AppUtils.formatRubles(context(), amounts[i]));
        }
    }

    @Test
    public void formatDurationSaysLessThanAMinuteOnlyUnderAMinute() {
        assertArrayEquals(new String[]{"", "1 час", null}, AppUtils.formatDuration(context(), 3600));
        assertEquals("меньше минуты", AppUtils.formatDuration(context(), 30)[0]);
    }
}
