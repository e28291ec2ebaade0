package com.evbetor.suckhoe24lib.utils;

/**
 * A tab: its id (1 results, 2 holters) and its title.
 */
public class MenuItem {
    private int MenuId;
    private String MenuTitle = "";

    public MenuItem(int menuId, String menuTitle) {
        MenuId = menuId;
        MenuTitle = (menuTitle == null) ? "" : menuTitle;
    }

    public int getMenuId() {
        return MenuId;
    }

    public String getMenuTitle() {
        return MenuTitle;
    }
}
