package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

/**
 * Stand-in for the DCM host API: a set of capabilities.
 */
public class NodeCapabilities {

	private final EnumSet<NodeCapabilityType> types = EnumSet.noneOf(NodeCapabilityType.class);

	public void addCapability(NodeCapabilityType type) {
		types.add(type);
	}

	public void addCapabilities(NodeCapabilities capabilities) {
		types.addAll(capabilities.types);
	}

	public boolean contains(NodeCapabilityType type) {
		return types.contains(type);
	}

	@Override
	public String toString() {
		return types.toString();
	}
}
