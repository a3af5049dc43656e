/*
 * Groups a user's menus, value-added area, banners, quick menus, to-do items and custom modules;
 * every list starts empty rather than null.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMenu implements Serializable {
    public List<Menu> Menus = new ArrayList<Menu>();
    public List<Menu> ValueAddedArea = new ArrayList<Menu>();
    public List<Banner> Banners = new ArrayList<Banner>();
    public List<QuickMenu> QuickMenus = new ArrayList<QuickMenu>();
    public List<TodoMenu> WaittingDoList = new ArrayList<TodoMenu>();
    public List<CustomModule> CustomModules = new ArrayList<CustomModule>();
}
