package com.solbeto.router;

/**
 * Receives the failure of a route.
 */
public interface Reject {
    void call(Exception e);
}
