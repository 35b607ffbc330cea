package com.dranotra.dell.brz002.event;

//广告页面下载
public class EventAdDownload {
}
