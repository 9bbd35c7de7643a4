package me.dwnld.fragments.welcome.view;

/**
 * Lets the welcome board ask its host to close before the last step.
 */
public interface WelcomeBoardHideAction {
    void onHideNeed();
}
