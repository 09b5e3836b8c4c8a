/*
 * Callback that receives an app's measured storage size, keyed by its package name.
 */
package com.garbevan.cleaner.security.appmanager.util;

/**
 * APP 管理的请求返回
 */
public interface AppManagerProxy {
    void getAppSize(String packageName,long size);
}
