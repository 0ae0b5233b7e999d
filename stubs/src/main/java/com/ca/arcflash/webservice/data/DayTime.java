package com.ca.arcflash.webservice.data;

import java.io.Serializable;

/**
 * A time of day, hour 0 to 23.
 */
public class DayTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private int hour;

    private int minute;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
