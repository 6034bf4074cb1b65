/*
 * Pins formatTime to a fixed now. The same day gives only the time, the day before adds 昨天, the
 * same year adds month and day, and an earlier year adds the year.
 */
package cn.fenbedex.corelib.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CorelibTimeFormatTest {

    /**
     * Takes a 1-based month and converts it for Calendar. clear() zeroes seconds and milliseconds
     * first.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void chatDividersAreRelativeToNow() {
        long now = at(2018, 9, 17, 21, 0);
        assertEquals("20:30", TimeFormatUtils.formatTime(at(2018, 9, 17, 20, 30), now));
        assertEquals("昨天 08:05", TimeFormatUtils.formatTime(at(2018, 9, 16, 8, 5), now));
        assertEquals("9月1日 10:00", TimeFormatUtils.formatTime(at(2018, 9, 1, 10, 0), now));
        assertEquals("2017年12月31日 23:59", TimeFormatUtils.formatTime(at(2017, 12, 31, 23, 59), now));
    }
}
