package com.solbeto.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a provider reachable as scheme://host; its Mirror_<scheme>_<host lower-cased> lists its paths.
 */
@Target(ElementType.TYPE)
public @interface RouterModule {
    String scheme();

    String host();
}
