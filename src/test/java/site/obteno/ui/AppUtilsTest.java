/*
 * Robolectric tests for the AppUtils helpers: splitting tab-separated replies into fields and
 * newline-separated rows, mapping ages to five-year band labels, computing an age from a birthday
 * string, and showing server timestamps as time-ago text. One test changes the default time zone,
 * so an @After hook restores the JVM default for the tests that run after it.
 */
package site.obteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that every screen's reply handling and display rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it; JUnit builds a new
     * instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void repliesSplitIntoFieldsAndRows() {
        assertEquals(Arrays.asList("SUCCESS", "line 1\nline 2", "3"), AppUtils.splitTabs("SUCCESS\tline 1||line 2\t3"));
        // Trailing empty fields vanish, so a reply's last field must not be empty.
        assertEquals(Arrays.asList("SUCCESS"), AppUtils.splitTabs("SUCCESS\t\t"));
        // Both an empty reply and a null reply give an empty list, never a list holding one empty
        // field.
        assertTrue(AppUtils.splitTabs("").isEmpty());
        assertTrue(AppUtils.splitTabs(null).isEmpty());
        // A table is split into rows on newlines before the fields are split on tabs, and a blank
        // row is kept as one empty field, unlike trailing empty fields inside a row.
        assertEquals(Arrays.asList(Arrays.asList("1", "a\nb"), Arrays.asList(""), Arrays.asList("2", "c")),
                AppUtils.parseTable("1\ta||b\n\n2\tc"));
        assertTrue(AppUtils.parseTable(null).isEmpty());
    }

    @Test
    public void agesFallIntoFiveYearBands() throws Exception {
        assertEquals(context.getString(R.string.text_age_late10), AppUtils.ageRangeText(context, 19));
        assertEquals(context.getString(R.string.text_age_early20), AppUtils.ageRangeText(context, 20));
        assertEquals(context.getString(R.string.text_age_late30), AppUtils.ageRangeText(context, 39));
        assertEquals("", AppUtils.ageRangeText(context, 100));
        // The birthday is 30 years ago plus one day, so the birthday falls tomorrow and the age is
        // 29. Adding 40 more years moves the birthday into the future, which gives "0", and that
        // second call also shows that the compact yyyyMMdd form is accepted.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", AppUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(birth.getTime())));
        birth.add(Calendar.YEAR, 40);
        assertEquals("0", AppUtils.calculateAge(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(birth.getTime())));
    }

    @Test
    public void serverTimesShowAsTimeAgo() {
        // Tokyo time is set so that the formatter below and toRelativeTime read the strings in the
        // same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        long now = System.currentTimeMillis();
        assertEquals(context.getString(R.string.text_now), AppUtils.toRelativeTime(format.format(new Date(now)), context));
        // One second past five minutes still reads as 5 minutes, because the result is counted in
        // whole units.
        assertEquals("5" + context.getString(R.string.text_minute),
                AppUtils.toRelativeTime(format.format(new Date(now - 5 * 60_000 - 1000)), context));
        assertEquals("3" + context.getString(R.string.text_hour),
                AppUtils.toRelativeTime(format.format(new Date(now - 3 * 3_600_000 - 1000)), context));
        // A timestamp far enough in the past is shown as its date alone.
        assertEquals("2024-01-02", AppUtils.toRelativeTime("2024-01-02 10:00:00", context));
        assertEquals("", AppUtils.toRelativeTime("", context));
    }
}
