package com.ca.mimenex.linuximaging.webservice;

import java.util.Date;

/**
 * The Linux backup server's web service (outside code: only the methods the console calls).
 */
public interface ILinuximagingService {

    /** Runs a plan task's assured-recovery job on the sessions later than the date (null: all). */
    int runArJobWithDate(int planId, String taskUUID, Date laterThan);
}
