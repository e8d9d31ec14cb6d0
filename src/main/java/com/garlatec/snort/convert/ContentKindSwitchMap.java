/*
 * Case numbers by ContentKind ordinal, with content mapped to 1.
 */
package com.garlatec.snort.convert;

class ContentKindSwitchMap {
    static final int[] indices = new int[ContentKind.values().length];

    static {
        try {
            indices[ContentKind.content.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
