package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the DCM host API: why an operation failed.
 */
public enum PluginOperationFailureReason {
	WRONG_VERSION
}
