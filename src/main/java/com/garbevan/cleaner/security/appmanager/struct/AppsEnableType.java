/*
 * Two modes for an app list: enabled apps or disabled apps.
 */
package com.garbevan.cleaner.security.appmanager.struct;

public enum AppsEnableType {
    TYPE_ENABLE,                /** 可用的模式 */
    TYPE_DISABLE                /** 不可用的模式 */

}
