/*
 * A plain holder for one guide step's resource ids and final-step flag, which DeviceGuideFragment
 * reads to fill its views.
 */
package com.tormeren.device_manager.ui.device_connect;

public class GuideStep {
    /**
     * 设备引导图标
     */
    public int imageRes;
    /**
     * 引导步骤标题
     */
    public int titleRes;
    /**
     * 引导步骤描述
     */
    public int descRes;
    /**
     * 引导步骤提示信息
     */
    public int noticeRes;
    /**
     * 是否为最终步骤
     */
    public boolean finalStep = false;
}
