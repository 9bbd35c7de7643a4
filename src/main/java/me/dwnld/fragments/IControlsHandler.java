package me.dwnld.fragments;

/**
 * Implemented by the host of article pages: an article page hides the overlay controls while the
 * reader scrolls down and shows them again on the way up.
 */
public interface IControlsHandler {
    void hideControls();

    void showControls();
}
