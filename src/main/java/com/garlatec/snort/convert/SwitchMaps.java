/*
 * Three case-number tables indexed by ordinal: protocols TCP, UDP and ICMP map to 1 to 3,
 * RuleAction maps only PASS to 1, and FlowDirection maps TO_CLIENT to 1 and FROM_SERVER to 2. Any
 * constant not listed reads 0, as does one whose lookup raises NoSuchFieldError at run time.
 */
package com.garlatec.snort.convert;

class SwitchMaps {
    static final int[] protocolIndices = new int[Protocol.values().length];
    static final int[] actionIndices = new int[RuleAction.values().length];
    static final int[] directionIndices = new int[FlowDirection.values().length];

    static {
        try {
            protocolIndices[Protocol.TCP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            protocolIndices[Protocol.UDP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            protocolIndices[Protocol.ICMP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }

    static {
        try {
            actionIndices[RuleAction.PASS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }

    static {
        try {
            directionIndices[FlowDirection.TO_CLIENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            directionIndices[FlowDirection.FROM_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
    }
}
