package nm30plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

import nm20plugin.PluginNm20Impl;

/**
 * Stand-in for the NM 3.0 node handler: adds the MIC domain.
 */
public class PluginNm30Impl extends PluginNm20Impl {

	@Override
	protected void addCapabilities(NodeCapabilities caps) {
		super.addCapabilities(caps);
		caps.addCapability(NodeCapabilityType.MIC_POWER);
		caps.addCapability(NodeCapabilityType.MIC_PWR_LIMIT);
	}
}
