/*
 * Rule actions: eight named ones plus INVALID.
 */
package com.garlatec.snort.convert;

enum RuleAction {
    PASS, ALERT, LOG, ACTIVATE, DYNAMIC, DROP, SDROP, REJECT, INVALID;    
}
