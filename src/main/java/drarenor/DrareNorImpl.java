package drarenor;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;

import ni.inbandlib.InbandCommand;
import ni.ipmilib.BasePlugin;
import ni.ipmilib.IpmiInterface;
import ni.nmlib.Nm15Commands;

import nm15plugin.PluginNm15Impl;

/**
 * A node of this plugin: probes the BMC on connect, then hands NM work to the NM node for the
 * version found.
 */
public class DrareNorImpl extends BasePlugin implements NodeMgmt {

	/**
	 * Each call builds a new IPMI session object from these properties, so nmCommands goes back to
	 * the probe's commands until the next connect.
	 */
	Properties nodeProperties;
	/** Set by SMCNmConnectHandler once the platform check has passed. */
	PluginNm15Impl nmNode;
	/** The probe's commands until a connect replaces them with the NM node's. */
	Nm15Commands nmCommands;
	String inbandAddress, inbandUser, inbandPassword, inbandOsType;
	InbandCommand inbandCommand;

	@Override
	public void setNodeProperties(Properties nodeProperties) {
		this.nodeProperties = nodeProperties;
		IpmiInterface ipmi = new IpmiInterface();
		ipmi.setProperties(nodeProperties);
		nmCommands = new Nm15Commands(ipmi);
		// Missing in-band settings become empty strings, so InbandCommand never receives null.
		inbandAddress = nodeProperties.getProperty("INBAND_ADDRESS", "");
		inbandUser = nodeProperties.getProperty("INBAND_USERNAME", "");
		inbandPassword = nodeProperties.getProperty("INBAND_PASSWORD", "");
		inbandOsType = nodeProperties.getProperty("INBAND_OS_TYPE", "");
		inbandCommand = new InbandCommand(inbandAddress, inbandUser, inbandPassword, inbandOsType);
	}

	@Override
	public void connect(NodeCommEventHandler handler) {
		new SMCNmConnectHandler(handler, nmCommands, this).start();
	}

	@Override
	public void getNodeCapabilities(NodeCommEventHandler handler) {
		// Call only after a successful connect: nmNode is null until then, and this line would
		// throw NullPointerException.
		nmNode.getNodeCapabilities(new SMCNmGetNodeCapabilitiesHandler(this, handler, nmCommands));
	}

	@Override
	public void getPSUPower(NodeCommEventHandler handler) {
		new SMCNmGetPSUPowerHandler(handler, nmCommands).start();
	}
}
