package com.ca.mimenex.linuximaging.webservice.data;

/**
 * A time of day as the Linux server keeps it: hour of day 0 to 23, or hour 0 to 12 with amPM 1
 * for p.m. (outside code: only the members the console uses).
 */
public class D2DTime {

    private int hourOfday;

    private int hour;

    private int amPM;

    private int minute;

    public void setHourOfday(int hourOfday) {
        this.hourOfday = hourOfday;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getAmPM() {
        return amPM;
    }

    public void setAmPM(int amPM) {
        this.amPM = amPM;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
