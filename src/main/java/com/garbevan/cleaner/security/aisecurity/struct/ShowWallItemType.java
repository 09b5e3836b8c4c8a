/*
 * Kinds of wall items; each constructor argument is discarded, so no numeric value is kept.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

public enum ShowWallItemType {
    BOOST(0),      //手机加速
    AD_LARGE(1),
    DEEP_CLEAN(2), //深度清理
    AD_MEDIUM(3),
    APP_LOCK(4),   //应用锁定
    WIFI(5),
    BROWSER(6);

    ShowWallItemType(int value) {}
}
