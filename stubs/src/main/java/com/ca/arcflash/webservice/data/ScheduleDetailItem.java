package com.ca.arcflash.webservice.data;

import java.io.Serializable;

/**
 * A time window of a day's schedule.
 */
public class ScheduleDetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private DayTime startTime;

    private DayTime endTime;

    public DayTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DayTime startTime) {
        this.startTime = startTime;
    }

    public DayTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DayTime endTime) {
        this.endTime = endTime;
    }
}
