package com.galnelia.persiancalendar.model;

/** The five daily prayers, in the order of the day. */
public enum Prayer {
    /**
     * ReminderManager uses the ordinal as the alarm request code, so reordering changes which
     * alarm each prayer replaces.
     */
    FAJR, DHUHR, ASR, MAGHRIB, ISHA
}
