/*
 * Holds one push as PushReceiver builds it, a package name, a title and a description set once in
 * the constructor, and is Serializable so it can travel as an Intent extra.
 */
package com.syvero.compat;

import java.io.Serializable;

/**
 * One push message as AlarmHandlerActivity shows it.
 */
public class PushMessage implements Serializable {
    /**
     * PushReceiver fills this with the receiving app's own package name.
     */
    private final String packageName;
    private final String title;
    private final String description;

    public PushMessage(String packageName, String title, String description) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
