/*
 * Result holder whose only member is a public String id.
 */
package com.tormeren.data.bean;

public class ConfigShareResult {
    /**
     * 图片提交 服器返回的id
     */
    public String id;
}
