/*
 * Event with a single permission-checked flag that starts as false.
 */
package com.tormeren.data.event;

public class FloatWindowPermissionCheckEvent {
    public boolean permissionChecked = false;
}
