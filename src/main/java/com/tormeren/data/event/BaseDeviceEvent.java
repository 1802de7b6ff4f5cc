/*
 * Empty Serializable supertype; the device event classes extend it and so become Serializable.
 */
package com.tormeren.data.event;

import java.io.Serializable;

public class BaseDeviceEvent implements Serializable {
}
