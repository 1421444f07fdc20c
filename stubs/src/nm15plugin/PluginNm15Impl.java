package nm15plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;

import ni.ipmilib.IpmiInterface;
import ni.nmlib.Nm15Commands;

/**
 * Stand-in for the NM 1.5 node handler: its own IPMI session and the capabilities of its ME.
 */
public class PluginNm15Impl {

	public Nm15Commands nmCommands = new Nm15Commands(new IpmiInterface());

	public void setNodeProperties(Properties nodeProperties) {
		nmCommands.getIpmiInstance().setProperties(nodeProperties);
	}

	public void connect(NodeCommEventHandler handler) {
		nmCommands.getIpmiInstance().connect(handler);
	}

	/** Asks the ME (Get NM Version) and reports its domains' capabilities, or the failure. */
	public void getNodeCapabilities(NodeCommEventHandler handler) {
		nmCommands.getNodeManagerVersion((result, e) -> {
			if (e != null) {
				return handler.handleEvent(null, e);
			}
			NodeCapabilities caps = new NodeCapabilities();
			addCapabilities(caps);
			return handler.handleEvent(caps, null);
		});
	}

	protected void addCapabilities(NodeCapabilities caps) {
		caps.addCapability(NodeCapabilityType.POWER);
		caps.addCapability(NodeCapabilityType.THERMAL);
		caps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
	}
}
