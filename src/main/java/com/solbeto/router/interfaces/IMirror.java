package com.solbeto.router.interfaces;

import com.solbeto.router.ParamsWrapper;

/**
 * The router's view of one provider: runs the path of the url with the parameters given.
 */
public interface IMirror {
    void invoke(String url, ParamsWrapper wrapper) throws Exception;
}
