package com.solbeto.router;

/**
 * Receives the value of a route or a dialog.
 */
public interface Resolve<T> {
    void call(T value);
}
