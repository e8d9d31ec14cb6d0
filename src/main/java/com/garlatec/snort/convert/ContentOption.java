package com.garlatec.snort.convert;

/**
 * Options to which a relative modifier can be added.
 */
public enum ContentOption {
    CONTENT;
    
    
    /**
     * Cached copy of the constants, avoiding the array clone made by values().
     */
    final private static ContentOption[] VALUES = {CONTENT};
}
