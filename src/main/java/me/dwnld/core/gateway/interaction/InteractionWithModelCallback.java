package me.dwnld.core.gateway.interaction;

/**
 * Result of an InteractionLayer operation: onRespond() first, then ifSuccess or ifError.
 */
public interface InteractionWithModelCallback<T> {
    void onRespond();

    void ifSuccess(T result);

    void ifError(String message);
}
