package nm20plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

import nm15plugin.PluginNm15Impl;

/**
 * Stand-in for the NM 2.0 node handler: adds the CPU and memory domains.
 */
public class PluginNm20Impl extends PluginNm15Impl {

	@Override
	protected void addCapabilities(NodeCapabilities caps) {
		super.addCapabilities(caps);
		caps.addCapability(NodeCapabilityType.CPU_POWER);
		caps.addCapability(NodeCapabilityType.MEM_POWER);
		caps.addCapability(NodeCapabilityType.CPU_PWR_LIMIT);
		caps.addCapability(NodeCapabilityType.MEM_PWR_LIMIT);
	}
}
