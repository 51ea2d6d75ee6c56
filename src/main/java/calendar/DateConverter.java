/*
 * Converts a day between the three calendars in two steps: the source date's toJdn gives a Julian
 * day number, and a jdnTo method builds the target date from it. Each jdnTo method estimates the
 * year arithmetically, then corrects or walks to the exact date, and the date constructors still
 * check the result.
 */
package calendar;

/** Converts days between the Persian, Gregorian and Islamic calendars through Julian day numbers. */
public final class DateConverter {

    private DateConverter() {
    }

    public static GregorianDate persianToGregorian(PersianDate persian) {
        return jdnToGregorian(persian.toJdn());
    }

    public static IslamicDate persianToIslamic(PersianDate persian) {
        return jdnToIslamic(persian.toJdn());
    }

    public static PersianDate gregorianToPersian(GregorianDate gregorian) {
        return jdnToPersian(gregorian.toJdn());
    }

    /** offset moves the Islamic date by that many days, for where the month was sighted earlier or later. */
    public static IslamicDate gregorianToIslamic(GregorianDate gregorian, int offset) {
        return jdnToIslamic(gregorian.toJdn() + offset);
    }

    public static GregorianDate islamicToGregorian(IslamicDate islamic) {
        return jdnToGregorian(islamic.toJdn());
    }

    public static PersianDate islamicToPersian(IslamicDate islamic) {
        return jdnToPersian(islamic.toJdn());
    }

    /**
     * Counts from a March-based year so the leap day falls at its end: b counts 400-year spans, d
     * years within one, e days into the year and m months from March. For jdn 2451545: b=67, d=99,
     * e=306, m=10, giving 2000/1/1.
     */
    static GregorianDate jdnToGregorian(long jdn) {
        long a = jdn + 32044;
        long b = Math.floorDiv(4 * a + 3, 146097);
        long c = a - Math.floorDiv(146097 * b, 4);
        long d = Math.floorDiv(4 * c + 3, 1461);
        long e = c - Math.floorDiv(1461 * d, 4);
        long m = (5 * e + 2) / 153;
        int day = (int) (e - (153 * m + 2) / 5 + 1);
        int month = (int) (m + 3 - 12 * (m / 10));
        int year = (int) (100 * b + d - 4800 + m / 10);
        return new GregorianDate(year, month, day);
    }

    static PersianDate jdnToPersian(long jdn) {
        // 12053 days make 33 Persian years; the estimate is then corrected by at most a year.
        int year = (int) Math.floorDiv(33 * (jdn - PersianDate.EPOCH - 1) + 3, 12053) + 1;
        while (jdn < PersianDate.jdnOfYearStart(year)) {
            year--;
        }
        while (jdn >= PersianDate.jdnOfYearStart(year + 1)) {
            year++;
        }
        int dayOfYear = (int) (jdn - PersianDate.jdnOfYearStart(year));
        // Days 0 to 185 fall in the six 31-day months: day 185 gives month 6, day 31, and day 186
        // gives month 7, day 1.
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        return new PersianDate(year, month, dayOfYear - PersianDate.daysBeforeMonth(month) + 1);
    }

    static IslamicDate jdnToIslamic(long jdn) {
        // 10631 days make 30 Islamic years.
        int year = (int) Math.floorDiv(30 * (jdn - IslamicDate.EPOCH - 1) + 10646, 10631);
        int month = 1;
        // The month < 12 test runs first, so no month 13 is ever built; the loop stops at the last
        // month whose first day is not after jdn.
        while (month < 12 && jdn >= new IslamicDate(year, month + 1, 1).toJdn()) {
            month++;
        }
        return new IslamicDate(year, month, (int) (jdn - new IslamicDate(year, month, 1).toJdn()) + 1);
    }
}
