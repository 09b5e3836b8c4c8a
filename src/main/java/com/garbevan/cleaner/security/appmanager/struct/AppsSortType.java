/*
 * Sort direction for an app list: descending, ascending, or none chosen.
 */
package com.garbevan.cleaner.security.appmanager.struct;

public enum AppsSortType {
    TYPE_DEST,                      /** 逆序 */
    TYPE_ASCE,                      /** 顺序 */
    TYPE_NULL                   /** 不选择 */

}
