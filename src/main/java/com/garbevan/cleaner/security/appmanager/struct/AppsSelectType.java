/*
 * Two modes for an app list: selectable, or already selected.
 */
package com.garbevan.cleaner.security.appmanager.struct;

public enum  AppsSelectType {
    TYPE_SELECT,                /** 可选择的模式 */
    TYPE_SELECTED               /** 已选择的模式 */

}
