package ni.inbandlib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

/**
 * Stand-in for the in-band library, which reads a node's OS over its in-band settings; it opens
 * no connection and only reports what in-band monitoring offers.
 */
public class InbandCommand {

	public InbandCommand(String address, String user, String password, String osType) {
	}

	public NodeCapabilities getNodeCapabilities() {
		NodeCapabilities caps = new NodeCapabilities();
		caps.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
		return caps;
	}
}
