/*
 * Keeps one static count of meta reports per week, read and rewritten by other code; the default
 * works out to 7 * 24 / 12 = 14.
 */
package com.bralerix.datacollect.core.report;

public class ReportSchedule {

    /**
     * Meta reports in one week; MetaConfig.saveConfig sets it from its interval. The default is
     * what the default interval of 12 hours gives.
     */
    public static int metaIntervalNumInOneWeek = 7 * 24 / 12;
}
