/*
 * Serializable holder for a preview item: title, URL, video flag and video cover.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public class PreviewBean implements Serializable {
    public String title;
    public String url;
    public boolean video;
    public String videoCover;
}
