/*
 * Case numbers by ContentOption ordinal; only CONTENT is mapped, to 1, and others stay 0.
 */
package com.garlatec.snort.convert;

class ContentSwitchMap {
    static final int[] indices = new int[ContentOption.values().length];

    static {
        try {
            indices[ContentOption.CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
