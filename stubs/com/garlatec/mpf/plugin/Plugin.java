// Stand-in for the IPS management host's plug-in base type, which can't be had here.
package com.garlatec.mpf.plugin;

/**
 * Base of the plug-ins that the host loads; nothing on it is called.
 */
public abstract class Plugin {
}
