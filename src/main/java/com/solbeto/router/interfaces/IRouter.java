package com.solbeto.router.interfaces;

/**
 * Implemented by every provider of routes.
 */
public interface IRouter {
}
