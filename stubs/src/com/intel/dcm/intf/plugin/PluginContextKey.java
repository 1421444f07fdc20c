package com.intel.dcm.intf.plugin;

/**
 * Stand-in for the DCM host API: the keys of the context the host hands a node.
 */
public enum PluginContextKey {
}
