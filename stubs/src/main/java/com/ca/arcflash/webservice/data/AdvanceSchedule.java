package com.ca.arcflash.webservice.data;

import java.io.Serializable;
import java.util.List;

/**
 * A weekly schedule, by day.
 */
public class AdvanceSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DailyScheduleDetailItem> dailyScheduleDetailItems;

    public List<DailyScheduleDetailItem> getDailyScheduleDetailItems() {
        return dailyScheduleDetailItems;
    }

    public void setDailyScheduleDetailItems(List<DailyScheduleDetailItem> dailyScheduleDetailItems) {
        this.dailyScheduleDetailItems = dailyScheduleDetailItems;
    }
}
