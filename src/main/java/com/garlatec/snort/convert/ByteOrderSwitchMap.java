/*
 * Case numbers by ByteOrder ordinal, with BIG as 1 and LITTLE as 2; a constant missing at run time
 * is skipped and its entry stays 0.
 */
package com.garlatec.snort.convert;

class ByteOrderSwitchMap {
    static final int[] indices = new int[ByteOrder.values().length];
    static {
        try {
            indices[ByteOrder.BIG.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[ByteOrder.LITTLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
    }
}
