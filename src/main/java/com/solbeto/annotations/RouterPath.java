package com.solbeto.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a provider method reachable by its path (matched without regard to case).
 */
@Target(ElementType.METHOD)
public @interface RouterPath {
    String value();
}
