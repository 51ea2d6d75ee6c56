package com.d.a;

/** The five daily prayers, in the order of the day. */
public enum e_2 {
    FAJR, DHUHR, ASR, MAGHRIB, ISHA
}
