/*
 * Two-valued selector between a friend share type and an enable type.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

public enum  ShareSelectType {
    TYPE_FRIEND,
    TYPE_ENABLE
}
