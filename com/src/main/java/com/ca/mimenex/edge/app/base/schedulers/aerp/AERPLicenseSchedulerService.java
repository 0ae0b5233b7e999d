package com.ca.mimenex.edge.app.base.schedulers.aerp;

import java.util.Collections;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Runs AERPLicenseCheckJob with Quartz: now, then every so many hours.
 */
public class AERPLicenseSchedulerService {

    private static final Logger logger = Logger.getLogger(AERPLicenseSchedulerService.class);

    private static final AERPLicenseSchedulerService instance = new AERPLicenseSchedulerService();

    private static final JobKey JOB_KEY = new JobKey("AERPLicenseCheckJob", "aerp");

    private Scheduler scheduler;

    public static AERPLicenseSchedulerService getInstance() {
        return instance;
    }

    /**
     * Schedules the job to run now and then every frequency hours, in place of its earlier schedule.
     * A frequency below 1 is refused and leaves the earlier schedule.
     */
    public synchronized void submitAERPLicenseCheckJob(int frequency) throws SchedulerException {
        if (scheduler == null) {
            scheduler = new StdSchedulerFactory().getScheduler();
            scheduler.start();
        }
        JobDetail job = JobBuilder.newJob(AERPLicenseCheckJob.class).withIdentity(JOB_KEY).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(JOB_KEY.getName(), JOB_KEY.getGroup()).startNow()
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever(frequency)).build();
        scheduler.scheduleJob(job, Collections.singleton(trigger), true);
        logger.info("AERPLicenseCheckJob scheduled every " + frequency + " hours");
    }
}
