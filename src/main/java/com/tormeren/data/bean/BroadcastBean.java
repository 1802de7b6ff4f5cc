package com.tormeren.data.bean;

/**
 * 通知bean
 */
public class BroadcastBean {
}
