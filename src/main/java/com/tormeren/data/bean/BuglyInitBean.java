package com.tormeren.data.bean;

/**
 * What the crash reporter needs to decide whether this is the main process.
 */
public class BuglyInitBean {
    /**
     * Matches processName only in the main process.
     */
    public String packageName;
    public String processName;
}
