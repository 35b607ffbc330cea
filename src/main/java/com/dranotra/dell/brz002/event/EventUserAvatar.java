package com.dranotra.dell.brz002.event;

//用户信息修改后
public class EventUserAvatar {
}
