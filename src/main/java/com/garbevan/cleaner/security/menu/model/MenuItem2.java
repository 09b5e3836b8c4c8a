package com.garbevan.cleaner.security.menu.model;

/**
 * One row of the side menu: its icon, its title and the action MainActivity runs when it is tapped.
 */
public class MenuItem2 {
    public int iconId;
    public String title;
    public int action;

    public MenuItem2(int iconId, String title, int action) {
        this.iconId = iconId;
        this.title = title;
        this.action = action;
    }
}
