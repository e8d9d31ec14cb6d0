/*
 * Case numbers by KeywordKind ordinal, with CONTENT mapped to 1.
 */
package com.garlatec.snort.convert;

class KeywordKindSwitchMap {
    static final int[] indices = new int[KeywordKind.values().length];

    static {
        try {
            indices[KeywordKind.CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
