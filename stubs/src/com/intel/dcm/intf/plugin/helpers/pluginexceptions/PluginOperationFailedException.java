package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the DCM host API: a node operation failed, with its reason when one is known.
 */
@SuppressWarnings("serial")
public class PluginOperationFailedException extends Exception {

	private final PluginOperationFailureReason reason;

	public PluginOperationFailedException(String message) {
		this(message, null);
	}

	public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
		super(message);
		this.reason = reason;
	}

	public PluginOperationFailureReason getReason() {
		return reason;
	}
}
