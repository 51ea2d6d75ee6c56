/*
 * Checks DateConverter and the three date classes in three ways. Known days must match across
 * calendars. Constructors must reject impossible dates, including the last day of a common year.
 * Every day from 1900 to 2100 must keep its Julian day number through every conversion.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DateConverterTest {

    /**
     * Comparing whole "y/m/d" strings makes a failure show both complete dates.
     */
    private static void assertDate(int year, int month, int day, AbstractDate date) {
        assertEquals(year + "/" + month + "/" + day,
                date.getYear() + "/" + date.getMonth() + "/" + date.getDay());
    }

    /**
     * Any RuntimeException counts as a rejection. fail throws an AssertionError, which is not a
     * RuntimeException, so a date that was wrongly accepted is not swallowed.
     */
    private static void assertImpossible(Runnable make) {
        try {
            make.run();
            fail("an impossible date was made");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void knownDaysConvertBetweenTheCalendars() {
        // Nowruz 1395 fell on Sunday 20 March 2016, the 10th of Jumada al-Thani in the tabular calendar.
        PersianDate nowruz = new PersianDate(1395, 1, 1);
        assertDate(2016, 3, 20, DateConverter.persianToGregorian(nowruz));
        assertDate(1437, 6, 10, DateConverter.persianToIslamic(nowruz));
        assertDate(1395, 1, 1, DateConverter.gregorianToPersian(new GregorianDate(2016, 3, 20)));
        assertDate(1437, 6, 10, DateConverter.gregorianToIslamic(new GregorianDate(2016, 3, 20), 0));
        // The second argument shifts the Islamic result by one day: day 10 becomes 11.
        assertDate(1437, 6, 11, DateConverter.gregorianToIslamic(new GregorianDate(2016, 3, 20), 1));
        assertDate(2016, 3, 20, DateConverter.islamicToGregorian(new IslamicDate(1437, 6, 10)));
        assertDate(1395, 1, 1, DateConverter.islamicToPersian(new IslamicDate(1437, 6, 10)));
        // The last day of leap year 1403 and the Nowruz after it; the Hijra epoch.
        assertDate(2025, 3, 20, DateConverter.persianToGregorian(new PersianDate(1403, 12, 30)));
        // Since 30 Esfand 1403 is 20 March 2025, the next day, 21 March, is 1 Farvardin 1404.
        assertDate(1404, 1, 1, DateConverter.gregorianToPersian(new GregorianDate(2025, 3, 21)));
        assertDate(1357, 11, 22, DateConverter.gregorianToPersian(new GregorianDate(1979, 2, 11)));
        assertDate(1, 1, 1, DateConverter.gregorianToIslamic(new GregorianDate(622, 7, 19), 0));
    }

    @Test
    public void leapYearsDecideTheLastDayOfTheYear() {
        // 1399 and 1408 are Persian leap years while 1400 and 1404 are not. 2000 and 2024 have 29
        // February but 1900 and 2025 do not. Islamic 1445 has a 30th day in month 12 but 1446 does
        // not.
        new PersianDate(1399, 12, 30);
        new PersianDate(1408, 12, 30);
        assertImpossible(() -> new PersianDate(1400, 12, 30));
        assertImpossible(() -> new PersianDate(1404, 12, 30));
        new GregorianDate(2000, 2, 29);
        new GregorianDate(2024, 2, 29);
        assertImpossible(() -> new GregorianDate(1900, 2, 29));
        assertImpossible(() -> new GregorianDate(2025, 2, 29));
        new IslamicDate(1445, 12, 30);
        assertImpossible(() -> new IslamicDate(1446, 12, 30));
        assertImpossible(() -> new IslamicDate(1446, 2, 30));
        // Months past 12, days past a month's length (April and Persian month 7 have 30 days) and
        // day 0 are all rejected.
        assertImpossible(() -> new PersianDate(1395, 13, 1));
        assertImpossible(() -> new GregorianDate(2016, 4, 31));
        assertImpossible(() -> new PersianDate(1395, 7, 31));
        assertImpossible(() -> new IslamicDate(1437, 1, 0));
    }

    @Test
    public void everyDayRoundTripsThroughEachCalendar() {
        // The range covers 201 × 365 + 49 leap days = 73414 days.
        long start = new GregorianDate(1900, 1, 1).toJdn();
        long end = new GregorianDate(2100, 12, 31).toJdn();
        // Each day goes jdn to Gregorian to Persian to Islamic and back to Gregorian and Persian,
        // and every step must keep the same jdn.
        for (long jdn = start; jdn <= end; jdn++) {
            GregorianDate gregorian = DateConverter.jdnToGregorian(jdn);
            assertEquals(jdn, gregorian.toJdn());
            PersianDate persian = DateConverter.gregorianToPersian(gregorian);
            assertEquals(jdn, persian.toJdn());
            IslamicDate islamic = DateConverter.persianToIslamic(persian);
            assertEquals(jdn, islamic.toJdn());
            assertEquals(jdn, DateConverter.islamicToGregorian(islamic).toJdn());
            assertEquals(jdn, DateConverter.islamicToPersian(islamic).toJdn());
        }
    }
}
