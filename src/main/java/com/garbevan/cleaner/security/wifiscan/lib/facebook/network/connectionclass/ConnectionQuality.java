/*
 * Coarse connection-quality classes from POOR to EXCELLENT, plus UNKNOWN.
 */
package com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN,
}
