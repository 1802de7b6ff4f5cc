/*
 * Pairs an int id with a selected flag; toString prints both values.
 */
package com.tormeren.data.bean;

public class FirmwareUpdateSelectBean {
    public int id;
    public boolean selected;

    @Override
    public String toString() {
        return "FirmwareUpdateSelectBean{" +
                "id=" + id +
                ", selected=" + selected +
                '}';
    }
}
