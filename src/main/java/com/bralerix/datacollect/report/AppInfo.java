/*
 * Process-wide static values shared by the configs; they stay null, or 0 for diskUsage, until the
 * code that uses the configs assigns them.
 */
package com.bralerix.datacollect.report;

/**
 * The app and user values that the configs read; the code that uses the configs sets them.
 */
public class AppInfo {

    public static String app;
    public static String userId;
    public static String nation;
    public static String dataFlag;
    public static String requiredFlag;
    /**
     * Bytes on disk taken by collected data.
     */
    public static long diskUsage;
}
