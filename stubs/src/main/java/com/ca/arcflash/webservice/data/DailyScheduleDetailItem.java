package com.ca.arcflash.webservice.data;

import java.io.Serializable;
import java.util.List;

/**
 * The time windows of one day of the week.
 */
public class DailyScheduleDetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int dayofWeek;

    private List<ScheduleDetailItem> scheduleDetailItems;

    public int getDayofWeek() {
        return dayofWeek;
    }

    public void setDayofWeek(int dayofWeek) {
        this.dayofWeek = dayofWeek;
    }

    public List<ScheduleDetailItem> getScheduleDetailItems() {
        return scheduleDetailItems;
    }

    public void setScheduleDetailItems(List<ScheduleDetailItem> scheduleDetailItems) {
        this.scheduleDetailItems = scheduleDetailItems;
    }
}
