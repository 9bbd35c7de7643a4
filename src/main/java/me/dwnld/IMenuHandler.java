package me.dwnld;

import me.dwnld.controllers.ActionBarController;

/**
 * An activity that owns the side menu and the action bar.
 */
public interface IMenuHandler {

    void showLeftMenu();

    ActionBarController getActionBarController();
}
