/*
 * Event that pairs a package name with an install flag; the constructor sets both.
 */
package com.tormeren.data.event;

public class APKInstallEvent {
    public String packageName;
    public boolean install;

    public APKInstallEvent(String packageName, boolean install) {
        this.packageName = packageName;
        this.install = install;
    }
}
