/*
 * Holds one day's forecast values, filled through setters by the parser and read by the adapter,
 * and can be passed between Android components as a Parcelable. Parceling writes and reads the
 * fields in one fixed sequence, so writeToParcel and the Parcel constructor must be changed
 * together.
 */
package com.galnelia.persiancalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Day implements Parcelable {
    String condition;
    /**
     * Stored as epoch milliseconds; getCalendar turns it into a Calendar on demand.
     */
    long timeMillis;
    double maxTemp;
    double minTemp;
    double humidity;
    double pressure;
    double windSpeed;

    String icon;
    /**
     * Has no setter here and is only carried through the parcel, so it stays null unless code in
     * this package assigns it directly.
     */
    String extra;

    String description;

    public Day() {
    }

    //Parcelable creator
    public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: time, max, condition, min,
     * description, icon, humidity, pressure, wind speed, extra. Swapping any two would put values
     * into the wrong fields or read a double where a string was written.
     */
    Day(Parcel in) {
        timeMillis = in.readLong();
        maxTemp = in.readDouble();
        condition = in.readString();
        minTemp = in.readDouble();
        description = in.readString();
        icon=in.readString();
        humidity=in.readDouble();
        pressure=in.readDouble();
        windSpeed=in.readDouble();
        extra=in.readString();
    }

    public Calendar getCalendar() {
        // Builds a new Calendar in the default time zone on each call, so callers may change it
        // without affecting this Day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c;
    }


    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIcon() {
        return icon;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getCondition() {
        return condition;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as read in Day(Parcel)
        parcel.writeLong(timeMillis);
        parcel.writeDouble(maxTemp);
        parcel.writeString(condition);
        parcel.writeDouble(minTemp);
        parcel.writeString(description);
        parcel.writeString(icon);
        parcel.writeDouble(humidity);
        parcel.writeDouble(pressure);
        parcel.writeDouble(windSpeed);
        parcel.writeString(extra);
    }
}
