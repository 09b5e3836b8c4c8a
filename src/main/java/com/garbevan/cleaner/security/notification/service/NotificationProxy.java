package com.garbevan.cleaner.security.notification.service;

/**
 * One callback per notification button action. The service's NotificationProxy toggles the
 * flashlight.
 */
public interface NotificationProxy {
    void NotificationBoost();

    void NotificationProxy();

    void NotificationStyle();

    void NotificationVirus();

    void NotificationWifi();
}
