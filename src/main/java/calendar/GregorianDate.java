/*
 * A Gregorian date that turns itself into a Julian day number and checks its day against the
 * month's length.
 */
package calendar;

/** A day of the Gregorian calendar. */
public class GregorianDate extends AbstractDate {
    private static final int[] MONTH_LENGTHS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public GregorianDate(int year, int month, int day) {
        super(year, month, day);
    }

    @Override
    public long toJdn() {
        int a = (14 - getMonth()) / 12;
        // a is 1 for January and February, which count as months 10 and 11 of the previous
        // March-based year; 2000/1/1 gives 2451545.
        long y = getYear() + 4800L - a;
        int m = getMonth() + 12 * a - 3;
        return getDay() + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4) - Math.floorDiv(y, 100)
                + Math.floorDiv(y, 400) - 32045;
    }

    @Override
    protected int monthLength(int year, int month) {
        boolean leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        return month == 2 && leap ? 29 : MONTH_LENGTHS[month - 1];
    }
}
