/*
 * Empty device event with no fields; its type alone carries the meaning.
 */
package com.tormeren.data.event;

public class MappingIconDisplayChangeEvent extends BaseDeviceEvent {
}
