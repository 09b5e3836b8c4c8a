/*
 * Pairs a name with a boolean flag; both fields are public and mutable.
 */
package com.garbevan.cleaner.security.scanmodel;

public class FlaggedName {
    public String name;
    public boolean flagged;

    public FlaggedName(String name, boolean flagged) {
        this.name = name;
        this.flagged = flagged;
    }
}
