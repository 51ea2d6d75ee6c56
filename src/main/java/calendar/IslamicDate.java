package calendar;

/**
 * A day of the arithmetic (tabular) Islamic calendar: odd months have 30 days and even months 29,
 * and Dhu al-Hijja has 30 in the 11 leap years of each 30-year cycle.
 */
public class IslamicDate extends AbstractDate {
    /** Julian day number of the day before 1 Muharram of year 1 (16 July 622, Julian). */
    static final long EPOCH = 1948439;

    public IslamicDate(int year, int month, int day) {
        super(year, month, day);
    }

    static boolean isLeapYear(int year) {
        // For example, year 2 gives (14 + 22) mod 30 = 6, so it is a leap year, while year 1 gives
        // 25 and is not.
        return Math.floorMod(14L + 11L * year, 30) < 11;
    }

    @Override
    public long toJdn() {
        // The first term adds alternating 30- and 29-day months, so month 3 adds 59. The floorDiv
        // term counts the leap years before this one.
        return getDay() + (59 * (getMonth() - 1) + 1) / 2 + 354L * (getYear() - 1)
                + Math.floorDiv(3 + 11L * getYear(), 30) + EPOCH;
    }

    @Override
    protected int monthLength(int year, int month) {
        return month % 2 == 1 || (month == 12 && isLeapYear(year)) ? 30 : 29;
    }
}
