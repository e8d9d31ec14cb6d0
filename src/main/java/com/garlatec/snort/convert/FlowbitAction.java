/*
 * Flowbit actions: seven named operations plus INVALID.
 */
package com.garlatec.snort.convert;

enum FlowbitAction {
    SET, UNSET, TOGGLE, ISSET, ISNOTSET, NOALERT, RESET, INVALID;
}
