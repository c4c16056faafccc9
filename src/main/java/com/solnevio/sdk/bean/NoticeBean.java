/*
 * Plain holder for one notice: its id, time and navId strings.
 */
package com.solnevio.sdk.bean;

/**
 * 消息提醒
 */
public class NoticeBean {
    public String id;
    public String time;
    public String navId;
}
