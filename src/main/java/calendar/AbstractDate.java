package calendar;

/**
 * A day in one of the three calendars. An impossible date, such as month 13 or the 30th of Esfand
 * in a common year, throws IllegalArgumentException.
 */
public abstract class AbstractDate {
    private final int year;
    private final int month;
    private final int day;

    protected AbstractDate(int year, int month, int day) {
        // Month is checked first, so monthLength only ever sees 1 to 12. It runs before this
        // class's fields are set, so it may use only its arguments.
        if (month < 1 || month > 12 || day < 1 || day > monthLength(year, month)) {
            throw new IllegalArgumentException("Impossible date " + year + "/" + month + "/" + day);
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The Julian day number of this date, which counts days across all calendars. */
    public abstract long toJdn();

    /**
     * Days in the month, from 28 to 31. Only the month and the year's leap rule decide it.
     */
    protected abstract int monthLength(int year, int month);
}
