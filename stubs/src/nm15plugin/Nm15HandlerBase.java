package nm15plugin;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.IpmiInterface;
import ni.nmlib.Nm15Commands;

/**
 * Stand-in for the NM 1.5 plug-in's base of a request handler: started once, then called back.
 */
public abstract class Nm15HandlerBase implements NodeCommEventHandler {

	/** Length of the IANA ID that leads NM replies. */
	protected int ianaIdBytesLen = 3;
	protected NodeCommEventHandler externalEventHandler;
	protected Nm15Commands nm15Commands;
	protected IpmiInterface ipmiInterface;

	public Nm15HandlerBase(NodeCommEventHandler handler, Nm15Commands commands) {
		externalEventHandler = handler;
		nm15Commands = commands;
		ipmiInterface = commands.getIpmiInstance();
	}

	public abstract int start();

	protected void debugPrint(String message) {
		PluginLogger.info(message);
	}
}
