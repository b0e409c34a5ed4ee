package com.syvero.toon.core.utils.toonimageloader;

/**
 * How a loaded picture is scaled to its view.
 */
public enum ToonImageScaleType {
    EXACTLY
}
