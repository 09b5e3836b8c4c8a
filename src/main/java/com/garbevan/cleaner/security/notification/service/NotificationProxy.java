package com.garbevan.cleaner.security.notification.service;

/**
 * One callback per notification button action.
 */
public interface NotificationProxy {
    void NotificationBoost();

    void NotificationLight();

    void NotificationStyle();

    void NotificationVirus();

    void NotificationWifi();
}
