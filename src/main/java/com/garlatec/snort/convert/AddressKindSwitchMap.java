/*
 * Case numbers by AddressKind ordinal; only ANY is mapped, to 1, and the rest stay 0.
 */
package com.garlatec.snort.convert;

class AddressKindSwitchMap {
    static final int[] indices = new int[AddressKind.values().length];

    static {
        try {
            indices[AddressKind.ANY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
