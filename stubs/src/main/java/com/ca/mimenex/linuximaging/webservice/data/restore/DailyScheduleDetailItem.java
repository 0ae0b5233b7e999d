package com.ca.mimenex.linuximaging.webservice.data.restore;

import java.util.List;

/**
 * The time windows of one day of the week (outside code: only the members the console uses).
 */
public class DailyScheduleDetailItem {

    private int dayOfWeek;

    private List<ScheduleDetailItem> scheduleDetailItems;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public List<ScheduleDetailItem> getScheduleDetailItems() {
        return scheduleDetailItems;
    }

    public void setScheduleDetailItems(List<ScheduleDetailItem> scheduleDetailItems) {
        this.scheduleDetailItems = scheduleDetailItems;
    }
}
