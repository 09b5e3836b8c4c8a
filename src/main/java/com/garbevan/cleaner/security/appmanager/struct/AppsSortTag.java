/*
 * The three keys an app list can be sorted by: size, date, name.
 */
package com.garbevan.cleaner.security.appmanager.struct;

public enum AppsSortTag {
    TYPE_SIZE,                /** 大小 */
    TYPE_DATE,                /** 日期 */
    TYPE_NAME                 /** 名字 */
}
