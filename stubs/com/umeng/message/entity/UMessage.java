// Plain stand-in for the Umeng push SDK's message (a service, not rebuilt).
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
