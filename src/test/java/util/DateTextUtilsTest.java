/*
 * Pins down DateTextUtils' rules: comparing yyyy-MM-dd HH:mm:ss strings, today checks, and the
 * sign of time differences. It also covers lenient number parsing that gives zero on bad input,
 * yuan-to-cents conversion and blank checks.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateTextUtilsTest {

    @Test
    public void compareDateTimeGivesOrderAndWhetherTheDayDiffers() {
        assertEquals(1, DateTextUtils.compareDateTime("2024-05-01 10:00:01", "2024-05-01 10:00:00"));
        assertEquals(-1, DateTextUtils.compareDateTime("2024-05-01 09:00:00", "2024-05-01 10:00:00"));
        // 2 or -2 means the days differ, even for times one second apart across midnight; 1 and -1
        // are kept for the same day.
        assertEquals(2, DateTextUtils.compareDateTime("2024-05-02 00:00:00", "2024-05-01 23:59:59"));
        assertEquals(-2, DateTextUtils.compareDateTime("2024-04-30 12:00:00", "2024-05-01 12:00:00"));
        assertEquals(0, DateTextUtils.compareDateTime("2024-05-01 10:00:00", "2024-05-01 10:00:00"));
        // A null first argument compares as equal rather than throwing.
        assertEquals(0, DateTextUtils.compareDateTime(null, "2024-05-01 10:00:00"));
    }

    @Test
    public void formatDateTimeWritesTheServerPatternThatIsTodayReads() {
        String now = DateTextUtils.formatDateTime(new Date());
        assertTrue(now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(DateTextUtils.isToday(now));
        assertFalse(DateTextUtils.isToday("2001-01-01 08:00:00"));
        assertFalse(DateTextUtils.isToday("yesterday"));
    }

    @Test
    public void timeDifferenceIsNegativeWhileTheTimeIsAhead() {
        long hour = 3600 * 1000L;
        // An hour ahead gives a negative difference and an hour ago a positive one; an empty
        // string gives 0.
        assertTrue(DateTextUtils.getTimeDifference(DateTextUtils.formatDateTime(new Date(System.currentTimeMillis() + hour))) < 0);
        assertTrue(DateTextUtils.getTimeDifference(DateTextUtils.formatDateTime(new Date(System.currentTimeMillis() - hour))) > 0);
        assertEquals(0, DateTextUtils.getTimeDifference(""));
    }

    @Test
    public void numbersThatDoNotParseCountAsZero() {
        assertEquals(42L, DateTextUtils.stringToLong(" 42 "));
        // Surrounding spaces are trimmed, and 120.00 reads as 120; trailing letters or null give
        // 0.
        assertEquals(120L, DateTextUtils.stringToLong("120.00"));
        assertEquals(0L, DateTextUtils.stringToLong("12a"));
        assertEquals(0L, DateTextUtils.stringToLong(null));
        assertEquals(2, DateTextUtils.toInt("2"));
        // toInt rejects a fraction: 2.5 gives 0.
        assertEquals(0, DateTextUtils.toInt("2.5"));
        assertEquals(12.5, DateTextUtils.toDouble("12.5"), 0);
        assertEquals(0.0, DateTextUtils.toDouble(""), 0);
        assertEquals(0f, DateTextUtils.toFloat("x"), 0);
        assertTrue(DateTextUtils.toBoolean("true"));
        assertFalse(DateTextUtils.toBoolean("false"));
        assertFalse(DateTextUtils.toBoolean(null));
    }

    @Test
    public void yuanBecomeWholeCentsAndCentsPrintAsYuan() {
        // As a double, 19.99 * 100 is 1998.9999999999998, so a plain cast would give 1998; the
        // conversion yields 1999.
        assertEquals(1999L, DateTextUtils.doubleToLong(DateTextUtils.toDouble("19.99") * 100));
        assertEquals(1250L, DateTextUtils.floatToLong(DateTextUtils.toFloat("12.5") * 100));
        assertEquals(1010L, DateTextUtils.floatToLong(DateTextUtils.toFloat("10.1") * 100));
        assertEquals("123.45", DateTextUtils.formatCentsAsYuan(12345));
        // Cents are padded to two decimals: 5 becomes 0.05.
        assertEquals("0.05", DateTextUtils.formatCentsAsYuan(5));
        assertEquals("0.00", DateTextUtils.formatCentsAsYuan(0));
    }

    @Test
    public void blankChecks() {
        assertTrue(DateTextUtils.isBlank(null));
        assertTrue(DateTextUtils.isBlank("  "));
        assertFalse(DateTextUtils.isBlank(" a "));
        assertTrue(DateTextUtils.isNullOrBlankString(" "));
        assertTrue(DateTextUtils.isNullOrEmpty(""));
        // isNullOrEmpty treats a single space as non-empty, while isNullOrBlankString counts it as
        // blank.
        assertFalse(DateTextUtils.isNullOrEmpty(" "));
    }
}
