package com.ca.mimenex.linuximaging.webservice.data.restore;

import com.ca.mimenex.linuximaging.webservice.data.D2DTime;

/**
 * A time window of a day's schedule (outside code: only the members the console uses).
 */
public class ScheduleDetailItem {

    private D2DTime startTime;

    private D2DTime endTime;

    public D2DTime getStartTime() {
        return startTime;
    }

    public void setStartTime(D2DTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(D2DTime endTime) {
        this.endTime = endTime;
    }
}
