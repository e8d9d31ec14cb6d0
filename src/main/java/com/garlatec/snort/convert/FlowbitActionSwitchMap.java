/*
 * Case numbers by FlowbitAction ordinal, one per constant from SET as 1 to INVALID as 8, so every
 * entry equals its ordinal plus one. Each assignment sits in its own try, so a constant absent at
 * run time raises NoSuchFieldError for that entry only, leaving it 0 while the rest are filled.
 */
package com.garlatec.snort.convert;

class FlowbitActionSwitchMap {
    static final int[] indices = new int[FlowbitAction.values().length];

    static {
        try {
            indices[FlowbitAction.SET.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.UNSET.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.TOGGLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.ISSET.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.ISNOTSET.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.NOALERT.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.RESET.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            indices[FlowbitAction.INVALID.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
    }
}
