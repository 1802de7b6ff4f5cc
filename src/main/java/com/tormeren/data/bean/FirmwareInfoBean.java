/*
 * Serializable firmware description made of version, url, title, date, desc and type strings plus
 * a File, which is itself Serializable.
 */
package com.tormeren.data.bean;

import java.io.File;
import java.io.Serializable;

public class FirmwareInfoBean implements Serializable {
    public String version;
    public String url;
    public String title;
    public String date;
    public String desc;
    public String type;

    public File file;

}
