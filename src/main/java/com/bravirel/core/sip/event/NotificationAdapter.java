package com.bravirel.core.sip.event;

/** Hears of the notifications that arrive outside the sessions; the listener answers them. */
public class NotificationAdapter {

    public void notificationReceived(Notification notification) {
    }
}
