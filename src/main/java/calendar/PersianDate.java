package calendar;

/**
 * A day of the solar hijri calendar, with the arithmetic 33-year rule for its leap years: year y is
 * a leap year when (25y + 11) mod 33 is below 8.
 */
public class PersianDate extends AbstractDate {
    /** Julian day number of the day before 1 Farvardin of year 1. */
    static final long EPOCH = 1948320 - 1;

    public PersianDate(int year, int month, int day) {
        super(year, month, day);
    }

    static boolean isLeapYear(int year) {
        // For example, year 1 gives 36 mod 33 = 3, so it is a leap year.
        return Math.floorMod(25L * year + 11, 33) < 8;
    }

    /** Days from 1 Farvardin to the first of the month: six months of 31 days, then of 30. */
    static int daysBeforeMonth(int month) {
        return month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
    }

    static long jdnOfYearStart(int year) {
        // The floorDiv term counts the leap years before year, matching isLeapYear. Year 2 gives
        // 1, for leap year 1.
        return EPOCH + 365L * (year - 1) + Math.floorDiv(8L * year + 21, 33) + 1;
    }

    @Override
    public long toJdn() {
        return jdnOfYearStart(getYear()) + daysBeforeMonth(getMonth()) + getDay() - 1;
    }

    @Override
    protected int monthLength(int year, int month) {
        // Esfand, the twelfth month, has 30 days only in a leap year.
        return month <= 6 ? 31 : month <= 11 || isLeapYear(year) ? 30 : 29;
    }
}
