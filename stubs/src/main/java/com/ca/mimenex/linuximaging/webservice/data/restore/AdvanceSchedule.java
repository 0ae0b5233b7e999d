package com.ca.mimenex.linuximaging.webservice.data.restore;

import java.util.List;

/**
 * A weekly schedule, by day (outside code: only the members the console uses).
 */
public class AdvanceSchedule {

    private List<DailyScheduleDetailItem> dailyScheduleDetailItems;

    public List<DailyScheduleDetailItem> getDailyScheduleDetailItems() {
        return dailyScheduleDetailItems;
    }

    public void setDailyScheduleDetailItems(List<DailyScheduleDetailItem> dailyScheduleDetailItems) {
        this.dailyScheduleDetailItems = dailyScheduleDetailItems;
    }
}
